package jp.elvera.dao;

import java.util.List;

import jp.elvera.ui.analysis.datasheet.DatasheetSelectedColumn;

/**
 * Columns are stored in selection order, and getData returns them in the saved display order.
 */
public interface DatasheetSelectedColumnsDao {

    // Connection
    void open();

    /**
     * Pairs with open(). Each factory call gives a new instance to open and close.
     */
    void close();

    /**
     * TableDataSelectionに対して選択順にカラム情報を登録します。
     * 
     * @param selectColums
     *            Table Data Selection
     */
    void setData(List<DatasheetSelectedColumn> selectColums);

    /**
     * TableDataSelectionの現在保存されている表示順カラム情報を返します。
     * 
     * @return SelectableColumn Samples
     */
    List<DatasheetSelectedColumn> getData();
}
