/*
 * Declares getIDs returning a String[], a step that takes a database path string, and vacuum.
 */
package jp.elvera.dao;

public interface UpdateV1_17Dao {
	public void open();
	public void close();
	public String[] getIDs();
	public void separateDataTableFromCommonDB(String databasePath);
	public void vacuum();
}
