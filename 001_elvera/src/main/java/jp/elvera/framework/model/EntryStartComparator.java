/*
 * Supplies the location step of EntryLocationComparator, ordering entries by ascending start
 * coordinate.
 */
package jp.elvera.framework.model;

public class EntryStartComparator extends EntryLocationComparator {

	protected int compareLocations(IBiologicalEntry entry1, IBiologicalEntry entry2) {
		return Integer.valueOf(entry1.getStart()).compareTo(Integer.valueOf(entry2.getStart()));
	}

}
