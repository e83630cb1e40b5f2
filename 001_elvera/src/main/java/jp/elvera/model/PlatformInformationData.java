package jp.elvera.model;

import java.util.LinkedHashMap;

import jp.elvera.framework.model.ColumnData;

/**
 * The values of one annotation column, by measurement ID, in the order they were read.
 */
public class PlatformInformationData extends LinkedHashMap<String, Object> implements ColumnData {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * @param name column name
	 */
	public PlatformInformationData(final String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}
}
