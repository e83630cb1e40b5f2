/*
 * Thin data-access wrapper for merging platforms. Each method gets a fresh DAO from DaoFactory,
 * opens it, makes exactly one query or update and closes it in a finally block, so the DAO is
 * closed even when the call throws and no connection is shared between calls. The results are
 * passed back unchanged.
 */
package jp.elvera.ui.datamanager.windows;

import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.MergePlatformDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.event.OrganismSelectionModel;

public class MergePlatformFacade {

  private static final Logger LOGGER = Logger
      .getLogger(MergePlatformFacade.class.getName());

  /**
   * Lists platform rows for the organism currently selected in OrganismSelectionModel.
   */
  public Object[][] setTableData() {
    NewPlatformDao dao = DaoFactory.createNewPlatformDao();
    try {
      dao.open();
      return dao.selectDisplayPlatformData(OrganismSelectionModel.INSTANCE
          .getSelected().getID());
    } finally {
      dao.close();
    }
  }

  /**
   * Looks up a single name by wrapping it in a one-element array and returning the first ID found.
   */
  public String getPlatformID(String platformName, String organismID) {
    NewPlatformDao dao = DaoFactory.createNewPlatformDao();
    try {
      dao.open();
      return dao.getPlatformIDsByName(new String[] {platformName}, organismID)[
          0];
    } finally {
      dao.close();
    }
  }

  /**
   * get platform information of the platforms to merge.
   *
   * @param parentID parent platform id
   * @param childIDs child platform ids
   * @return requested data
   */
  public Object[][] getPlatformInformation(String parentID, String[] childIDs) {
    MergePlatformDao dao = DaoFactory.createMergePlatformDao();
    try {
      dao.open();
      return dao.getPlatformInformation(parentID, childIDs);
    } finally {
      dao.close();
    }
  }

  public Map<String, Set<String>> getMergeMeasurements(
      String parentID, String[] childIDs) {
    MergePlatformDao dao = DaoFactory.createMergePlatformDao();
    try {
      dao.open();
      return dao.getMergeMeasurements(parentID, childIDs);
    } finally {
      dao.close();
    }
  }

  public Map<String, Set<String>> getMergeSamples(
      String parentID, String[] childIDs) {
    MergePlatformDao dao = DaoFactory.createMergePlatformDao();
    try {
      dao.open();
      return dao.getMergeSamples(parentID, childIDs);
    } finally {
      dao.close();
    }
  }

  /**
   * Returns the DAO's result for merging one child into the parent; the two flags choose whether
   * columns and measurements are updated.
   */
  public boolean savePlatform(String parentID, String childID,
      boolean isUpdateColumns, boolean isUpdateMeasurements) {
    MergePlatformDao dao = DaoFactory.createMergePlatformDao();
    try {
      dao.open();
      return dao.updateMergeInformation(parentID, childID,
          isUpdateColumns, isUpdateMeasurements);
    } finally {
      dao.close();
    }
  }
}
