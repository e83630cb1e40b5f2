package jp.elvera.framework.model;

import java.io.Externalizable;
import java.util.Map;
import java.util.Set;

/**
 * Interface representing list structure of the measurement data.
 * This list contains a number of IMeasurement objects.
 *
 */
public interface IMeasurementList extends Externalizable, Set<IMeasurement>, IModel, ISeriesElement
{
	/**
	 * Returns if this MeasurementList may have value.
	 *
	 * @return true if this MeasurementList may have value.
	 * 		false otherwise.
	 */
	public boolean hasValue();
	/**
	 * Returns measurement values with the requested column name.
	 *
	 * @param propertyName The requested column name
	 * @return All measurement values of the requested column.
	 */
	public Map getValues(String propertyName);
}
