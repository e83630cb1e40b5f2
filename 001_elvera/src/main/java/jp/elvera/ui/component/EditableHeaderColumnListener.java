package jp.elvera.ui.component;

import java.util.List;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * Receives the changes made in an {@link EditableHeaderColumns} panel.
 */
public interface EditableHeaderColumnListener {

	/**
	 * A column was renamed.
	 * @param column the renamed column
	 */
	public void columnNameChanged(SelectableColumnModel column);

	/**
	 * The columns were reordered, added or removed.
	 * @param columnDataList all columns in their new order
	 */
	public void orderChanged(List<SelectableColumnModel> columnDataList);

	/**
	 * A column was checked or unchecked.
	 * @param columnDataList all columns with their check state
	 */
	public void selectionChanged(List<SelectableColumnModel> columnDataList);
}
