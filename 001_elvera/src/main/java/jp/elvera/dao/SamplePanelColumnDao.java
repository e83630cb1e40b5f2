/*
 * Declares one lookup by platform label that returns an Object[][] table, plus open and close.
 */
package jp.elvera.dao;

public interface SamplePanelColumnDao {
	public void open();
	public void close();
	public Object[][] getColumnsByPL(final String platformLabel);
}
