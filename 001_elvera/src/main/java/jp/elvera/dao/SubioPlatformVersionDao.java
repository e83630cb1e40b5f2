/*
 * Declares reading and writing a single SubioVersion value, plus open and close.
 */
package jp.elvera.dao;

import jp.elvera.model.SubioVersion;

public interface SubioPlatformVersionDao {
	public void open();
	public void close();
	public SubioVersion getVersion();
	public void setVersion(SubioVersion subioVersion);
}
