/*
 * Declares queries that each take one merge label and an array of platform labels. They return
 * either an Object[][] table or maps from string keys to sets of strings, and
 * updateMergeInformation returns a boolean.
 */
package jp.elvera.dao;

import java.util.Map;
import java.util.Set;

public interface MergePlatformDao {
	public void open();
	public void close();
	public Object[][] getPlatformInformation(String mergeLabel, String[] platformLabels);
	public Map<String, Set<String>> getMergeMeasurements(String mergeLabel, String[] platformLabels);
	public Map<String, Set<String>> getMergeSamples(String mergeLabel, String[] platformLabels);
	public boolean updateMergeInformation(String mergeLabel, String validLabel, boolean allMeasurements, boolean allSamples);
}
