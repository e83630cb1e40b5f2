/*
 * Each method gets its DAOs from DaoFactory, and every DAO it opens is closed in a finally block,
 * so a failing query still releases it. exportPlatform runs three steps in turn: it reads the
 * column names from one DAO, reads the row data from a second, then passes both to the file DAO
 * for writing. Only exportPlatform and updateDateModified log failures; exportPlatform rethrows
 * the IOException, while updateDateModified turns any exception into a null result.
 */
package jp.elvera.ui.datamanager;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.EditPlatformDao;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dao.filesystem.IFileNewPlatformDao;

/**
 * PlatformPanelとDAOを橋渡しするクラス
 */
public class PlatformPanelFacade {
	/**
	 * ロガー
	 */
	private static final Logger LOGGER = Logger.getLogger(PlatformPanelFacade.class.getName());
	
	public Object[][] setTableData(String selectedOrganismID){
		Object[][] tableData = null;
		NewPlatformDao dao = DaoFactory.createNewPlatformDao();
		try {
			dao.open();
			tableData = dao.selectDisplayPlatformData(selectedOrganismID);
		} finally {
			dao.close();
		}
		return tableData;
	}

	public boolean isSamplesExists(String platformID) {
		boolean result = false;
		ImportSamplesDao dao = DaoFactory.createImportSamplesDao();
		try {
			dao.open();
			result = dao.sampleExistsInPL(platformID);
		} finally {
			dao.close();
		}
		return result;
	}
	
	public void removePlatform(String platformID) throws IOException{
		TrashCanDao dao = DaoFactory.createTrashCanDao();
		try {
			dao.open();
			// removePlatforms takes an array, so the single ID is wrapped in a one-element batch.
			dao.removePlatforms(new Object[] { platformID });
		} finally {
			dao.close();
		}
	}
	
	public void exportPlatform(File exportFile, String platformID) throws IOException{
		Object[] header = null;
		Object[][] data = null;
		EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
		try {
			dao.open();
			header = dao.getEditPlatformColumnNamesByPL(platformID);
		} finally {
			dao.close();
		}

		// The column DAO is already closed at this point, so only one DAO is open at a time.
		EditPlatformDao editPlatformDao = DaoFactory.createEditPlatformDao();
		try {
			editPlatformDao.open();
			data = editPlatformDao.getPlatformByPL(platformID);
		} finally {
			editPlatformDao.close();
		}
		
		IFileNewPlatformDao fileDao = DaoFactory.getFileNewPlatformDao();
		try {
			fileDao.exportPlatform(exportFile.getAbsolutePath(), header, data);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "exportPlatform failed.", e);
			// Rethrown after logging so the caller still learns that the export failed.
			throw e;
		}
	}
	
	/**
	 * 現在の時刻でdate_modifiedフィールドをUpdateする。
	 * 失敗した場合はnullを返却する。
	 * @param platformID
	 */
	public String updateDateModified(String platformID){
		NewPlatformDao dao = DaoFactory.createNewPlatformDao();
		String dateModified = null;
		try {
			dao.open();
			boolean updateResult = dao.updateDateModified(platformID);
			// The new value is read back only when the update reports success; a false result
			// gives null, just as an exception does.
			dateModified = updateResult ? dao.getDateModified(platformID) : null;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "failed to dao operation", ex);
		} finally {
			dao.close();
		}
		
		return dateModified;
	}
}
