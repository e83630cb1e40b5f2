/*
 * Declares two lookups that return Object[][] tables, plus open and close calls that take no
 * arguments.
 */
package jp.elvera.dao;

public interface EditPlatformDao {
	public void open();
	public void close();	
	public Object[][] getPlatformByPL(final String platformLabel );
	public Object[][] getRawData(final String id, String[] colIDs);
}
