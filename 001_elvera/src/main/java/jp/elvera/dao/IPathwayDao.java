/*
 * Declares the generic CRUD contract with IPathway as the entity. It adds list import and export
 * over streams in a DataFormat, given either one organism ID or an organism ID map.
 */
package jp.elvera.dao;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import jp.elvera.dto.PathwayDTO;
import jp.elvera.framework.model.IPathway;
import jp.elvera.io.DataFormat;

/**
 * Binding E to IPathway makes findById return an IPathway, and makes save accept and return one.
 */
public interface IPathwayDao extends ICRUDDao<IPathway> {
	public List<PathwayDTO> findRemoved(String organismID) throws DataAccessException;
	public Map<String, String> importListFrom(InputStream input, DataFormat format, String organismID) throws DataAccessException;
	public void exportListTo(OutputStream output, DataFormat format, String organismID) throws DataAccessException;
	/**
	 * The two importListFrom overloads differ only in the third parameter, a String or a Map. A
	 * bare null there matches both, so it needs a cast to compile.
	 */
	public Map<String, String> importListFrom(InputStream input, DataFormat format, Map<String, String> organismIDMap) throws DataAccessException;
	public void exportListTo(OutputStream output, DataFormat format) throws DataAccessException;
	public List<String> getActiveIDListInSeries(String seriesID) throws DataAccessException;
}
