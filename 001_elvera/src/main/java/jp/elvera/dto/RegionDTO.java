/*
 * Mutable bean for one region of an organism: region ID, owning organism ID, region name, a valued
 * flag, an active flag and a modification stamp, with plain accessors and no validation.
 */
package jp.elvera.dto;

public class RegionDTO {
	private String regionID;
	private String organismID;
	private String regionName;
	/**
	 * Booleans default to false, so a new instance is unvalued and inactive until set.
	 */
	private boolean valued;
	private boolean activeFlag;
	private String dateModified;

	public String getRegionID() {
		return regionID;
	}

	public void setRegionID(String regionID) {
		this.regionID = regionID;
	}

	public String getOrganismID() {
		return organismID;
	}

	public void setOrganismID(String organismID) {
		this.organismID = organismID;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public boolean isValued() {
		return valued;
	}

	public void setValued(boolean valued) {
		this.valued = valued;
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
