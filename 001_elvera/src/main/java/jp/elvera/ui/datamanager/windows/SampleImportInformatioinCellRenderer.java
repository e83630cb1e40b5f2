package jp.elvera.ui.datamanager.windows;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import jp.elvera.model.SampleImportInformation;
import jp.elvera.ui.datamanager.SampleImportInformationLabel;

/**
 * Draws a sample import information cell as the label that
 * {@link SampleImportInformationCellEditor} shows.
 */
public class SampleImportInformatioinCellRenderer implements TableCellRenderer {

	private final boolean setUneditableColor;

	public SampleImportInformatioinCellRenderer() {
		this(false);
	}

	/**
	 * @param setUneditableColor whether unselected cells take the colour of uneditable columns
	 */
	public SampleImportInformatioinCellRenderer(boolean setUneditableColor) {
		this.setUneditableColor = setUneditableColor;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		final JLabel label = value instanceof SampleImportInformation
				? new SampleImportInformationLabel((SampleImportInformation) value) : new JLabel();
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
