/*
 * Supplies the location step of EntryLocationComparator, ordering entries by ascending end
 * coordinate.
 */
package jp.elvera.framework.model;

public class EntryEndComparator extends EntryLocationComparator {

	protected int compareLocations(IBiologicalEntry entry1, IBiologicalEntry entry2) {
		return Integer.valueOf(entry1.getEnd()).compareTo(Integer.valueOf(entry2.getEnd()));
	}

}
