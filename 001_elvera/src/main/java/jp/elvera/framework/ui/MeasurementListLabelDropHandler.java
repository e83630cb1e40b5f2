/*
 * A TreeNodeDropHandler for SeriesItemTreeNode values. It accepts only measurement-list nodes,
 * resolves a node through its ID in the series selected at the time of the drop, and hands the
 * list it finds to the label.
 */
package jp.elvera.framework.ui;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * Takes the drop of one measurement list from a tree onto a MeasurementListDropLabel.
 */
final class MeasurementListLabelDropHandler extends TreeNodeDropHandler<SeriesItemTreeNode, IMeasurementList> {

	private static final long serialVersionUID = 1L;

	private final MeasurementListDropLabel label;

	MeasurementListLabelDropHandler(MeasurementListDropLabel label) {
		super(SeriesItemTreeNode.class, MeasurementListDropLabel.LOGGER);
		this.label = label;
	}

	@Override
	boolean accepts(SeriesItemTreeNode node) {
		return node.isKindOfMeasurementList();
	}

	@Override
	IMeasurementList find(SeriesItemTreeNode node) {
		// With no selected series this returns null without asking any series.
		ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
		return series == null ? null : series.getMeasurementList(node.getID());
	}

	@Override
	void drop(IMeasurementList item) {
		label.setMeasurementList(item);
	}
}
