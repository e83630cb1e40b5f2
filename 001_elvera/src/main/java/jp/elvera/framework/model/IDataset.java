/*
 * Dataset held in a series: its parameters, samples and named sample groups, with a way to split
 * the groups by parameter into a two-dimensional array.
 */
package jp.elvera.framework.model;

public interface IDataset extends IModel, ISeriesElement {
	
	public static final String PARAMETERS_PROPERTY = "parameters";
	public static final String SAMPLE_GROUPS_PROPERTY = "sampleGroups";
	public static final String SAMPLES_PROPERTY = "samples";
	
	public IParameter[] getParameters();
	
	public ISampleGroup getSampleGroup(String name);
	public ISampleGroup [] getSampleGroups();
	public ISample[] getSamples();
	
	public ISampleGroup[][] splitSampleGroupsByParameters();
}
