package jp.elvera.framework.model;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;
import jp.elvera.framework.IPropertyChangeObservable;

/**
 * A group of samples within a series. getParameterValue returns null when no sample has the
 * parameter, so callers must check for null or call hasParameterValue first.
 */
public interface ISampleGroup extends IIdentified, INamed, IPropertyChangeObservable,
						IDatasetElement, ISeriesElement
{
	/** property of samples contained in sample group */
	public static final String SAMPLES_PROPERTY = "samples";
	/**
	 * Returns whether the ParameterValue for the requested Parameter
	 * is in this SampleGroup.
	 *
	 * @param parameter The requested Parameter to be searched for.
	 * @return True if the ParameterValue for the requested Parameter
	 * 		is in this SampleGroup. False otherwise.
	 */
	public boolean hasParameterValue(IParameter parameter);
	/**
	 * @return all samples in this group.
	 */
	public ISample[] getSamples();
	/**
	 * Returns the ParameterValue of the requested parameter.
	 * Returns null if there are no samples with the requested parameter.
	 *
	 * @param parameter The requested parameter
	 * @return ParameterValue instance
	 */
	public IParameterValue getParameterValue(IParameter parameter);
}
