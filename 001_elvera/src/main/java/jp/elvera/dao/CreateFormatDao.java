package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.model.FormatModel;

/**
 * フォーマットを作成するときにDB側で必要な処理をまとめたインタフェースです。
 */
public interface CreateFormatDao {

    // Connection Operation
    void open();

    /**
     * DaoFactory builds a new DBCreateFormatDao on every call, so open and close each instance you
     * get.
     */
    void close();

    /**
     * そのplatformIDに属するformatIDを取得します。
     * @param platformID プラットフォームID
     * @return formatIDの配列
     */
    String[] selectFormatIDsByPL(String... platformID);

    /**
     * 新規に追加するformatを登録します。
     * @param newFormat 登録するフォーマットモデル
     */
    void insertData(FormatModel newFormat);

    /**
     * すでに作られたformatを編集して上書きの更新をします。
     * @param formatModel 更新するフォーマットモデル
     */
    void updateData(FormatModel formatModel);

    /**
     * すでに作られたformatIDに属するformatデータを一旦全消去して、それらに新しいデータを登録します。（delete Insert方式）
     * @param entry 登録するフォーマットモデルデータ
     */
    void deleteInsert(List<FormatModel> entry);

    // ////////////////////////////
    // Import/Export Operation
    //
    void exportDataToFile(String... parameters);

    /**
     * Import takes two maps, parameters and settings, while export takes string varargs.
     */
    void importDataFromFile(Map<String, String> parameters,
            Map<String, String> settings);

    /**
     * 指定されたフォーマットのフォーマット情報を取得します。
     * @param formatID the identifier of format
     * @return List&lt;FormatModel&gt;
     */

    List<FormatModel> selectFormatInformation(String formatID);

}
