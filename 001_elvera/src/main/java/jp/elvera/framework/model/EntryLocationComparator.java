package jp.elvera.framework.model;

import java.util.Comparator;

/**
 * Base of the comparators that order biological entries by one location.
 */
abstract class EntryLocationComparator implements Comparator<IBiologicalEntry> {

	@Override
	public int compare(IBiologicalEntry entry1, IBiologicalEntry entry2) {
		return compareLocations(entry1, entry2);
	}

	protected abstract int compareLocations(IBiologicalEntry entry1, IBiologicalEntry entry2);
}
