/*
 * Describes one edited column as mutable fields: its ID, its display name, whether it is
 * numerical, and an optional unit, plus a string-keyed map for extra data. The two-argument
 * constructor creates a non-numerical column with no unit.
 */
package jp.elvera.ui.analysis.setup;

import java.util.HashMap;
import java.util.Map;

public class EditedParameter {
	private String columnName;
	private String columnID;
	private boolean numerical;
	private String unit;
	private final Map<String, Object> dataMap;
	
	public EditedParameter(String columnID, String columnName,  boolean numerical, String unit) {
		this.columnName = columnName;
		this.columnID = columnID;
		this.numerical = numerical;
		this.unit = unit;
		this.dataMap = new HashMap<>();
	}
	
	public EditedParameter(String columnID, String columnName) {
		this.columnName = columnName;
		this.columnID = columnID;
		this.numerical = false;
		this.unit = null;
		this.dataMap = new HashMap<>();
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	public String getColumnID() {
		return columnID;
	}
	
	public void setColumnID(String columnID) {
		this.columnID = columnID;
	}

	public boolean isNumerical() {
		return numerical;
	}

	public void setNumerical(boolean numerical) {
		this.numerical = numerical;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	/**
	 * Returns the live map, so callers add entries to this parameter directly. The field itself is
	 * final and cannot be replaced.
	 */
	public Map<String, Object> getDataMap() {
		return dataMap;
	}
	
	@Override
	public String toString() {
		// The unit is shown in parentheses only when it is non-null and non-empty. For example,
		// name Height and unit cm give Height(cm), with no space.
		if (unit == null || unit.isEmpty()) {
			return this.columnName;
		} else {
			return this.columnName + "(" + this.unit + ")";
		}
	}
}
