/*
 * Mutable bean holding one edited sample column value, identified by platform, sample and column
 * IDs, with a display order, an active flag and a modification stamp; it has no validation or
 * logic.
 */
package jp.elvera.dto;

public class EditSampleInformationDTO {
	private String platformID;
	private String sampleID;
	private String columnID;
	/**
	 * An int, so a sequence that was never set reads as 0.
	 */
	private int dispSeq;
	/**
	 * Typed as Object, so any value type is accepted and callers must cast on read.
	 */
	private Object columnData;
	private boolean activeFlag;
	/**
	 * Kept as a String rather than a date type, so no format is enforced here.
	 */
	private String dateModified;

	public String getPlatformID() {
		return platformID;
	}

	public void setPlatformID(String platformID) {
		this.platformID = platformID;
	}

	public String getSampleID() {
		return sampleID;
	}

	public void setSampleID(String sampleID) {
		this.sampleID = sampleID;
	}

	public String getColumnID() {
		return columnID;
	}

	public void setColumnID(String columnID) {
		this.columnID = columnID;
	}

	public int getDispSeq() {
		return dispSeq;
	}

	public void setDispSeq(int dispSeq) {
		this.dispSeq = dispSeq;
	}

	public Object getColumnData() {
		return columnData;
	}

	public void setColumnData(Object columnData) {
		this.columnData = columnData;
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
