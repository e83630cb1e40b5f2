package jp.elvera.basicplugins.clustering;

/**
 * The two closest clusters found in one clustering step: row and column of the lower-triangle
 * distance matrix, and their distance.
 */
class ClusterPair {

	final int row;
	final int col;
	final float distance;

	ClusterPair(int row, int col, float distance) {
		this.row = row;
		this.col = col;
		this.distance = distance;
	}
}
