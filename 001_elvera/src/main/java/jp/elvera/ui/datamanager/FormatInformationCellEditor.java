/*
 * Table cell editor that shows a FormatInformationLabel for FormatModel values and returns that
 * same model as the edited value, so editing never changes the cell.
 */
package jp.elvera.ui.datamanager;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

import jp.elvera.model.FormatModel;

public class FormatInformationCellEditor extends AbstractCellEditor
		implements
		TableCellEditor {

	private FormatModel formatModel;
	private final boolean setUneditableColor;

	public FormatInformationCellEditor() {
		this(false);
	}

	public FormatInformationCellEditor(boolean setUneditableColor) {
		super();
		this.setUneditableColor = setUneditableColor;
	}

	@Override
	public Object getCellEditorValue() {
		return this.formatModel;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected, int row, int column) {
		// The background is chosen by selection first, then the optional uneditable colour, then
		// the table's own background. For any other value a blank text field is returned, and
		// getCellEditorValue keeps returning the last model seen, or null if there was none.
		if (value instanceof FormatModel) {
			this.formatModel = (FormatModel) value;

			final FormatInformationLabel label = new FormatInformationLabel(
					(FormatModel) value);
			if (isSelected) {
				label.setBackground(table.getSelectionBackground());
			} else if (setUneditableColor) {
				label.setBackground(UIManager
						.getColor("subio.uneditableColumnColor"));
			} else {
				label.setBackground(table.getBackground());
			}

			return label;
		}
		return new JTextField();
	}
}
