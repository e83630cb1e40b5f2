/*
 * Immutable value object for one pathway within a series: four identifying strings must be
 * non-empty, the two dates are optional, and all fields are final with getters only.
 */
package jp.elvera.dto;

import java.util.Date;

import org.apache.commons.lang.Validate;

public class PathwayDTO {
	private final String seriesID;
	private final String seriesName;
	private final String id;
	private final String name;
	private final Date modifiedAt;
	private final Date removedAt;

	public PathwayDTO(String seriesID, String seriesName, String id, String name, Date modifiedAt, Date removedAt) {
		// Each check throws IllegalArgumentException with its message, so construction fails
		// before any field is assigned.
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notEmpty(seriesName, "seriesName is null or empty");
		Validate.notEmpty(id, "id is null or empty");
		Validate.notEmpty(name, "name is null or empty");

		this.seriesID = seriesID;
		this.seriesName = seriesName;
		this.id = id;
		this.name = name;
		// The two dates are not validated, so either may be null.
		this.modifiedAt = modifiedAt;
		this.removedAt = removedAt;
	}

	public String getSeriesID() {
		return seriesID;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Date getModifiedAt() {
		return modifiedAt;
	}

	public Date getRemovedAt() {
		return removedAt;
	}
}
