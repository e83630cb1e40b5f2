/*
 * Declares persistence of FlagSet objects. Because the interface extends AutoCloseable, an
 * instance can sit in a try-with-resources block.
 */
package jp.elvera.dao;

import java.util.List;

import jp.elvera.model.FlagSet;

public interface IFlagSetDao extends AutoCloseable{
	/**
	 * open is not part of AutoCloseable, so try-with-resources never calls it and callers must
	 * call it themselves. It declares no exception.
	 */
	public void open();

	public void save(FlagSet flagSet) throws DataAccessException;

	public void delete(FlagSet flagSet) throws DataAccessException;

	public List<FlagSet> list() throws DataAccessException;

	public boolean isPersisted(FlagSet flagSet) throws DataAccessException;

	public void setupTables() throws DataAccessException;
}
