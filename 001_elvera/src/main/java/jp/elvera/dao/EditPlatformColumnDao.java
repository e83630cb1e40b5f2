package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.ui.datamanager.windows.GeneNameColumn;
import jp.elvera.ui.datamanager.windows.NewPlatformColumnModel;

/**
 * このインタフェースは、プラットフォームのセットアップに対して、カラムの編集を行うのに必要な機能を持つクラスを示します。
 * 
 */
public interface EditPlatformColumnDao {

    // Connection Operation
    void open();

    /**
     * Pairs with open(). The final modifiers on parameters in this interface are not part of the
     * method signatures, so implementations may omit them.
     */
    void close();

    /**
     * 対象となるPlatformに対して、生体材料－測定項目の列IDを取得します。 <br>
     * <br>
     * 
     * @param platformID 対象となるPlatformID
     * @return 生体材料－測定項目対応表の列ID
     */
    String[] selectColumnIDsByPL(final String platformID);

    /**
     * 対象となるPlatformに対して、生体材料－測定項目の列の表示順を管理するデータを取得します。
     * 
     * @param platformID 対象となるPlatformID
     * @return 生体材料－測定項目対応表の列の表示順を管理するデータ
     */
    SelectableColumnModel[] getSelectableColumnModelsByPL(final String platformID);

    /**
     * 対象となるPlatformに対して、指定されたカラムIDの列の名前を取得します。 <br>
     * <br>
     * 
     * @param platformID 対象となるPlatformID
     * @param columnID column ID
     * @return 取得した列の名前。
     */
    String getMeasurementColumnNameByID(final String platformID, final String columnID);

    /**
     * プラットフォーム編集画面で編集対象となる測定データ列の一覧を取得します。<br>
     * <br>
     * 
     * @param platformID 対象となるPlatformID
     * @return プラットフォーム編集画面で編集対象となる測定データ列の情報
     */
    SelectableColumnModel[] getEditPlatformSelectableColumnModelsByPL(final String platformID);

    /**
     * プラットフォーム編集画面で編集対象となる測定データ列の名前が格納された配列を取得します。<br>
     * <br>
     * 
     * @param platformID 対象となるPlatformID
     * @return プラットフォーム編集画面で編集対象となる測定データ列の名前が格納された配列
     */
    String[] getEditPlatformColumnNamesByPL(final String platformID);

    /**
     * プラットフォーム編集画面に対し、新しい列のデータを登録します。<br>
     * 
     * @param platformID platformID
     * @param addedColumns 追加された列
     */
    void insertColumnData(String platformID, List<NewPlatformColumnModel> addedColumns);

    /**
     * プラットフォーム編集画面に対し、修正済みデータを登録します。 <br>
     * 
     * @param platformID platformID
     * @param columnDataElements 編集対象列のデータ
     * @param columns 編集対象となる列の表示順などセレクションカラム情報
     */
    void updatePlatformTable(String platformID, Object[][] columnDataElements, List<SelectableColumnModel> columns);

    /**
     * 遺伝子名カラムのリストを更新します。
     * 
     * @param platformID プラットフォームID
     * @param list カラムのリスト
     */
    void updateGeneNameColumnList(String platformID, List<GeneNameColumn> list);

    /**
     * 遺伝子名カラムのリストを取得します。
     * 
     * @param platformID プラットフォームID
     * @return 遺伝子名カラムのリスト
     */

    List<GeneNameColumn> selectGeneNameColumnList(String platformID);

    /**
     * 遺伝子名カラムのマップを取得します。
     * 
     * @param platformID プラットフォームID
     * @return 遺伝子名カラムのマップ
     */
    Map<String, String> selectGeneNameColumnMap(String platformID);

    // ////////////////////////////////////////////////////////////////
    // Import/Export Operation
    //

    /**
     * プラットフォームの列情報をエクスポートします。
     * 
     * @param parameters パラメータ
     */
    void exportDataToFile(String... parameters);

    /**
     * プラットフォームの設定情報をエクスポートします。
     * 
     * @param parameters プラットフォーム ID
     */
    void exportPlatformDataToFile(String... parameters);

    /**
     * 指定されたプラットフォームの情報をインポートします。
     * 
     * @param parameters パラメータ
     * @param settings パス名, カラムデータ
     */
    void importDataFromFile(Map<String, String> parameters,
            Map<String, String> settings);

    /**
     * 識別子で表されるプラットフォームの解析情報をファイルから取得しテーブルに登録します。 プラットフォーム設定用
     * 
     * @param parameters カラムデータ
     */
    void importPlatformDataFromFile(Map<String, String> parameters);

    /**
     * 指定されたプラットフォームの遺伝子名カラムの名前を取得します。
     * 
     * @param platformID プラットフォーム ID
     * @return 遺伝子名カラムの名前
     */
    String getGeneNameColumnNameByID(String platformID);

    /**
     * DBにプラットフォームの設定情報を取り込みます。
     * 
     * @param platformID プラットフォーム ID
     */
    void convertPlatformTextFileToDatabase(String platformID);

}
