package jp.elvera.dao;

import java.util.Map;

import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.model.BiologicalTableImpl;

/**
 * There are two connection forms: open()/close() in general, and open(tableID)/close(tableID) for
 * one table.
 */
public interface BiologicalTableDao {

    // ////////////////////////////
    // Connection Operation
    //
    void open();

    /**
     * This overload is scoped to one table. Pair it with close(tableID) for the same ID.
     */
    void open(String tableID);

    void close();

    /**
     * Closes only the connection opened for this table ID. Use close() for the general one.
     */
    void close(String tableID);

    /**
     * 生体材料－測定項目の対応表から、指定された条件と、指定された列名に合致する測定データを取得します。
     * 
     * @param filter
     *            測定データの抽出条件を表す式。
     * @param columns
     *            取得する列名。
     * @return 測定データ。
     */
    ColumnDataMap getData(String filter, String[] columns);

    /**
     * 列情報をデータベースから取得します。
     * @param bTableID BiologicalTableID
     * @return カラムモデルのリスト
     */
    SelectableColumnModel[] selectColumns(String bTableID);

    /**
     * カラムを更新します。
     * @param bTableID BiologicalTableID
     * @param addedColumns カラムモデルのリスト
     */
    void updateColumns(String bTableID, SelectableColumnModel[] addedColumns);

    /**
     * 生体材料－測定項目の対応表のデータベースから、指定された条件に合致する測定データを抽出し、 測定データの文字列表を返します。
     * 
     * @param filter
     *            測定データの抽出条件を表す式。
     * @param columns
     *            ユーザーが指定した列名。
     * @return 測定データの文字列。
     */
    String[][] getRawData(String filter, String[] columns);

    /**
     * エクスポート用のデータを取得します。
     * @param bTableID BiologicalTableID
     * @param selectedColumns 選択されたカラムモデルのリスト
     * @return エクスポートするデータ
     */
    String[][] getExportData(String bTableID, ColumnModel[] selectedColumns);

    /**
     * 指定された Biological Table 情報をデータベースに登録します。
     * @param table new BiologicalTable
     * @param platformID platformID
     */
    void setData(BiologicalTableImpl table, String platformID);

    /**
     * Biological Table 情報の所属オーガニズムを更新します。
     * @param biologicalTableID BiologicalTableID
     * @param organismID OrganismID
     */
    void updateOrganism(String biologicalTableID, String organismID);

    // ////////////////////////////
    // Import/Export Operation
    //
    void exportDataToFile(String... parameters);

    /**
     * Import takes one parameter map, while export takes string varargs.
     */
    void importDataFromFile(Map<String, String> parameters);
}
