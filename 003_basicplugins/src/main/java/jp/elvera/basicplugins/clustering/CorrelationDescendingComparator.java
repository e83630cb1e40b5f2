/*
 * Sorts SubioTreeNode objects by correlation, highest first, by negating Float's ascending
 * comparison.
 */
package jp.elvera.basicplugins.clustering;

import java.util.Comparator;

import jp.elvera.framework.model.SubioTreeNode;

class CorrelationDescendingComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {

		SubioTreeNode node1 = (SubioTreeNode) o1;
		SubioTreeNode node2 = (SubioTreeNode) o2;

		return -Float.valueOf(node1.getCorrelation()).compareTo(
				node2.getCorrelation());
	}
}
