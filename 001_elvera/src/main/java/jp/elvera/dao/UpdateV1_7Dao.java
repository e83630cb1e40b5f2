/*
 * Declares a fetch of the platform ID list, and two steps that each take one platform ID string.
 */
package jp.elvera.dao;

import java.util.List;

public interface UpdateV1_7Dao {
	public void open();
	public void close();
	public List<String> getPlatformIDList();
	public void addReservedColumnsToPlatform(String id);
	public void updatePlatform(String id);
}
