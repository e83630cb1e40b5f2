/*
 * Narrows the generic tree-node drop to data set nodes: a node's ID is resolved in the series
 * currently selected in the platform, and the data set found is handed to the label.
 */
package jp.elvera.framework.ui;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * Takes the drop of one data set from a tree onto a DatasetDropLabel.
 */
final class DatasetLabelDropHandler extends TreeNodeDropHandler<SeriesItemTreeNode, IDataset> {

	private static final long serialVersionUID = 1L;

	private final DatasetDropLabel label;

	DatasetLabelDropHandler(DatasetDropLabel label) {
		super(SeriesItemTreeNode.class, DatasetDropLabel.LOGGER);
		this.label = label;
	}

	@Override
	boolean accepts(SeriesItemTreeNode node) {
		return node.getKind() == SeriesItemTreeNode.Kind.DATASET;
	}

	@Override
	IDataset find(SeriesItemTreeNode node) {
		ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
		// With no selected series the ID cannot be resolved, so null comes back.
		return series == null ? null : series.getDataset(node.getID());
	}

	@Override
	void drop(IDataset item) {
		label.setDataset(item);
	}
}
