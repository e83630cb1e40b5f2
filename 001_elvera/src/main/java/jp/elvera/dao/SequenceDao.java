/*
 * Declares ID generation: getNextID returns a String for a sequence, which is named either by the
 * nested enum or by any Object.
 */
package jp.elvera.dao;

public interface SequenceDao {
	public void open ();
	public void close ();

	/**
	 * This nested enum is implicitly static, and its 24 constants are the typed keys for
	 * getNextID. Reordering them changes their ordinal() values.
	 */
	public enum Sequence {
		PLATFORM,
		BIOLOGICAL_TABLE,
		SAMPLE,
		SERIES,
		FORMAT,
		DATASET,
		PROFILE,
		GUIDELINE,
		PLUGIN,
		COLUMN,
		COLUMN_HEADER_SET,
		LINK_TABLE,
		SCENARIO,
		SIGNAL,
		SCORE,
		PARAMETER,
		CATEGORY,
		SAMPLE_GROUP,
		MEASUREMENT_LIST,
		TREE,
		PROCESS,
		ORGANISM, REGION, PATHWAY,
	}

	/**
	 * For a Sequence argument or a bare null, overload resolution picks getNextID(Sequence),
	 * because it is the more specific form.
	 */
	public String getNextID(Object seq);
	public String getNextID(Sequence seq);
}
