/*
 * Mutable bean describing a platform to be registered: its ID, display name, table name, source
 * file path, owning organism, active flag and modification stamp, plus four int settings for the
 * header row, the measurement ID column, measurement IDs and samples. Accessors store and return
 * values unchanged.
 */
package jp.elvera.dto;

public class NewPlatformDTO {
	private String platformID;
	private String platformName;
	/**
	 * Stored separately from platformName, and nothing here ties the two together.
	 */
	private String platformTableName;
	/**
	 * Like the other int fields, this defaults to 0 when never set, and no range is checked here,
	 * so a negative or out-of-range row is accepted.
	 */
	private int headerRow;
	private int measurementIDColumn;
	private int measurementIDs;
	private int samples;
	private String filePath;
	private boolean activeFlag;
	/**
	 * Kept as a String, so no date format is enforced.
	 */
	private String dateModified;
	private String organismID;

	public String getPlatformID() {
		return platformID;
	}

	public void setPlatformID(String platformID) {
		this.platformID = platformID;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public String getPlatformTableName() {
		return platformTableName;
	}

	public void setPlatformTableName(String platformTableName) {
		this.platformTableName = platformTableName;
	}

	public int getHeaderRow() {
		return headerRow;
	}

	public void setHeaderRow(int headerRow) {
		this.headerRow = headerRow;
	}

	public int getMeasurementIDColumn() {
		return measurementIDColumn;
	}

	public void setMeasurementIDColumn(int measurementIDColumn) {
		this.measurementIDColumn = measurementIDColumn;
	}

	public int getMeasurementIDs() {
		return measurementIDs;
	}

	public void setMeasurementIDs(int measurementIDs) {
		this.measurementIDs = measurementIDs;
	}

	public int getSamples() {
		return samples;
	}

	public void setSamples(int samples) {
		this.samples = samples;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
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

	public String getOrganismID() {
		return organismID;
	}

	public void setOrganismID(String organismID) {
		this.organismID = organismID;
	}
}
