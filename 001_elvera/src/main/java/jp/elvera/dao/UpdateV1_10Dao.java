/*
 * Declares steps that insert format information and one step that creates pathway tables, which is
 * the only one declaring DataAccessException. Progress is reported as an int through the nested
 * listener.
 */
package jp.elvera.dao;

import jp.elvera.model.FormatModel;

public interface UpdateV1_10Dao {
	public void open();
	public void close();
	public void insertFormatInformationFromFile(ProgressListener listener);
	public void insertFormatInformationIntoEditSampleColumn(String formatID);
	public void insertFormatInformationIntoEditSampleInformation(String filenamePrefix, FormatModel formatModel);
	public void createPathwayTables() throws DataAccessException;

	/**
	 * This nested interface is implicitly static and has one abstract method, so a lambda can
	 * implement it.
	 */
	public interface ProgressListener {
		public void progressChanged(int value);
	}
}
