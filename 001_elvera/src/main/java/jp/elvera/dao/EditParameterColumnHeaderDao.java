package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.model.SetupParameterImpl;
import jp.elvera.ui.analysis.setup.EditedParameter;

/**
 * このインタフェースは、セットアップ設計ウィンドウ に対して、カラムの追加・削除・表示状態を変更する場合のメソッドと、
 * それを行うのに必要な情報を持つクラスを示します。（カラムヘッダーの編集）
 */
public interface EditParameterColumnHeaderDao {

    // Connection Operation
    void open();

    /**
     * Pairs with open(). Column headers are read and written per series ID.
     */
    void close();

    /**
     * 新しく追加されたカラム情報をデータベースに登録します。
     * 
     * @param seriesID       seriesID 
     * @param addingList     指定されたカラム名+ type, groupを加えたカラムヘッダモデル
     */
    void insertData(String seriesID, final List<SetupParameterImpl> addingList);

    /**
     * ワークスペースに存在する、パラメータカラムのIDの一覧を取得します。
     * 
     * @param seriesID seriesID
     * @return カラムIDの配列
     */
    String[] selectColumnIDsBySeries(String seriesID);

    /**
     * ワークスペースに存在する、編集済みのパラメータ情報を取得します。
     * 
     * @param seriesID SeriesID
     * @return 編集済みパラメータ情報のマップ
     */
    Map<String, Map<String, EditedParameter>> selectEditParameterDataPerSeries(String seriesID);

    /**
     * 現在使用しているパラメータを取得します。<br>
     *
     * @param seriesID SeriesID
     * @return SetupParameterImpl List Sequence
     */
    List<SetupParameterImpl> selectParameterList(String seriesID);

    // Import/Export Operation
    void exportDataToFile(String... seriesIDs);

    /**
     * Import takes a parameter map plus an option map. final on these parameters binds no
     * implementation.
     */
    void importDataFromFile(final Map<String, String> seriesIDMap, Map<String, String> option);

}
