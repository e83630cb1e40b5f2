package jp.elvera.ui.datamanager;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import jp.elvera.model.FormatModel;

/**
 * Draws a format information cell as the label that {@link FormatInformationCellEditor} shows.
 */
public class FormatInformationCellRenderer implements TableCellRenderer {

	private final boolean setUneditableColor;

	public FormatInformationCellRenderer() {
		this(false);
	}

	/**
	 * @param setUneditableColor whether unselected cells take the colour of uneditable columns
	 */
	public FormatInformationCellRenderer(boolean setUneditableColor) {
		this.setUneditableColor = setUneditableColor;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		final JLabel label = value instanceof FormatModel
				? new FormatInformationLabel((FormatModel) value) : new JLabel();
		label.setOpaque(true);
		if (isSelected) {
			label.setBackground(table.getSelectionBackground());
		} else if (setUneditableColor) {
			label.setBackground(UIManager.getColor("subio.uneditableColumnColor"));
		} else {
			label.setBackground(table.getBackground());
		}
		return label;
	}
}
