/*
 * Drives the Series tab of the trash can screen. It lists removed series for the selected
 * organism, prepares and runs their recovery or permanent deletion through trashCanFacade, and
 * reacts to sample deletions. Recovery takes two steps. checkRecoveringObjects first prunes the
 * inherited parallel arrays platformIDs, objectIDs and objectNames: it drops series whose name
 * already exists, and restores or discards the platform and samples each remaining series depends
 * on. recover then acts on whatever is left in objectIDs.
 */
package jp.elvera.ui.trashcan;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jp.elvera.dao.AssociativeSampleSeriesDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SeriesDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.model.Organism;
import jp.elvera.ui.datamanager.windows.ScrollableMessageDialog;

import org.apache.commons.lang.ArrayUtils;

/**
 * ゴミ箱画面の「Series」タブのGUI及びそのロジック
 */
public class TrashCanSeriesTab extends TrashCanTab {

    private final static Logger LOGGER = Logger.getLogger(TrashCanSeriesTab.class.getName());

    static {
        // Level.ALL only makes this logger accept every record; attached handlers can still filter
        // what is actually output.
        LOGGER.setLevel(Level.ALL);
        LOGGER.config("logger is initialized");
    }


    /**
     * コンストラクタ
     */
    public TrashCanSeriesTab() {
    }

    /**
     * コンストラクタ
     * @param platformID   プラットフォームID
     * @param platformName プラットフォーム名
     * @param seriesID     シリーズID
     * @param seriesName   シリーズ名
     */
    public TrashCanSeriesTab(String platformID, String platformName, String seriesID, String seriesName) {
        // The superclass receives the identifiers first, and the tab-specific constants below are
        // set before initialize runs at the end.
        super(platformID, platformName, seriesID, seriesName);

        // 定数の設定
        COLUMN_BIOLOGICALTABLE_ID = -1;
        // Indexes into the removed-series table model: object ID at 0, name at 1, platform ID at
        // 2. The biological table and series columns are set to -1, unlike these three.
        COLUMN_PLATFORM_ID = 2;
        COLUMN_SERIES_ID = -1;
        COLUMN_OBJECT_ID = 0;
        COLUMN_OBJECT_NAME = 1;
        DIALOG_TITLE = "Recover Series";
        type = TrashObject.Type.Series;
        // Sample is listed alongside Series so that Sample events, which objectDeleted handles,
        // concern this tab too.
        trashType.add(type);
        trashType.add(TrashObject.Type.Sample);

        // Runs last, so the shared setup already sees this tab's columns, title and types.
        super.initialize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean createTable() {
        // When the facade returns null, the previous table model stays in place and the method
        // still returns true.
        LOGGER.finer("in");

        final Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
        tableModel = trashCanFacade.selectRemovedSeries(selectedOrganism.getID());

        if (tableModel != null) {
            trashCanTable.setModel(tableModel);
            // Hidden only after setModel because the columns belong to the new model; of the
            // three, only the name column stays visible.
            trashCanTable.hideColumn(COLUMN_PLATFORM_ID);
            trashCanTable.hideColumn(COLUMN_OBJECT_ID);

            LOGGER.fine("got removed series data");
        }
        else {
            LOGGER.fine("couldn't get removed series data");
        }

        return true;
    }

    /**
     * 復元対象のチェック処理
     *
     * @return 復元対象が残っていればtrue
     */
    @Override
    protected boolean checkRecoveringObjects() {
        // Complete Seriesが重複していないかチェック
        SeriesDao dao = DaoFactory.createSeriesDao();
        Map<Object, Object> seriesMap;
        try {
            dao.open();
            // Looks up existing series matching the platform IDs and names that are about to be
            // recovered.
            seriesMap = dao.selectSeriesByName(platformIDs, objectNames);
        }
        finally {
            dao.close();
        }
        if (seriesMap != null && !seriesMap.isEmpty()) {
            // skipObjectList is reset only when duplicates may exist; the dialog below is shown
            // whenever the map is non-empty, even if no name ends up matching.
            skipObjectList.clear();

            // 後ろからなくす
            for (int i = objectIDs.length - 1; 0 <= i; i--) {
                // Walking backwards keeps the unvisited indexes valid after a removal. With names
                // [A,B,C] and B in the map: i=2 keeps C, i=1 removes B giving [A,C], and i=0 keeps
                // A.
                LOGGER.finer("id=" + objectIDs[i] + " name=" + objectNames[i]);
                if (seriesMap.containsValue(objectNames[i])) {
                    // 失敗はないが、成功リストと分けるため便宜上作成
                    skipObjectList.add(objectNames[i]);
                    // The three parallel arrays lose the same index so they stay aligned.
                    platformIDs = ArrayUtils.remove(platformIDs, i);
                    objectIDs = ArrayUtils.remove(objectIDs, i);
                    objectNames = ArrayUtils.remove(objectNames, i);
                }
            }
            showMessageDialog();
        }

        // SeriesのPlatformの状態を確認し、復活させる
        TrashCanDao trashCanDao = DaoFactory.createTrashCanDao();
        AssociativeSampleSeriesDao associativeSampleDao = DaoFactory.createAssociativeSampleSeriesDao();
        List<Object> deletedPlatformSampleList = new ArrayList<>();
        try {
            trashCanDao.open();
            associativeSampleDao.open();

            List<Object> recoveredSampleList = new ArrayList<>();
            // Second pass, also backwards, because a series may be dropped from platformIDs and
            // objectIDs at index i.
            for (int i = objectIDs.length - 1; 0 <= i; i--) {
                /*
                 * プラットフォームをリカバー→シリーズをリカバー
                 * 　削除→シリーズを消す
                 */
                recoveredSampleList.clear();
                // A null status leaves the series untouched in the arrays; only TRUE or FALSE
                // enters the checks.
                Boolean activeFlag = trashCanDao.platformStatus((String) platformIDs[i]);
                if (activeFlag != null) {
                    boolean isRecoverPlatform = true;
                    // An inactive platform is restored before its samples, so the samples can be
                    // recovered onto it.
                    if (Boolean.FALSE.equals(activeFlag)) {
                        // プラットフォームを復活させる
                        isRecoverPlatform = trashCanDao.recoverPlatforms(new Object[]{ platformIDs[i] });
                    }
                    if (isRecoverPlatform) {
                        // シリーズに紐づくサンプルを取得(削除済みのもの)
                        String[] associativeSamples = associativeSampleDao.selectAssociativeSampleSeries((String) objectIDs[i]);
                        //一つでも削除→プラットフォーム、紐づくサンプル、シリーズを削除
                        activeFlag = true;
                        // activeFlag starts true, so a series with no associated samples passes.
                        // Per sample: a null status stops the loop, FALSE is recovered, and TRUE
                        // is left alone.
                        for (String sampleID : associativeSamples) {
                            activeFlag = trashCanDao.sampleStatus(sampleID);
                            if (activeFlag == null) {
                                // 既にサンプルがないのでプラットフォーム、サンプル、シリーズを削除
                                break;
                            }
                            if (Boolean.FALSE.equals(activeFlag)) {
                                // サンプルのステータスを変更
                                boolean result = trashCanDao.recoverSamples(new Object[]{ platformIDs[i] },
                                        new Object[]{ sampleID });
                                // Setting activeFlag to null sends this series into the rollback
                                // below.
                                if (!result) {
                                    // プラットフォーム、サンプル、シリーズを削除
                                    activeFlag = null;
                                    break;
                                }
                                // Remembered so these samples can be removed again if a later
                                // sample fails.
                                recoveredSampleList.add(sampleID);
                            }
                        }
                    }
                    // Rollback when a sample is missing or failed to recover, or when the platform
                    // could not be restored. The platform is removed even if it was already
                    // active.
                    if (activeFlag == null || !isRecoverPlatform) {
                        // プラットフォームとシリーズを削除
                        trashCanDao.removePlatforms(new Object[]{ platformIDs[i] });

                        // 既にブランクの場合、復活させたサンプル、プラットフォーム、Completeシリーズを削除
                        if (recoveredSampleList.size() > 0) {
                            // One platform ID per recovered sample, keeping the two arrays
                            // parallel. For example, samples s1 and s2 on platform P give [P,P]
                            // and [s1,s2].
                            Object[] platforms = new Object[recoveredSampleList.size()];
                            for (int j = 0, m = recoveredSampleList.size(); j < m; j++) {
                                platforms[j] = platformIDs[i];
                            }

                            trashCanDao.removeSamples(platforms, recoveredSampleList.toArray());
                        }

                        // 失敗はないが、成功リストと分けるため便宜上作成
                        skipObjectList.add(objectNames[i]);
                        // Only platformIDs and objectIDs are shortened here.
                        platformIDs = ArrayUtils.remove(platformIDs, i);
                        objectIDs = ArrayUtils.remove(objectIDs, i);

                        // objectNames[i] is still valid here because objectNames is not
                        // shortened in this loop.
                        deletedPlatformSampleList.add(objectNames[i]);
                    }
                }
            }
        }
        finally {
            // Closed in the reverse order of opening, inside finally, so both close even when a
            // call throws.
            associativeSampleDao.close();
            trashCanDao.close();
        }
        if (deletedPlatformSampleList.size() > 0) {
            // 更新されたプラットフォームメッセージ表示
            showDeletedMessageDialog(deletedPlatformSampleList);
        }

        LOGGER.finer("oid=" + Arrays.deepToString(objectIDs) + " pid=" + Arrays.deepToString(platformIDs));

        // False when nothing remains to recover, e.g. every selected name already existed.
        if (objectIDs.length == 0) {
            return false;
        }

        return true;
    }

    /**
     * recover処理（TrashCanFacadeを使って処理を行うメソッド）
     *
     * @return 結果
     */
    @Override
    protected boolean recover() {
        // Recovers exactly the series IDs that remain after checkRecoveringObjects.
        final boolean recovered = trashCanFacade.recoverSeries(objectIDs);

        if (!recovered) {
            LOGGER.warning("failed to recovered");

            return false;
        }

        return true;
    }

    /**
     * delete処理（TrashCanFacadeを使って処理を行うメソッド）
     *
     * @return 結果
     */
    @Override
    protected boolean delete() {
        return delete(objectIDs);
    }

    /**
     * delete処理（TrashCanFacadeを使って処理を行うメソッド）
     *
     * @return 結果
     */
    private boolean delete(Object[] seriesIDs) {
        LOGGER.finer("in");

        // The facade deletes the series records first; files are cleaned only after that succeeds.
        final boolean deleted = trashCanFacade.deleteSeries(seriesIDs);

        if (deleted) {
            try {
                // cleanFiles reads the objectIDs field. Both callers pass that same field as
                // seriesIDs, so the same IDs are deleted and cleaned.
                cleanFiles(type, objectIDs);
            }
            catch (IOException ex) {
                LOGGER.log(Level.WARNING, "failed to cleanFiles", ex);
                // Returns false even though the database deletion already reported success.
                return false;
            }
        }
        else {
            LOGGER.info("failed to delete");
        }

        return deleted;
    }

    /**
     * サンプルが削除されたことを、TrashCanEventListenerから受け取るためのメソッド
     *
     * @param e 　対象のsampleID
     */
    @Override
    public void objectDeleted(TrashCanEvent e) {
        LOGGER.finer("in");

        // The event source is expected to be a TrashObject; its type selects the branch.
        final TrashObject trashObject = (TrashObject)e.getSource();
        LOGGER.finer("e=" + trashObject.getType().toString());
        switch (trashObject.getType()) {
            case Sample:
                final Object[] sampleIDs = trashObject.getTargetIDs();
                AssociativeSampleSeriesDao dao = DaoFactory.createAssociativeSampleSeriesDao();
                try {
                    dao.open();
                    // Overwrites the shared objectIDs field with the series linked to the deleted
                    // samples, replacing any selection held there.
                    objectIDs = dao.selectSeriesAssociatedWithSample(sampleIDs);
                }
                finally {
                    dao.close();
                }

                // Without linked series there is nothing to delete, and the table is not rebuilt.
                if (objectIDs == null || objectIDs.length == 0) {
                    // 削除対象がなかった場合処理をしない
                    LOGGER.finer("no associated series. skip");
                    break;
                }

                final boolean deleted = delete(objectIDs);
                if (deleted) {
                    // 再作成
                    LOGGER.finer("re-create table");
                    // Reloads the list so the deleted series disappear from the table.
                    createTable();
                }

                break;

            default:
                // 何もなし
                break;
        }
    }

    /**
     * 更新されたプラットフォームのダイアログを表示するためのメソッド
     *
     * @param objectList 　シリーズ名のリスト
     */
    private void showDeletedMessageDialog(List<Object> objectList) {
        // The owner is the window containing this tab, cast to JFrame.
        ScrollableMessageDialog dialog = new ScrollableMessageDialog(
                (JFrame)SwingUtilities.windowForComponent(this),
                "RecoverSeries",
                "Following series' platforms or samples are already deleted");
        dialog.setObjectList(objectList);
        dialog.pack();
        // Passing null centers the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        dialog = null;
    }

    /**
     * テスト用メインメソッド
     *
     * @param args 　コマンドラインの引数
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setTitle(TrashCanSeriesTab.class.getName());
        frame.setLayout(new BorderLayout());

        // Uses the no-argument constructor, which neither sets the column constants nor calls
        // initialize.
        TrashCanSeriesTab panel = new TrashCanSeriesTab();
        frame.getContentPane().add(panel);

        frame.setSize(600, 400);
        frame.setVisible(true);
    }
}
