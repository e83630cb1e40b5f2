/*
 * Links an element to an ISeries, reported under the series property.
 */
package jp.elvera.framework.model;

public interface ISeriesElement
{
	public static final String SERIES_PROPERTY = "series";

	public ISeries getSeries();
}
