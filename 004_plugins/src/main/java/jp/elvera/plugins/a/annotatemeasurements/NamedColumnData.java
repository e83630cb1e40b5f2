/*
 * HashMap from measurement ID to annotation text that also carries a column name; the executer
 * creates one per chosen column.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.util.HashMap;

import jp.elvera.framework.model.ColumnData;

class NamedColumnData extends HashMap<String, Object> implements ColumnData {
	
	private String columnName;
	
	NamedColumnData(String columnName) {
		this.columnName = columnName;
	}

	public String getName() {
		return this.columnName;
	}
	
	public void setName(String name) {
		this.columnName = name;
	}
}
