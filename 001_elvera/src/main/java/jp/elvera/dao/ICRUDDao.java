/*
 * Declares a generic contract for one entity type E, in which save hands back an E. Every method,
 * open and close included, declares DataAccessException.
 */
package jp.elvera.dao;

public interface ICRUDDao<E> {
	public void open() throws DataAccessException;
	public void close() throws DataAccessException;
	public E findById(final String id) throws DataAccessException;
	public E save(E object) throws DataAccessException;
	public void delete(final String id) throws DataAccessException;
	/**
	 * Implementers must supply both delete forms, the one taking only an ID and the one with the
	 * extra boolean.
	 */
	public void delete(final String id, boolean isRestore) throws DataAccessException;
	public void restore(final String id) throws DataAccessException;
}
