package jp.elvera.dao;

import java.util.List;

import jp.elvera.ui.datamanager.windows.NewBiologicalColumnModel;

/**
 * このインタフェースは、ワークスペースのバイオロジカルテーブルに対して、カラムの追加・削除・表示状態を変更する場合のメソッドと、
 * それを行うのに必要な情報を持つクラスを示します。
 */
public interface EditBiologicalColumnDao {

    // connection Operation
    void open();

    /**
     * Pairs with open(). DaoFactory gives a new instance on each call, so each caller closes its
     * own.
     */
    void close();

    /**
     * カラム名を追加格納します。
     * @param biologicalTableID BiologicalTableID
     * @param columns 追加するカラム名情報
     */
    void insertColumnData(String biologicalTableID, List<NewBiologicalColumnModel> columns);

    /**
     * そのbioTabeIDに存在するcolumnIDを取得します。
     * @param bioTabeID bioTabeID
     * @return columnID sequence
     */
    String[] selectColumnIDbyOR(String bioTabeID);

}
