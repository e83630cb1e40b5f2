/*
 * Lists the trees removed to the trash can for the current series and data set, and recovers or
 * deletes the trees whose IDs are held in the inherited objectIDs array. The constructor sets the
 * column layout, reads the selected data set ID from the platform's series manager and registers
 * the Tree type, then calls the shared initialize(). createTable fills the table from the facade
 * using the series and data set IDs. checkRecoveringObjects drops the trees whose names already
 * exist, and recover and delete hand the remaining IDs to the facade.
 */
package jp.elvera.ui.trashcan;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang.ArrayUtils;

/**
 * Tree-specific tab on top of TrashCanTab; the inherited arrays objectIDs, objectNames,
 * platformIDs and seriesIDs carry the IDs between the check, recover and delete steps.
 */
public class TrashCanTreeTab extends TrashCanTab {

    /** カレントのデータセットID */
    private String dataSetID;

    /**
     * ログ出力用
     */
    private static final Logger LOGGER = Logger.getLogger(TrashCanTreeTab.class
            .getName());

    /*
     * ロガーを初期化します。
     */
    static {
        // Level.ALL lets this logger pass every record, so the fine and finer calls below reach
        // any handler that accepts them.
        LOGGER.setLevel(Level.ALL);
        LOGGER.config("logger is initialized");
    }

    /**
     * 引数なしコンストラクタ。
     */
    public TrashCanTreeTab() {
    }

    /**
     * コンストラクタ。
     * 
     * @param platformID {@link String}, プラットフォームID
     * @param platformName {@link String}, プラットフォーム名
     * @param seriesID {@link String}, シリーズID
     * @param seriesName {@link String}, シリーズ名
     */
    public TrashCanTreeTab(String platformID, String platformName,
            String seriesID, String seriesName) {
        super(platformID, platformName, seriesID, seriesName);

        // These indexes are assigned before super.initialize() at the end of the constructor, and
        // columns 0 and 2 are the ones createTable hides.
        COLUMN_BIOLOGICALTABLE_ID = -1;
        COLUMN_PLATFORM_ID = -1;
        COLUMN_SERIES_ID = 0;
        COLUMN_OBJECT_ID = 2;
        COLUMN_OBJECT_NAME = 3;
        DIALOG_TITLE = "Recover Tree";

        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();
        // 単一データセットIDを取得する
        dataSetID = null;
        // dataSetID stays null when there is no series manager, no selected series or no selected
        // data set, and createTable passes that null on to selectRemovedTrees.
        if (seriesManager == null) {
            LOGGER.fine("SeriesManager is null");
        } else {
            final ISeries series = seriesManager
                    .getSelectedElement();
            if (series == null) {
                LOGGER.fine("Series is null");
            } else {
                // カレントデータセットID取得
                IDataset dataset = series.getSelectedDataset();
                if (dataset != null) {
                    dataSetID = dataset.getID();
                }
            }
        }

        // The Tree type is stored in type and added to trashType before initialize, which is the
        // last step of the constructor.
        type = TrashObject.Type.Tree;
        trashType.add(type);

        super.initialize();
    }

    /**
     * ゴミ箱テーブルモデルを作成します。
     * 
     * @return {@link Boolean}, 成功した場合はtrue、失敗した場合はfalse
     */
    protected boolean createTable() {
        LOGGER.finer("in");

        // Queries the removed trees for this series and data set; if the facade returns null,
        // setModel is skipped and the table keeps the model it already had.
        tableModel = trashCanFacade.selectRemovedTrees(seriesID, dataSetID);
        if (tableModel != null) {
            trashCanTable.setModel(tableModel);
            // Hides column 0 (COLUMN_SERIES_ID) and column 2 (COLUMN_OBJECT_ID), so column 3, the
            // name, stays visible.
            trashCanTable.hideColumn(0);
            trashCanTable.hideColumn(2); // ID
            LOGGER.fine("got removed Trees data");
        } else {
            LOGGER.fine("couldn't get removed Trees data");
        }

        // Both branches return true, so a missing model does not stop the caller.
        return true;
    }

    @Override
    protected boolean checkRecoveringObjects() {

        // A null or empty map of existing tree names skips both the filtering and the warning
        // dialog.
        Map<String, String> treeMap = this
                .getExistingObjectMap(SeriesItemTreeNode.Kind.TREE);

        if (treeMap != null && !treeMap.isEmpty()) {

            skipObjectList.clear();

            // Walks backwards so that removing index i from platformIDs and objectIDs does not
            // shift the indexes still to be visited: with IDs [a,b,c] and b's name already
            // present, c is checked at 2, b is removed at 1 leaving [a,c], and a is still found at
            // 0.
            for (int i = objectIDs.length - 1; 0 <= i; i--) {
                LOGGER.finer("id=" + objectIDs[i] + " name=" + objectNames[i]);

                // Matching is by name against the map values, not by ID, and each matching name is
                // kept in skipObjectList for the dialog.
                if (treeMap.containsValue(objectNames[i])) {
                    skipObjectList.add(objectNames[i]);
                    platformIDs = ArrayUtils.remove(platformIDs, i);
                    objectIDs = ArrayUtils.remove(objectIDs, i);
                }
            }

            // リカバーをスキップするオブジェクトがある場合は警告ダイアログを表示
            showMessageDialog();
        }

        LOGGER.finer("oid=" + Arrays.deepToString(objectIDs) + " pid="
                + Arrays.deepToString(platformIDs));

        // Returns false when nothing is left to recover, for example when every tree name already
        // existed, or when seriesIDs is empty.
        if (objectIDs.length == 0 || seriesIDs.length == 0) {
            return false;
        }

        return true;
    }

    /**
     * ゴミ箱からオブジェクトを復元します。
     * 
     * @return {@link Boolean}, 成功した場合true、それ以外false
     */
    protected boolean recover() {

        // Uses the series ID and the filtered objectIDs; when recoverTrees fails, nothing is added
        // back to the series.
        boolean succeeded = trashCanFacade.recoverTrees(seriesID, objectIDs);
        if (!succeeded) {
            LOGGER.warning("failed to recover Tree");
            return false;
        }
        // A tree goes back under its data set's node.
        addTrees(series(), objectIDs);
        return true;
    }

    /**
     * ゴミをレコードから削除します。
     * 
     * @return delete result. if it succeeds to delete, true. otherwise false.
     */
    protected boolean delete() {
        // Passes the inherited objectIDs to the private overload.
        return delete(objectIDs);
    }

    private boolean delete(Object[] treeIDs) {
        LOGGER.finer("in");

        boolean deleted = trashCanFacade.deleteTrees(seriesID, treeIDs);
        if (!deleted) {
            LOGGER.warning("failed to delete Tree");
            return false;
        }
        return true;
    }

    /**
     * Test launcher that opens a 600 by 400 frame holding a measurement list tab and a Test
     * button; the button calls removeObjects for series "SE1" with a measurement list node.
     */
    public static void main(String[] args) {

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setTitle(TrashCanMeasurementListTab.class.getName());

        frame.setLayout(new BorderLayout());

        final TrashCanMeasurementListTab panel = new TrashCanMeasurementListTab();
        frame.getContentPane().add(panel);

        final JButton button = new JButton("Test");
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("in");
                TrashCanFacade facard = new TrashCanFacade();
                SeriesItemTreeNode node = new SeriesItemTreeNode(
                        SeriesItemTreeNode.Kind.MEASUREMENT_LIST, "hoge",
                        "ML32");
                facard.removeObjects("SE1", node);
            }
        });
        frame.add(button, BorderLayout.SOUTH);

        frame.setSize(600, 400);
        frame.setVisible(true);
    }
}
