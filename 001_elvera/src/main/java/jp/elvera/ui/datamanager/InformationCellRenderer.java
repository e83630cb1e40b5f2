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

	private final Class<?> valueClass;

	/** The label drawn for values of the value class. */
	private final JLabel informationLabel;

	/** The plain label drawn for values of another kind. */
	private final JLabel otherLabel = new JLabel();

	/**
	 * @param setUneditableColor whether unselected cells take the colour of uneditable columns
	 * @param valueClass the kind of value that the information label shows
	 * @param informationLabel the label that shows such a value; it looks the same for every value
	 */
	protected InformationCellRenderer(boolean setUneditableColor, Class<?> valueClass, JLabel informationLabel) {
		this.setUneditableColor = setUneditableColor;
		this.valueClass = valueClass;
		this.informationLabel = informationLabel;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		final JLabel label = valueClass.isInstance(value) ? informationLabel : otherLabel;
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
