/*
 * Mutable bean describing a biological table to be registered: owning organism, table ID and name,
 * format ID and type, a data row number, an active flag and a modification stamp. Accessors store
 * and return values as given, with no validation.
 */
package jp.elvera.dto;

public class NewBiologicalDTO {
	private String organismID;
	private String biologicalTableID;
	private String biologicalTableName;
	private String biologicalFormatID;
	/**
	 * An int code whose range this class does not restrict; an unset value reads as 0.
	 */
	private int formatType;
	/**
	 * Also an int that defaults to 0 when never set; how rows are counted is left to the callers.
	 */
	private int dataRow;
	private boolean activeFlag;
	private String dateModified;

	public String getOrganismID() {
		return organismID;
	}

	public void setOrganismID(String organismID) {
		this.organismID = organismID;
	}

	public String getBiologicalTableID() {
		return biologicalTableID;
	}

	public void setBiologicalTableID(String biologicalTableID) {
		this.biologicalTableID = biologicalTableID;
	}

	public String getBiologicalTableName() {
		return biologicalTableName;
	}

	public void setBiologicalTableName(String biologicalTableName) {
		this.biologicalTableName = biologicalTableName;
	}

	public String getBiologicalFormatID() {
		return biologicalFormatID;
	}

	public void setBiologicalFormatID(String biologicalFormatID) {
		this.biologicalFormatID = biologicalFormatID;
	}

	public int getFormatType() {
		return formatType;
	}

	public void setFormatType(int formatType) {
		this.formatType = formatType;
	}

	public int getDataRow() {
		return dataRow;
	}

	public void setDataRow( int dataRow) {
		this.dataRow = dataRow;
	}

	public boolean isActiveFlag() {
		return activeFlag;
	}

	public void setActiveFlag(boolean activeFlag) {
		this.activeFlag = activeFlag;
	}

	public String getDateModified() {
		return dateModified;
	}

	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}
}
