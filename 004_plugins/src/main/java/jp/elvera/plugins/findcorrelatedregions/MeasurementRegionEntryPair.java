/*
 * A value pair of a measurement and a region entry that can serve as a map key or set element,
 * because equals and hashCode both use exactly the two parts.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.util.Objects;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IMeasurement;

/**
 * A measurement and the region entry it is correlated with. Two pairs are equal when both parts
 * are equal.
 */
class MeasurementRegionEntryPair {
	private final IMeasurement measurement;
	private final IBiologicalEntry regionEntry;

	MeasurementRegionEntryPair(IMeasurement measurement, IBiologicalEntry regionEntry) {
		this.measurement = measurement;
		this.regionEntry = regionEntry;
	}

	public IMeasurement getMeasurement() {
		return measurement;
	}

	public IBiologicalEntry getRegionEntry() {
		return regionEntry;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MeasurementRegionEntryPair)) {
			return false;
		}
		MeasurementRegionEntryPair other = (MeasurementRegionEntryPair) obj;
		// Objects.equals lets either part be null; two pairs whose parts are both null are equal.
		return Objects.equals(measurement, other.measurement) && Objects.equals(regionEntry, other.regionEntry);
	}

	@Override
	public int hashCode() {
		// Built from the same two parts as equals, so equal pairs always hash alike.
		return Objects.hash(measurement, regionEntry);
	}
}
