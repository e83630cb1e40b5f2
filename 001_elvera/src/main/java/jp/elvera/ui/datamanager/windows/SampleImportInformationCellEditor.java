/*
 * Table cell editor that shows a SampleImportInformation value in a label and hands back the same
 * object, so editing never changes the cell's value. The label uses the selection colour when
 * selected. Otherwise it uses a look-and-feel colour for uneditable columns when that option is
 * on, or the table background when it is off.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

import jp.elvera.model.SampleImportInformation;
import jp.elvera.ui.datamanager.SampleImportInformationLabel;

public class SampleImportInformationCellEditor extends AbstractCellEditor
		implements TableCellEditor {

	private SampleImportInformation information;
	/**
	 * When true, unselected cells take a colour looked up in UIManager instead of the table
	 * background; the no-argument constructor passes false.
	 */
	private final boolean setUneditableColor;

	public SampleImportInformationCellEditor(){
		this(false);
	}

	public SampleImportInformationCellEditor(boolean setUneditableColor){
		this.setUneditableColor = setUneditableColor;

	}

	@Override
	public Object getCellEditorValue() {
		// Returns the object from the last getTableCellEditorComponent call.
		return information;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// For other values the editor holds no information, so getCellEditorValue returns null.
		if (value instanceof SampleImportInformation) {
			information = (SampleImportInformation) value;
			SampleImportInformationLabel label = new SampleImportInformationLabel(
					information);

			if(isSelected){
				label.setBackground(table.getSelectionBackground());
			}else{
				if(this.setUneditableColor){
					label.setBackground(UIManager.getColor("subio.uneditableColumnColor"));
				}else{
					label.setBackground(table.getBackground());
				}
			}
			return label;
		} else {
			information = null;
			return new JTextField();
		}
	}
}
