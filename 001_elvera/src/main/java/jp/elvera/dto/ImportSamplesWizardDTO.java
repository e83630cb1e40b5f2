/*
 * Mutable bean carrying one sample's settings through an import: platform and sample IDs, sample
 * name, format ID, source file path, active flag and modification stamp, with plain accessors and
 * no checks.
 */
package jp.elvera.dto;

public class ImportSamplesWizardDTO {
	private String platformID;
	private String sampleID;
	private String sampleName;
	private String formatID;
	/**
	 * Stored as a plain String; nothing here checks that the path exists or is readable.
	 */
	private String filePath;
	private boolean activeFlag;
	/**
	 * Kept as a String, so no date format is enforced.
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

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	public String getFormatID() {
		return formatID;
	}

	public void setFormatID(String formatID) {
		this.formatID = formatID;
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
}
