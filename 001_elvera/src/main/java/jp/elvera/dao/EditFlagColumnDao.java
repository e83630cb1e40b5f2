package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.model.FlagColumn;

/**
 * このインタフェースは、ワークスペース中のカラムフラグを編集するメソッドを示します。
 */
public interface EditFlagColumnDao {

    // connection Operation
    void open();

    /**
     * Pairs with open(). Flag columns are read and written per series ID.
     */
    void close();

    /**
     * seriesIDとして指定された ワークスペースに存在する、フラグカラムの一覧を取得します.
     * @param seriesID SeriesID
     * @return FlagColumnList sequence
     */
    List<FlagColumn> getFlagColumnListBySE(String seriesID);

    // Database Operation
    /**
     * seriesIDとして指定された ワークスペースに存在する、フラグカラムの選択状態を更新します.<br>
     * 
     * @param selectedList
     *            flag column list in a workspace
     * @param seriesID seriesID
     */
    void updateDataSelected(String seriesID, final List<FlagColumn> selectedList);

    /**
     * seriesIDとして指定された ワークスペースに、フラグカラムを登録します.<br>
     * 
     * @param targetSeries SeriesID
     * @param selectableColumns selectable columns
     */
    void insertData(String targetSeries, List<FlagColumn> selectableColumns);

    // import export
    void exportDataToFile(String... seriesIDs);

    /**
     * Import takes one parameter map, while export takes string varargs.
     */
    void importDataFromFile(Map<String, String> seriesIDMap);

}
