package jp.elvera.framework.model;

import java.util.List;

/**
 * An organism and the platforms that belong to it.
 */
public interface IOrganism extends IModel {

	public List<IPlatform> getPlatformList();
}
