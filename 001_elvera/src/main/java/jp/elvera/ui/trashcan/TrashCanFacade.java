/*
 * Gives the trash-can screens one call per action on removed items (platforms, samples, series,
 * measurement lists, profiles, datasets, trees, biological tables, regions and pathways): list
 * them as table models, move them into the trash, recover them, or delete them for good. Nearly
 * every method creates a fresh TrashCanDao from DaoFactory, opens it, makes one DAO call and
 * closes it in a finally block. No connection state is shared between calls, and the DAO is closed
 * even when the call throws. The pathway methods use IPathwayDao instead and build their own table
 * model. Unlike the rest, they catch DataAccessException and report the failure as false; other
 * DAO exceptions reach the caller unchanged.
 */
package jp.elvera.ui.trashcan;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.DataAccessException;
import jp.elvera.dao.IPathwayDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dto.PathwayDTO;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.ui.component.UnEditableTableModel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Holds no state apart from the static logger, so one instance can serve several tabs; each call
 * opens and closes its own DAO.
 */
public class TrashCanFacade {

    private static final Logger LOGGER = Logger
            .getLogger(TrashCanFacade.class.getName());

    /**
     * Returns what the DAO reports; if open or the DAO call throws, the exception propagates after
     * close has run, so the false default is never returned in that case.
     */
    public boolean removePlatforms(Object[] platformIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.removePlatforms(platformIDs);
        } finally {
            dao.close();
        }

        return rslt;
    }

    /**
     * The return inside try still passes through the finally, so the DAO is closed before the
     * model reaches the caller.
     */
    public UnEditableTableModel selectRemovedPlatforms(String organismID) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        try {
            dao.open();
            return dao.selectRemovedPlatforms(organismID);
        } finally {
            dao.close();
        }
    }

    public boolean recoverPlatforms(Object[] platformIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.recoverPlatforms(platformIDs);
        } finally {
            dao.close();
        }

        return rslt;
    }

    public boolean deletePlatforms(Object[] platformIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.deletePlatforms(platformIDs);
        } finally {
            dao.close();
        }

        return rslt;
    }

    /**
     * Opens its own DAO just for this lookup; the keys and values of the map are whatever the DAO
     * builds from the given names.
     */
    public Map<Object, Object> getExistingPlatforms(Object[] platformNames) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        try {
            dao.open();
            return dao.getExistingPlatforms(platformNames);
        } finally {
            dao.close();
        }
    }

    public boolean removeSamples(Object platformID, Object[] sampleIDs) {
        // Builds a platform array parallel to sampleIDs, so the DAO receives one platform and
        // sample pair per index; for example, platform P1 with samples {S1, S2} becomes {P1, P1}.
        // A null sampleIDs throws NullPointerException here, before any DAO is created.
        Object[] platformIDs = new Object[sampleIDs.length];
        for (int i = 0; i < sampleIDs.length; i++) {
            platformIDs[i] = platformID;
        }
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.removeSamples(platformIDs, sampleIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    public UnEditableTableModel selectRemovedSamples(String organismID,
            Object platformID) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        try {
            dao.open();
            return dao.selectRemovedSamples(organismID, platformID);
        } finally {
            dao.close();
        }
    }

    /**
     * Overload that passes a null platform ID to the two-argument form.
     */
    public UnEditableTableModel selectRemovedSamples(String organismID) {
        return selectRemovedSamples(organismID, null);
    }

    /**
     * Expects platformIDs and sampleIDs already paired index by index, the same shape
     * removeSamples builds.
     */
    public boolean recoverSamples(Object[] platformIDs, Object[] sampleIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.recoverSamples(platformIDs, sampleIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    /**
     * The completely flag is forwarded unchanged; unlike removeSamples, the caller supplies its
     * own parallel platformIDs array.
     */
    public boolean deleteSamples(Object[] platformIDs, Object[] sampleIDs,
            boolean completely) {
        boolean rslt = false;
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        try {
            dao.open();
            rslt = dao.deleteSamples(platformIDs, sampleIDs, completely);
        } finally {
            dao.close();
        }
        return rslt;
    }

    public UnEditableTableModel selectRemovedSeries(Object organismID) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        try {
            dao.open();
            return dao.selectRemovedSeries(organismID);
        } finally {
            dao.close();
        }
    }

    public int selectRemovedSeriesCount(Object platformID) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        int rowcount = 0;
        try {
            dao.open();
            rowcount = dao.selectRemovedSeriesCount(platformID);
        } finally {
            dao.close();
        }
        // Logged at FINE only after the DAO is closed; a throwing DAO call skips the log.
        LOGGER.fine("row=" + rowcount);
        return rowcount;
    }

    public boolean removeSeries(Object[] seriesIDs) {
        boolean rslt = false;
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        try {
            dao.open();
            // The boolean from the DAO is not read, so the method reports true whenever
            // removeSeries and close return without throwing.
            dao.removeSeries(seriesIDs);
        } finally {
            dao.close();
        }
        rslt = true;
        return rslt;
    }

    public boolean recoverSeries(Object[] seriesIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.recoverSeries(seriesIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    public boolean deleteSeries(Object[] seriesIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            // Maps to the DAO's deleteSeriesCompletely rather than to a plain delete method.
            rslt = dao.deleteSeriesCompletely(seriesIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    /**
     * Used by TrashCanMeasurementListTab.createTable to fill its table for one series.
     */
    public UnEditableTableModel selectRemovedMaesurementLists(Object seriesID) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        try {
            dao.open();
            return dao.selectRemovedMeasurementLists(seriesID);
        } finally {
            dao.close();
        }
    }

    /**
     * Moves one tree node's object into the trash and picks the DAO call by node kind. A null node
     * returns false before any DAO is created. The DAO remove calls return nothing that is
     * checked, so a matched kind reports true once its call returns.
     */
    public boolean removeObjects(String seriesID, SeriesItemTreeNode node) {
        if (node == null) {
            return false;
        }
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        try {
            dao.open();
            Object objectID = node.getID();
            // VALUED_MEASUREMENT_LIST falls through to MEASUREMENT_LIST and TREE2D to TREE, so
            // each pair shares one DAO call; the returns inside the switch still go through the
            // finally that closes the DAO.
            switch (node.getKind()) {
            // MeasumentListもプロファイルも同じ挙動か確認すること
            case VALUED_MEASUREMENT_LIST:
            case MEASUREMENT_LIST:
                LOGGER.finer("MEASUREMENT_LIST");
                dao.removeMeasurementLists(seriesID, objectID);
                return true;
            case PROFILE:
                LOGGER.finer("PROFILE");
                dao.removeProfiles(seriesID, objectID);
                return true;
            case DATASET:
                LOGGER.finer("DATASET");
                dao.removeDatasets(seriesID, objectID);
                return true;
            case TREE2D:
            case TREE:
                LOGGER.finer("TREE");
                dao.removeTrees(seriesID, objectID);
                return true;

            default:
                // Any other kind is logged at INFO and reported as false; the DAO was already
                // opened and is closed by the finally.
                LOGGER.info("unexpected call " + node.getKind());
                return false;
            }
        } finally {
            dao.close();
        }
    }

    public boolean recoverMeasurementLists(Object seriesID,
            Object[] measurementListIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.recoverMeasurementLists(seriesID, measurementListIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    public boolean deleteMeasurementLists(Object seriesID,
            Object[] measurementListIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.deleteMeasurementLists(seriesID, measurementListIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    public boolean recoverProfiles(Object seriesID, Object[] ProfileIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.recoverProfiles(seriesID, ProfileIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    /**
     * The array named measurementListIDs is handed to the DAO's deleteProfiles as the profile IDs.
     */
    public boolean deleteProfiles(Object seriesID, Object[] measurementListIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.deleteProfiles(seriesID, measurementListIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    public UnEditableTableModel selectRemovedDataSets(Object seriesID) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();

        try {
            dao.open();

            return dao.selectRemovedDatasets(seriesID);
        } finally {
            dao.close();
        }
    }

    public boolean recoverDataSets(Object seriesID, Object[] dataSetIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.recoverDatasets(seriesID, dataSetIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    public boolean deleteDataSets(Object seriesID, Object[] dataSetIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.deleteDatasets(seriesID, dataSetIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    public UnEditableTableModel selectRemovedTrees(Object seriesID,
            Object dataSetID) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();

        try {
            dao.open();

            return dao.selectRemovedTrees(seriesID, dataSetID);
        } finally {
            dao.close();
        }
    }

    /**
     * The single value named seriesIDs scopes the tree IDs to one series.
     */
    public boolean recoverTrees(Object seriesIDs, Object[] treeIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.recoverTrees(seriesIDs, treeIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    public boolean deleteTrees(Object seriesID, Object[] treeIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.deleteTrees(seriesID, treeIDs);
        } finally {
            dao.close();
        }
        return rslt;
    }

    public UnEditableTableModel selectRemovedProfiles(Object seriesID) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();

        try {
            dao.open();

            return dao.selectRemovedProfiles(seriesID);
        } finally {
            dao.close();
        }
    }

    public UnEditableTableModel selectRemovedBiologicalTables(
            String organismID) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();

        try {
            dao.open();

            return dao.selectRemovedBiologicalTables(organismID);
        } finally {
            dao.close();
        }
    }

    /**
     * Takes String IDs, like recoverBiologicalTables, where most other methods here take Object
     * arrays.
     */
    public boolean deleteBiologicalTables(String[] biologicalTableIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.deleteBiologicalTables(biologicalTableIDs);
        } finally {
            dao.close();
        }

        return rslt;
    }

    public boolean recoverBiologicalTables(String[] biologicalTableIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.recoverBiologicalTables(biologicalTableIDs);
        } finally {
            dao.close();
        }

        return rslt;
    }

    /**
     * Singular name, but it forwards to the DAO's selectRemovedRegions.
     */
    public UnEditableTableModel selectRemovedRegion(String organismID) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();

        try {
            dao.open();

            return dao.selectRemovedRegions(organismID);
        } finally {
            dao.close();
        }
    }

    public boolean deleteRegions(Object[] regionIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.deleteRegions(regionIDs);
        } finally {
            dao.close();
        }

        return rslt;
    }

    public boolean recoverRegions(Object[] regionIDs) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.recoverRegions(regionIDs);
        } finally {
            dao.close();
        }

        return rslt;
    }

    /**
     * Takes one region ID and calls the DAO's removeRegion, unlike the array-based recover and
     * delete methods for regions.
     */
    public boolean removeRegions(String regionID) {
        TrashCanDao dao = DaoFactory.createTrashCanDao();
        boolean rslt = false;
        try {
            dao.open();
            rslt = dao.removeRegion(regionID);
        } finally {
            dao.close();
        }

        return rslt;
    }

    /**
     * Builds the removed-pathway table itself from IPathwayDao.findRemoved instead of taking a
     * ready model from TrashCanDao. Column order matters to TrashCanPathwayTab: it reads the
     * series ID from column 0, the pathway ID from 2 and the name from 3, and it hides columns 0
     * and 2.
     */
    public UnEditableTableModel selectRemovedPathways(String seriesID) {
        String[] columnNames = { "Series ID",
                "Series Name",
                "Pathway ID",
                "Pathway Name",
                "Date Modified",
                "Date Removed" };

        // A null or empty series ID gives the six headers with zero rows, and no DAO is opened.
        if (StringUtils.isEmpty(seriesID)) {
            return new UnEditableTableModel(columnNames, 0);
        }

        IPathwayDao dao = DaoFactory.createPathwayDao();
        try {
            dao.open();
            List<PathwayDTO> removedPathways = dao.findRemoved(seriesID);
            // One six-cell row per PathwayDTO, filled in header order; an empty result gives a
            // zero-row model with the same headers.
            Object[][] data = new Object[removedPathways.size()][];

            int size = removedPathways.size();
            for (int i = 0; i < size; i++) {
                PathwayDTO pathway = removedPathways.get(i);
                data[i] = new Object[6];
                data[i][0] = pathway.getSeriesID();
                data[i][1] = pathway.getSeriesName();
                data[i][2] = pathway.getId();
                data[i][3] = pathway.getName();
                data[i][4] = pathway.getModifiedAt();
                data[i][5] = pathway.getRemovedAt();
            }
            return new UnEditableTableModel(data, columnNames);
        } finally {
            dao.close();
        }
    }

    /**
     * 指定された経路情報のリカバーを行います。
     * 
     * @param pathwayIDs
     *            復元したい経路情報のIDの配列
     * @return 復元に成功したならば {@code true}
     * @throws IllegalArgumentException
     *             %pathwayIDs%がnullまたは空配列の場合、または%pathwayIDs%がnullの要素を持つ場合
     */
    public boolean recoverPathways(final String[] pathwayIDs) {
        // Both checks run before the DAO is created, so bad input throws IllegalArgumentException
        // without opening anything.
        Validate.notEmpty(pathwayIDs, "pathwayIDs is null or empty");
        Validate.noNullElements(pathwayIDs, "pathwayIDs contains null value");

        IPathwayDao dao = DaoFactory.createPathwayDao();
        try {
            dao.open();
            // Restores one ID at a time. The first DataAccessException ends the loop, so later IDs
            // are not attempted; the whole input array is then logged at WARNING and false is
            // returned.
            for (String pathwayID : pathwayIDs) {
                dao.restore(pathwayID);
            }
            return true;
        } catch (DataAccessException e) {
            LOGGER.log(Level.WARNING,
                    "Failed to recover " + Arrays.toString(pathwayIDs), e);
            return false;
        } finally {
            dao.close();
        }
    }

    /**
     * 指定された経路情報を完全削除します。
     * 
     * @param pathwayIDs
     *            完全削除したい経路情報のIDの配列
     * @return 完全削除に成功したならば {@code true}
     * @throws IllegalArgumentException
     *             %pathwayIDs%がnullまたは空配列の場合、または%pathwayIDs%がnullの要素を持つ場合
     */
    public boolean deletePathways(final String[] pathwayIDs) {
        Validate.notEmpty(pathwayIDs, "pathwayIDs is null or empty");
        Validate.noNullElements(pathwayIDs, "pathwayIDs contains null value");

        IPathwayDao dao = DaoFactory.createPathwayDao();
        try {
            dao.open();
            for (String pathwayID : pathwayIDs) {
                // Passes true as the second argument for each ID; as with recovery, the first
                // DataAccessException stops the loop and leaves the later IDs untouched.
                dao.delete(pathwayID, true);
            }
            return true;
        } catch (DataAccessException e) {
            LOGGER.log(Level.WARNING, "Failed to delete "
                    + Arrays.toString(pathwayIDs), e);
            return false;
        } finally {
            dao.close();
        }
    }
}
