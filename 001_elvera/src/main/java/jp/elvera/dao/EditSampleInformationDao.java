/*
 * Declares operations over nested maps of values keyed by strings, over column model lists and DTO
 * lists, and a FormatModel lookup by format ID. File import takes separate ID, name and type maps.
 */
package jp.elvera.dao;

import java.util.List;
import java.util.Map;

import jp.elvera.dto.EditSampleInformationDTO;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.model.FormatModel;

public interface EditSampleInformationDao {
	public void open();
	public void close();
	/**
	 * This is overloaded with insertData(List), and a bare null argument matches both. Such a call
	 * does not compile unless the null is cast to one type.
	 */
	public void insertData(final Object[][] sampleInfoData);
	/**
	 * The outer map is keyed by strings, and each inner map goes from string to Object, so callers
	 * must cast every value they read.
	 */
	public Map<String, Map<String, Object>> selectSampleInformation(final String platformLabel);
	public void updateSampleInformation(final String platformLabel, final List<SelectableColumnModel> addedColumns, final List<SelectableColumnModel> removedColumns, final Map<String, Map<String, Object>> data);
	public Map<String, Object> getColumnDataByColumnID(final String columnID);
	public void exportDataToFile(final String... filePaths);
	public void importDataFromFile(Map<String, String> idMap, Map<String, String> nameMap, Map<String, String> typeMap);
	public void insertDateData(final Object[] dateData);
	public void removeUnusedColumns(final String tableName, final List<SelectableColumnModel> selectedColumns);
	public void insertData(final List<EditSampleInformationDTO> dto);
	public FormatModel getFormat(String formatID);
}
