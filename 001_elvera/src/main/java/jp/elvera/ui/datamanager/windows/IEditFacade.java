package jp.elvera.ui.datamanager.windows;

import java.util.List;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * Edit operations on a table, each addressed by its table ID. Reads and writes both take a column
 * list alongside the data.
 */
public interface IEditFacade {

	/**
	 * テーブルデータを更新します。
	 * @param tableID
	 * @param data
	 * @param columnList
	 */
	void updateTableData(String tableID, Object[][] data, List<SelectableColumnModel> columnList);
	
	/**
	 * 生データを取得します。
	 * @param tableID
	 * @param columnList
	 * @return
	 */
	public Object[][] getRawData(String tableID, List<SelectableColumnModel> columnList);
	
	
	/**
	 * カラムデータを取得します。
	 * @param tableID
	 * @return
	 */
	public SelectableColumnModel[] getHeaderColumn(String tableID);		
}
