/*
 * Declares reading an ISampleSignalMap for an ISeries, and mapping an array of sample ID strings
 * to sample names.
 */
package jp.elvera.dao;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;

public interface RawSampleDataDao {
	public void open();
	public void close();
	public ISampleSignalMap getSampleSignal(final ISeries currentSeries);	
	public String[] selectSampleName(final String[] targetSampleIDs);
}
