/*
 * Declares a migration step that reports through the nested listener, and a task count returned as
 * an int.
 */
package jp.elvera.dao;

public interface UpdateV1_9Dao {
	void open();
	void close();
	void migratePlatformDataStores(ProgressListener listener);
	int getTaskCount();

	/**
	 * This has a single abstract method, so a lambda can implement it.
	 */
	public interface ProgressListener {
		void taskFinished();
	}
}
