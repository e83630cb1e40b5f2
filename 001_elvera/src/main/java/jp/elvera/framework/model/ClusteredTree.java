/*
 * Holds two clustering trees, one over measurements and one over samples, along with the IDs of
 * the dataset and measurement list they belong to. The plain setters only store values; setSeries
 * alone fires a property change. writeExternal stores a version int, the ID, the name, the sample
 * flag, both IDs and then each tree, and readExternal reads them back in that same order. Each
 * tree is flattened into a node count followed by its nodes in breadth-first order. readTree
 * rebuilds the parent-child links from the child names each node carries and takes the first node
 * as the root.
 */
package jp.elvera.framework.model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ClusteredTree extends AbstractDatasetElement implements
		ISeriesElement, ITree {

	/**
	 * Written as the first int of the external form; readExternal reads it and discards it.
	 */
	private static int version = 1;
	/**
	 * measurementListに格納されている項目（クラスター分析したオブジェクト）の、 クラスター分析済み項目を表すツリー構造.
	 */
	SubioTreeNode measurementTreeNode;

	/**
	 * 遺伝子などの項目の各物質（プロトコル開始前や治療3時間後など）の関係を表す構造.
	 */
	SubioTreeNode sampleTreeNode;

	/**
	 * 対象のDataSetに含まれる判定の個所のMeasurement項目そのものを異なる(試験項目ごとの）クラスターとする場合はtrue.
	 */
	private boolean isSample;

	String dataSetID;

	String measurementListID;

	ISeries series;

	static final Logger logger = Logger.getLogger(ClusteredTree.class
			.getName());

	public ClusteredTree() {
		this(null, null, false, null, null, null, null);
	}

	/**
	 * Builds a tree with measurements only: the sample flag is false and the sample tree is null.
	 */
	public ClusteredTree(String id, String name,
			SubioTreeNode measurementTreeNode, String datasetID,
			String measurementListID) {
		this(id, name, false, measurementTreeNode, null, datasetID,
				measurementListID);

	}

	/** Validate.notXXXはしていない */
	public ClusteredTree(String id, String name, boolean isSample,
			SubioTreeNode measurementTreeNode, SubioTreeNode sampleTreeNode,
			String datasetID, String measurementListID) {
		setID(id);
		setName(name);
		this.isSample = isSample;
		this.measurementTreeNode = measurementTreeNode;
		this.sampleTreeNode = sampleTreeNode;
		this.dataSetID = datasetID;
		this.measurementListID = measurementListID;
	}

	/** Validate.notXXXはしていない */
	@Override
	public SubioTreeNode getMeasurementTreeNode() {
		return measurementTreeNode;
	}

	/** Validate.notXXXはしていない */
	public void setMeasurementTreeNode(SubioTreeNode measurementTreeNode) {
		this.measurementTreeNode = measurementTreeNode;
	}

	@Override
	public SubioTreeNode getSampleTreeNode() {
		return sampleTreeNode;
	}

	public void setSampleTreeNode(SubioTreeNode sampleTreeNode) {
		this.sampleTreeNode = sampleTreeNode;
	}

	@Override
	public boolean isSample() {
		return isSample;
	}

	/** Validate.notXXXはしていない */
	public void setSample(boolean isSample) {
		this.isSample = isSample;
	}

	@Override
	public String getDatasetID() {
		return dataSetID;
	}

	/** Validate.notXXXはしていない */
	public void setDatasetID(String datasetID) {
		this.dataSetID = datasetID;
	}

	@Override
	public String getMeasurementListID() {
		return measurementListID;
	}

	/** Validate.notXXXはしていない */
	public void setMeasurementListID(String measurementListID) {
		this.measurementListID = measurementListID;
	}

	@Override
	public ISeries getSeries() {
		return series;
	}

	public void setSeries(ISeries series) {
		ISeries oldSeries = this.series;
		this.series = series;
		// This is the only setter here that notifies listeners; oldSeries is captured first so the
		// event carries both the old and the new value.
		firePropertyChange("series", oldSeries, series);
	}

	@Override
	public boolean equals(Object other) {
		boolean isEquals = false;
		// Accepts any ITree, not only ClusteredTree, and compares the ID plus both tree roots;
		// hashCode uses the ID alone, which stays consistent because equal trees have equal IDs.
		if (other != null && ITree.class.isAssignableFrom(other.getClass())) {
			ITree obj = (ITree) other;
			isEquals = new EqualsBuilder().append(getID(), obj.getID())
					.append(getMeasurementTreeNode(), obj.getMeasurementTreeNode())
					.append(getSampleTreeNode(), obj.getSampleTreeNode()).isEquals();
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(getID()).toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("ID", getID())
		.append("measurementListID",measurementListID)
		.append("datasetID",dataSetID)
		.toString();
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		// The version int is read and discarded, so no format check happens on read.
		input.readInt();
		// The field order must match writeExternal exactly; any change to one side must be
		// mirrored on the other.
		this.setID(input.readUTF());
		this.setName(input.readUTF());
		this.setSample(input.readBoolean());
		this.setDatasetID(input.readUTF());
		this.setMeasurementListID(input.readUTF());

		SubioTreeNode node;

		/** 以下serializationの処理 measurementTreeNode */
		node = readTree(input);
		measurementTreeNode = node;

		/** 以下serializationの処理 sampleTreeNode */
		node = readTree(input);
		sampleTreeNode = node;

	}
	
	private SubioTreeNode readTree(ObjectInput input) throws IOException,
	ClassNotFoundException {
		SubioTreeNode node;
		Map<String, SubioTreeNode> map = new HashMap<String, SubioTreeNode>();
		List<SubioTreeNode> aryList = new ArrayList<SubioTreeNode>();
		List<String> children;
		int serialNodeCount;

		// A count of zero means the tree was null when written, so null is returned.
		serialNodeCount = input.readInt();
		if (serialNodeCount > 0) {
			for (int i = 0; i < serialNodeCount; i++) {
				node = (SubioTreeNode) input.readObject();
				// Nodes are indexed by name, so names must be unique within one tree; a later node
				// with the same name replaces the earlier one in the lookup.
				map.put(node.getName(), node);
				aryList.add(node);
			}
			// Example: a root R with children A and B arrives as R, A, B; R's child names [A, B]
			// lead to R.add(A) and R.add(B), and R is returned.
			for (SubioTreeNode roop : aryList) {
				children = roop.getSerlializeChildNameList();
				for (String childName : children) {
					roop.add(map.get(childName));
				}
			}
			// 幅優先順の先頭がルート
			return aryList.get(0);
		} else {
			return null;
		}
		
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeInt(version);
		// writeUTF does not accept null, so the ID, the name and both IDs must be set before
		// writing.
		output.writeUTF(this.getID());
		output.writeUTF(this.getName());
		output.writeBoolean(this.isSample());
		output.writeUTF(this.getDatasetID());
		output.writeUTF(this.getMeasurementListID());

		writeTree(output, measurementTreeNode);
		writeTree(output, sampleTreeNode);

	}
	
	private void writeTree(ObjectOutput output, SubioTreeNode node) throws IOException {
		// ツリーがない場合は件数0を書き込み、読み込み時にnullとなる
		if (node == null) {
			output.writeInt(0);
			return;
		}
		int serialNodeCount = 0;
		// Two passes are made: the first counts the nodes so the count can precede them, and the
		// second writes them in the same breadth-first order, which puts the root first as
		// readTree expects.
		for (Enumeration e = node.breadthFirstEnumeration(); e
				.hasMoreElements();) {
			e.nextElement();
			serialNodeCount++;
		}
		output.writeInt(serialNodeCount);
		for (Enumeration e = node.breadthFirstEnumeration(); e
				.hasMoreElements();) {
			output.writeObject(e.nextElement());
		}
	}

	private final transient Object helper = new ClusteredTreeHelper(this);

}
