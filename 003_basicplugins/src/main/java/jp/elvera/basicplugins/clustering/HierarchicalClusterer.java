package jp.elvera.basicplugins.clustering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.basicplugins.anova.ProgressWorker;
import jp.elvera.framework.math.Euclidean;
import jp.elvera.framework.math.PearsonCorrelation;
import jp.elvera.framework.math.SpearmanCorrelation;
import jp.elvera.framework.math.StandardCorrelation;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.SubioTreeNode;

/**
 * Average-linkage agglomerative clustering of the rows (genes). When inverted is set, the columns
 * (arrays) are clustered too. Produces a ClusteredTree and a reordered SampleDataSet.
 */
public class HierarchicalClusterer extends AbstractClustering {

	private final ExpressionMatrix input;// input data

	/**
	 * Each active slot holds a leaf index (0 or more) or an internal node ID (-1, -2, ...).
	 */
	private int[] clusterIds;// cluster ID

	/**
	 * Indexed by -id - 1, so node -1 uses heights[0].
	 */
	private float[] heights; // height

	private int[] geneOrder; // order of output rows

	private int[] arrayOrder; // order of output columns

	private int[] clusterSizes; // size of cluster

	/**
	 * Merges are kept in creation order, so every child merge comes before its parent.
	 */
	private final List merges; // list of cluster merge

	private final ProgressWorker progressMonitor; // monitor object

	private int totalSteps; // total number of steps

	/**
	 * Not reset between the gene and array passes, so progress accumulates across both passes
	 * against totalSteps.
	 */
	private int mergeCount = 0; // number of times merged so far

	@SuppressWarnings("unused")
	private final boolean unusedFlag = false;

	private final DistanceType distanceMethod; // distance measure method

	private ClusteredTree tree; // The generated tree

	private SampleDataSet result; // The generated dataset

	private static final Logger logger = Logger.getLogger(HierarchicalClusterer.class
			.getName());

	/**
	 * For test class only
	 *
	 * @param args
	 */
	public static void main(String[] args) {

		// Read test data
		ExpressionMatrix matrix = new ExpressionMatrix();
		String cvsFile = "C:\\temp\\sample3.txt";

		MatrixReader matrixReader = new MatrixReader();

		try {
			matrixReader.load(cvsFile);

			matrix.setGeneNames(matrixReader.getRowNames());

			float[][] arraySampleData = matrixReader.getValues();
			logger.fine("arraySampleData.length=" + arraySampleData.length);
			logger.fine("arraySampleData[0].length=" + arraySampleData[0].length);

			matrix.setData(arraySampleData);

			matrix.setSampleNames(matrixReader.getColumnNames());

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Calculate
		HierarchicalClusterer clusterer = new HierarchicalClusterer(matrix,
				DistanceType.DISTANCE_SPEARMAN_CORRELATION, true, null);

		ClusteredTree tree = clusterer.buildTree();

		// Verify
		logTree(tree.getMeasurementTreeNode());
		logTree(tree.getSampleTreeNode());

		// Result using SampleDataSet
		SampleDataSet ds = clusterer.getResult();
		String[] measurementID = ds.getMeasurementIds();
		String[] gene = ds.getGeneNames();
		for (int i = 0; i < ds.getMeasurementIds().length; i++) {
			logger.fine("measurementID[" + i + "]=" + measurementID[i] + " gene["
					+ i + "]=" + gene[i]);
		}

		// Samples
		String[] sampleName = ds.getSampleNames();
		String[] array = ds.getArrayIds();

		for (int i = 0; i < sampleName.length; i++) {
			logger.fine("sampleName[" + i + "]=" + sampleName[i] + " array[" + i
					+ "]=" + array[i]);
		}

	}

	/**
	 * For test class only
	 */
	private static void logTree(SubioTreeNode root) {
		Enumeration nodes = root.breadthFirstEnumeration();

		List sortedNodes = new ArrayList();

		while (true) {
			if (!nodes.hasMoreElements()) {
				break;
			}
			SubioTreeNode node = (SubioTreeNode) nodes.nextElement();
			if (!node.isLeaf()) {
				sortedNodes.add(node);
			}
		}

		Collections.sort(sortedNodes, new CorrelationDescendingComparator());

		for (Object sortedNode : sortedNodes) {
			SubioTreeNode node = (SubioTreeNode) sortedNode;

			String left = ((SubioTreeNode) node.getChildAt(0)).getName();
			String right = ((SubioTreeNode) node.getChildAt(1)).getName();
			String correlation = String.valueOf(node.getCorrelation());

			String line = node.getName() + ",";
			line += left + ",";
			line += right + ",";
			line += correlation;

			logger.fine(line);
		}

	}

	/**
	 * コンストラクタ
	 *
	 * @param input
	 * @param distanceMethod
	 * @param inverted
	 * @param progressMonitor
	 */
	public HierarchicalClusterer(ExpressionMatrix input,
							   DistanceType distanceMethod, boolean inverted,
							   ProgressWorker progressMonitor) {

		this.input = input;
		this.merges = new ArrayList();// list of cluster merge
		this.distanceMethod = distanceMethod;

		// Define an algorithm according to the method.
		switch (distanceMethod) {
			case DISTANCE_STANDARD_CORRELATION:
				distanceMeasure = new StandardCorrelation();
				break;
			case DISTANCE_PEARSON_CORRELATION:
				distanceMeasure = new PearsonCorrelation();
				break;
			case DISTANCE_EUCLIDEAN:
				distanceMeasure = new Euclidean();
				break;
			case DISTANCE_SPEARMAN_CORRELATION:
				distanceMeasure = new SpearmanCorrelation();
				break;
			default:
				distanceMeasure = new StandardCorrelation();
				break;
		}

		this.inverted = inverted;
		this.progressMonitor = progressMonitor;
	}

	@Override
	public ClusteredTree buildTree() {

		// Calculate the total number of merges
		if (inverted) {
			// Example: 100 genes and 8 samples give 99 + 7 = 106 merges.
			this.totalSteps = (this.input.getGeneNames().length - 1)
					+ (this.input.getSampleNames().length - 1);
		} else {
			this.totalSteps = this.input.getGeneNames().length - 1;
		}

		// Calculate the gene tree in any case
		this.tree = new ClusteredTree();
		SubioTreeNode topNode = buildGeneTree();// calculate
		tree.setMeasurementTreeNode(topNode);

		// Array dendrogram
		if (inverted) {
			SubioTreeNode sampleTopNode = buildArrayTree();// calculate
			tree.setSampleTreeNode(sampleTopNode);
			tree.setSample(true);
		} else {
			// An identity order keeps the input column order in the result.
			this.arrayOrder = new int[this.input.getSampleNames().length];
			for (int i = 0; i < this.arrayOrder.length; i++) {
				this.arrayOrder[i] = i;
			}
		}

		// Generated dataset
		this.result = buildResult();

		return this.tree;
	}

	private SubioTreeNode buildGeneTree() {

		this.merges.clear();// list of cluster merge

		float[][] arraySampleData = input.getData();

		// Generate the distance matrix as a lower triangle,
		// since it is symmetric.

		float[][] dmat = new float[arraySampleData.length][];

		for (int i = 0; i < arraySampleData.length; i++) {
			// Row i holds distances to rows 0..i-1; row 0 is empty and row 3 has length 3.
			dmat[i] = new float[i];// Reduce the size by the diagonal component
		}

		// Fill in the distance matrix
		// Correlation coefficient distance or Euclidean distance
		for (int i = 0; i < arraySampleData.length; i++) {

			for (int j = 0; j < i; j++) {
				// Smaller means closer. A similarity of 0.8 gives 0.2.
				dmat[i][j] = 1.0F - distanceMeasure.calc(
						arraySampleData[i], arraySampleData[j]);

			}

		}// O(N^2)

		// Clustering

		logger.fine("start clustering");
		agglomerate(dmat);
		logger.fine("end clustering");

		boolean isKeyGene = true;

		return buildDendrogram(isKeyGene);

	}

	private SubioTreeNode buildArrayTree() {

		this.merges.clear();// リストの初期化

		float[][] arraySampleData = input.getData();

		// Generate the distance matrix of the transposed data as a
		// lower triangle, since it is symmetric.

		float[][] dmat = new float[arraySampleData[0].length][];

		// Rows of transposed are samples. At least one gene row is required.
		float[][] transposed = new float[arraySampleData[0].length][arraySampleData.length];

		for (int i = 0; i < arraySampleData[0].length; i++) {
			for (int j = 0; j < arraySampleData.length; j++) {
				transposed[i][j] = arraySampleData[j][i];
			}
		}

		for (int i = 0; i < transposed.length; i++) {
			dmat[i] = new float[i];// diagonal elements can be reduced

			for (int j = 0; j < i; j++) {

				dmat[i][j] = 1.0F - distanceMeasure.calc(
						transposed[i], transposed[j]);

			}

		}

		// 階層的クラスタリング

		agglomerate(dmat);

		boolean isKeyGene = false;

		// Reconstruct the tree
		return buildDendrogram(isKeyGene);

	}// Arrays Dendrogram

	/**
	 * The main loop of clustering
	 *
	 * @param distances
	 */
	private void agglomerate(float[][] distances) {

		// Each pass merges the closest pair into one slot and moves the last active slot into the
		// freed one. This shrinks the active range by one, for n - 1 merges in all.
		int lastIndex = 0;

		this.clusterSizes = new int[distances.length];
		this.clusterIds = new int[distances.length];
		this.heights = new float[distances.length];

		for (int i = 0; i < distances.length; i++) {// initialization
			this.clusterSizes[i] = 1;// size of the cluster
			this.clusterIds[i] = i;// ID
		}

		// Internal IDs count down from -1. The k-th merge gets -k, which matches the NODEkX names
		// in buildDendrogram.
		int nodeID = -1;// node ID：internal node ID starts with -1

		for (lastIndex = distances.length - 1; lastIndex > 0; lastIndex--)
		// Number of times of merge to perform : the number of internal nodes
		{

			// Find the two closest clusters and combine them.
			ClusterPair pair = findClosestPair(distances, lastIndex + 1);

			int minI = pair.col;// the lower index, which keeps the merged cluster
			int minJ = pair.row;// the higher index, which is freed

			logger.fine("minI = " + minI + " minJ = " + minJ);

			// Save new cluster
			Merge newMerge = new Merge();
			newMerge.setDistance(pair.distance);

			// Left and right cluster IDs
			newMerge.setLeft(clusterIds[minI]);
			newMerge.setRight(clusterIds[minJ]);

			// Put the number of included elements in the cluster.
			newMerge.setLeftCount(clusterSizes[minI]);
			newMerge.setRightCount(clusterSizes[minJ]);

			// linkage

			merges.add(newMerge);

			for (int m = 0; m < minI; m++) {
				// Size-weighted average. With sizes 2 and 1 and distances 0.3 and 0.6: (0.6 + 0.6)
				// / 3 = 0.4.
				distances[minI][m] = (distances[minI][m] * clusterSizes[minI] + distances[minJ][m]
						* clusterSizes[minJ])
						/ (clusterSizes[minI] + clusterSizes[minJ]);
			}

			for (int m = minI + 1; m < minJ; m++) {
				distances[m][minI] = (distances[m][minI] * clusterSizes[minI] + distances[minJ][m]
						* clusterSizes[minJ])
						/ (clusterSizes[minI] + clusterSizes[minJ]);

			}

			for (int m = minJ + 1; m <= lastIndex; m++) {
				distances[m][minI] = (distances[m][minI] * clusterSizes[minI] + distances[m][minJ]
						* clusterSizes[minJ])
						/ (clusterSizes[minI] + clusterSizes[minJ]);

			}

			// node's height
			float leftHeight;
			if (clusterIds[minI] < 0) {
				leftHeight = heights[-clusterIds[minI] - 1];
			} else {
				leftHeight = clusterIds[minI];
			}

			float rightHeight;
			if (clusterIds[minJ] < 0) {
				rightHeight = heights[-clusterIds[minJ] - 1];
			} else {
				rightHeight = clusterIds[minJ];
			}

			// The new node's height is the size-weighted mean of its children's heights.
			heights[-nodeID - 1] = (clusterSizes[minI] * leftHeight + clusterSizes[minJ]
					* rightHeight)
					/ (clusterSizes[minI] + clusterSizes[minJ]);

			// clusterI is a new cluster
			clusterSizes[minI] += clusterSizes[minJ];
			clusterIds[minI] = nodeID;
			nodeID--;

			// clusterJ is eliminated here.

			for (int m = 0; m < minJ; m++) {
				// The last active slot is copied into the merged-away slot, so active clusters
				// stay contiguous.
				distances[minJ][m] = distances[lastIndex][m];
			}

			for (int m = minJ + 1; m < lastIndex; m++) {
				distances[m][minJ] = distances[lastIndex][m];
			}

			clusterSizes[minJ] = clusterSizes[lastIndex];
			clusterIds[minJ] = clusterIds[lastIndex];

			// 処理状況の更新
			this.mergeCount++;

			if (this.progressMonitor != null) {
				// 進捗更新
				this.progressMonitor.reportProgress((this.mergeCount * 100)
						/ this.totalSteps);

				// On cancel this returns with fewer merges than usual; later steps run on that
				// partial list.
				if (this.progressMonitor.isCancelled()) {

					return;

				}

			} // if

		}// for lastIndex

		return;

	}// agglomerate

	/**
	 * 最低距離の距離とインデックスを返す。
	 *
	 * @param d
	 *            距離値
	 * @param lastIndex
	 *            the number of rows/columns
	 *
	 * @return 距離とインデックス
	 */
	private ClusterPair findClosestPair(float[][] d, int lastIndex) {

		// 2つのクラスターの位置を保持
		float min = Float.MAX_VALUE;
		// These defaults are returned if no entry is below Float.MAX_VALUE, for example when every
		// entry is NaN.
		int minI = 1;
		int minJ = 0;

		// The strict less-than keeps the first of equal minima.
		for (int i = 1; i < lastIndex; i++) {

			for (int j = 0; j < i; j++) {
				// 最小の距離を見つける
				if (d[i][j] < min) {
					min = d[i][j];
					minI = i;
					minJ = j;
				}

			}
		}

		return new ClusterPair(minI, minJ, min);

	}

	/**
	 * Cluster tree reconstruction method
	 *
	 * @param isKeyGene :gene tree or sample tree
	 */
	private SubioTreeNode buildDendrogram(boolean isKeyGene) {

		String keyNodePrefix = "NODE";
		String row = "GENE";
		String column = "ARRAY";
		SubioTreeNode leftNode;
		SubioTreeNode rightNode;

		float leftOrder;
		float rightOrder;
		SubioTreeNode newNode = null;

		String idText;

		// Uses clusterSizes, heights and merges from the latest agglomerate, so it must follow
		// that call directly.
		int[] order = computeLeafOrder();

		String[] measurementName = null;

		if (isKeyGene) {
			idText = row;
			measurementName = input.getGeneNames();// gene names
			this.geneOrder = order;

		} else {
			idText = column;
			measurementName = input.getSampleNames();// sample names
			this.arrayOrder = order;
		}

		// Inverts the permutation: order {2,0,1} becomes {1,2,0}, giving each source index its
		// display position.
		int[] sourceRows = new int[order.length];

		for (int i = 0, j = order.length; i < j; i++) {
			sourceRows[order[i]] = i;
		}

		order = sourceRows;

		float range = 0;

		// In the case of the distance measure = Euclidean distance, normalize
		// the branch length.
		if (this.distanceMethod == DistanceType.DISTANCE_EUCLIDEAN) {

			// For Euclidean, branch lengths are scaled so the largest merge distance becomes 1.
			// With a maximum of 4, a distance of 2 becomes 0.5. No scaling happens when the
			// maximum is not above 0.
			for (Iterator iterator = merges.iterator(); iterator.hasNext();) {
				Merge merge = (Merge) iterator.next();

				if (range < merge.getDistance()) {
					range = merge.getDistance();
				}
			}

			for (Iterator iterator = merges.iterator(); iterator.hasNext();) {
				Merge merge = (Merge) iterator.next();
				if (range > 0.0) {
					merge.setDistance(merge.getDistance() / range);
				}
			}

		}// if

		// Nodes to link leaf nodes and internal nodes

		Map nodeHash = new HashMap();

		newNode = null;

		int nodeIndex = 0;

		for (Iterator iterator = merges.iterator(); iterator.hasNext();) {

			Merge merge = (Merge) iterator.next();

			nodeIndex++;
			float correlation = 1.0F - merge.getDistance();

			// The k-th merge is named NODEkX, so a child with ID -k is found under the name built
			// from it.
			String nodeID = keyNodePrefix + nodeIndex + "X";

			newNode = new SubioTreeNode(nodeID, correlation, 0);
			nodeHash.put(nodeID, newNode);

			// Left child
			if (merge.getLeft() >= 0) {
				leftNode = new SubioTreeNode(measurementName[merge.getLeft()]);
				leftNode.setOrder(order[merge.getLeft()]);

			} else {
				nodeID = keyNodePrefix + (-merge.getLeft()) + "X";
				leftNode = (SubioTreeNode) nodeHash.get(nodeID);

				// If the name is absent, a new detached node stands in for the child.
				if (leftNode == null) {
					leftNode = new SubioTreeNode(nodeID);
				}

			}

			// Right child
			if (merge.getRight() >= 0) {
				rightNode = new SubioTreeNode(measurementName[merge.getRight()]);
				rightNode.setOrder(order[merge.getRight()]);

			} else {
				nodeID = keyNodePrefix + (-merge.getRight()) + "X";
				rightNode = (SubioTreeNode) nodeHash.get(nodeID);

				if (rightNode == null) {
					rightNode = new SubioTreeNode(nodeID);
				}

			}

			// Relationship between parent and child

			leftOrder = leftNode.getOrder();
			rightOrder = rightNode.getOrder();

			// The child with the smaller order goes first; on a tie the right child goes first.
			// The parent then takes the mean of the two orders.
			if (leftOrder < rightOrder) {
				newNode.add(leftNode);
				newNode.add(rightNode);

			} else {
				newNode.add(rightNode);
				newNode.add(leftNode);

			}

			// Save the intermediate average order of the compressed tree
			newNode.setOrder((leftOrder + rightOrder) / 2.0f);

		}

		// The last merge is the root. With no merges, for a single row, this is null.
		return newNode;

	}

	/**
	 * @return order
	 */
	private int[] computeLeafOrder() {

		// lefts[k] counts the leaves placed to the left of leaf k. Sorting those counts gives the
		// final leaf order.
		int[] lefts = new int[this.clusterSizes.length];
		int[] nextCluster = new int[this.clusterSizes.length];
		int[] order = new int[this.clusterSizes.length];

		for (int j = 0; j < this.clusterSizes.length; j++) {// initialization
			nextCluster[j] = j;// Cluster ID
			order[j] = j;// Order
		}

		int mergeIndex = 0;

		for (Iterator iterator = this.merges.iterator(); iterator.hasNext();) {

			Merge merge = (Merge) iterator.next();

			int minI = merge.getLeft();
			int minJ = merge.getRight();

			// Left and right nodes
			float leftOrder = 0;

			if (minI < 0) {
				leftOrder = this.heights[-minI - 1];
			} else {
				leftOrder = order[minI];
			}

			float rightOrder = 0;

			if (minJ < 0) {
				rightOrder = this.heights[-minJ - 1];
			} else {
				rightOrder = order[minJ];
			}

			int leftCn = merge.getLeftCount();
			int rightCn = merge.getRightCount();

			int toAdd;

			if (leftOrder < rightOrder) {
				toAdd = leftCn;

			} else {
				toAdd = rightCn;

			}

			for (int k = 0; k < this.clusterSizes.length; k++) {
				int cl = nextCluster[k];

				if (cl == minI && leftOrder >= rightOrder) {
					lefts[k] += toAdd;
				}

				if (cl == minJ && leftOrder < rightOrder) {
					lefts[k] += toAdd;
				}

				if (cl == minI || cl == minJ) {
					// After the merge these leaves belong to the new internal ID -(mergeIndex +
					// 1).
					nextCluster[k] = -mergeIndex - 1;
				}

			}

			mergeIndex++;

		}// for

		int[] sourceLefts = (lefts.clone());

		Arrays.sort(sourceLefts);

		for (int j = 0; j < lefts.length; j++) {
			for (int i = 0; i < lefts.length; i++) {

				if (sourceLefts[j] == lefts[i]) {
					order[j] = i;
					// Counts are never negative, so -1 marks a leaf as taken. Equal counts then
					// map to distinct leaves, lowest index first.
					lefts[i] = -1;
					break;

				}

			}
		}// for i

		return order;

	}

	/**
	 * Convert to SampleDataSet after clustering
	 *
	 * @return SampleDataSet after clustering
	 */
	private SampleDataSet buildResult() {
		float[][] arraySampleData = this.input.getData();
		String[] measurementName = this.input.getGeneNames();
		String[] sampleName = this.input.getSampleNames();

		// Requires at least one row.
		float[][] rowSampleData =
				new float[arraySampleData.length][arraySampleData[0].length];

		String[] gene = new String[arraySampleData.length];
		String[] sample = new String[arraySampleData[0].length];

		String[] measurementIDs = new String[arraySampleData.length];
		String[] arrayIDs = new String[arraySampleData[0].length];

		for (int i = 0; i < arraySampleData.length; i++) {
			for (int j = 0; j < arraySampleData[0].length; j++) {
				// Row i of the result is input row geneOrder[i], and column j is input column
				// arrayOrder[j].
				rowSampleData[i][j] =
						arraySampleData[this.geneOrder[i]][this.arrayOrder[j]];
			}
			gene[i] = measurementName[this.geneOrder[i]];

			measurementIDs[i] = "GENE" + this.geneOrder[i] + "X";
		}

		for (int i = 0; i < arraySampleData[0].length; i++) {

			sample[i] = sampleName[this.arrayOrder[i]];
			arrayIDs[i] = "ARRY" + this.arrayOrder[i] + "X";

		}

		SampleDataSet ma =
				new SampleDataSet(rowSampleData, gene, sample, measurementIDs,
						arrayIDs);

		return ma;
	}

	/**
	 * Get results after clustering
	 *
	 * @return SampleDataSet after clustering
	 */
	public SampleDataSet getResult() {
		return this.result;
	}

}
