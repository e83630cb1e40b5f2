/*
 * Declares two sample lookups over untyped Object arrays. One returns an Object[] and the other a
 * Map<Object, Object>.
 */
package jp.elvera.dao;

import java.util.Map;

public interface SamplePanelDao {
	public void open();
	public void close();
	public Object[] selectSamplesHavingSeries(final Object seriesLabel, final Object[] targetSamples);
	public Map<Object, Object> selectSamplesByName(final Object[] sampleNames, final Object[] targetSamples);
}
