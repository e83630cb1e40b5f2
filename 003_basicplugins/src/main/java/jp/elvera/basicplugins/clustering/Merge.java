package jp.elvera.basicplugins.clustering;

/**
 * One merge of two clusters. A cluster ID of 0 or more is a leaf index, a negative one the k-th
 * merge as -k.
 */
class Merge {

	private int left;
	private int right;
	private int leftCount;
	private int rightCount;
	private float distance;

	int getLeft() {
		return left;
	}

	void setLeft(int left) {
		this.left = left;
	}

	int getRight() {
		return right;
	}

	void setRight(int right) {
		this.right = right;
	}

	/** Number of leaves in the left cluster. */
	int getLeftCount() {
		return leftCount;
	}

	void setLeftCount(int leftCount) {
		this.leftCount = leftCount;
	}

	/** Number of leaves in the right cluster. */
	int getRightCount() {
		return rightCount;
	}

	void setRightCount(int rightCount) {
		this.rightCount = rightCount;
	}

	float getDistance() {
		return distance;
	}

	void setDistance(float distance) {
		this.distance = distance;
	}
}
