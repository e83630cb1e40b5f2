/*
 * Runs the 1.9 data migration once, when the stored platform version is below 1.9.0 alpha. update
 * checks the version, starts an UpdateWorker and shows a progress window fed by
 * UpdateProgressListener. Before doing any work, the worker collects the IDs of all measurement
 * lists, trees and profiles plus the platform step count, so the total is known in advance. It
 * then serializes each object's data and calls migratePlatformDataStores. One shared listener
 * counts every finished step toward a single percentage, and done closes the window and rethrows
 * failures.
 */
package jp.elvera.update;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.MeasurementListDao;
import jp.elvera.dao.ProfileDao;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.dao.TreeDao;
import jp.elvera.dao.UpdateV1_9Dao;
import jp.elvera.model.SubioVersion;

public class UpdateV1_9 {
	
	private static final Logger LOGGER = Logger.getLogger(UpdateV1_9.class.getName());

	public void update() {
		SubioPlatformVersionDao dao = null;
		try {
			dao = DaoFactory.createSubioPlatformVersionDao();
			dao.open();
			SubioVersion currentVersion = dao.getVersion();
			dao.close();
			// A result of zero or less means the data is already at 1.9.0 alpha or later.
			if (new SubioVersion(1,9,0,SubioVersion.Stability.ALPHA).compareTo(currentVersion) <= 0) {
				// already updated
				return;
			}
			
			LOGGER.info("Updating V1.9.");
			
			UpdateProgressWindow progressWindow = new UpdateProgressWindow(
					"Subio Platform v1.9 update is preceding...");

			UpdateWorker worker = new UpdateWorker(progressWindow);
			worker.addPropertyChangeListener(new UpdateProgressListener(progressWindow));
			worker.execute();
			progressWindow.showWindow();
			
		}finally {
			if (dao != null) {
				dao.close();
			}
		}
	}
	
	private static class UpdateWorker extends SwingWorker<Void,Void> {
	
		private final UpdateProgressWindow progressWindow;
		
		public UpdateWorker(UpdateProgressWindow progressWindow) {
			this.progressWindow = progressWindow;
		}
		
		@Override
		protected Void doInBackground() throws Exception {
			MeasurementListDao measurementDao = DaoFactory.createMeasurementListDao();
			TreeDao treeDao = DaoFactory.createTreeDao();
			ProfileDao profileDao = DaoFactory.createProfileDao();
			UpdateV1_9Dao dao = DaoFactory.createUpdateV1_9Dao();
			try {
				
				// get object IDs and measure task size
				measurementDao.open();
				List<String> measurementListIDList = measurementDao.getAllMeasurementListIDList();
				measurementDao.close();
				treeDao.open();
				List<String> treeIDList = treeDao.getAllTreeIDList();
				treeDao.close();
				profileDao.open();
				List<String> profileIDList = profileDao.getAllProfileIDList();
				profileDao.close();
				dao.open();
				// The platform migration reports its own steps through the listener, so they are
				// added to the per-object count to form the total.
				int platformTaskCount = dao.getTaskCount();
				dao.close();
				int taskCount = measurementListIDList.size() + treeIDList.size() + 
						profileIDList.size() + platformTaskCount;
				
				// prepare progress listener
				PlatformMigrateProgressListener listener = new PlatformMigrateProgressListener(taskCount) {
					@Override
					public void taskFinished() {
						// The counter is incremented before the division; for example, the 1st of
						// 3 tasks gives 33 and the 3rd gives 100.
						UpdateWorker.this.setProgress(100 * ++finishedCount / this.taskCount);
					}
				};
					
				// serialize data stores for Subio objects
				measurementDao.open();
				for (String ID : measurementListIDList) {
					measurementDao.serializeData(ID);
					listener.taskFinished();
				}
				measurementDao.close();
				treeDao.open();
				for (String ID : treeIDList) {
					treeDao.serializeData(ID);
					listener.taskFinished();
				}
				treeDao.close();
				profileDao.open();
				for (String ID : profileIDList) {
					profileDao.serializeData(ID);
					listener.taskFinished();
				}
				profileDao.close();
				
				// migrate Subio Platform data stores
				dao.open();
				dao.migratePlatformDataStores(listener);
				dao.close();
			}finally {
				// Every DAO is closed again, so one left open by an exception in the middle of a
				// loop is released.
				if (measurementDao != null) {
					measurementDao.close();
				}
				if (profileDao != null) {
					profileDao.close();
				}
				if (treeDao != null) {
					treeDao.close();
				}
				if (dao != null) {
					dao.close();
				}
			}
			return null;
		}
		
		@Override
		protected void done() {
			try {
				get();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}finally {
				progressWindow.setVisible(false);
				progressWindow.dispose();
			}
		}
	}
	
	/**
	 * Holds the fixed total and the running count. finishedCount is protected and mutable so the
	 * anonymous subclass in doInBackground can increment it inside taskFinished.
	 */
	private static abstract class PlatformMigrateProgressListener implements UpdateV1_9Dao.ProgressListener {
		
		protected final int taskCount;
		protected int finishedCount;
		
		public PlatformMigrateProgressListener(int taskCount) {
			this.taskCount = taskCount;
			this.finishedCount = 0;
		}
	}
}
