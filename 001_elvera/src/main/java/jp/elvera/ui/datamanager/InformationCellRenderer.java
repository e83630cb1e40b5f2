package jp.elvera.ui.datamanager;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Draws an information cell (a format, a sample's import information) as the label that its
 * cell editor shows, on the background of the table, of the selection or of uneditable columns.
 */
public abstract class InformationCellRenderer implements TableCellRenderer {

	private final boolean setUneditableColor;

	/**
	 * @param setUneditableColor whether unselected cells take the colour of uneditable columns
	 */
	protected InformationCellRenderer(boolean setUneditableColor) {
		this.setUneditableColor = setUneditableColor;
	}

	/**
	 * The label that shows the value, or a plain label for a value of another kind.
	 */
	protected abstract JLabel createLabel(Object value);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		final JLabel label = createLabel(value);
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
