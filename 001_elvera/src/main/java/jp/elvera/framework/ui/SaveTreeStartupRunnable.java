package jp.elvera.framework.ui;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.ISeries;

/**
 * Shows a SaveTreeWindow for the selected tree of the selected series (its main method); without
 * a started platform, a series or a tree there is nothing to save.
 */
final class SaveTreeStartupRunnable implements Runnable {

	@Override
	public void run() {
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeries series = platform.getSeriesManager() == null ? null : platform.getSeriesManager()
				.getSelectedElement();
		if (series == null || !(series.getSelectedTree() instanceof ClusteredTree)) {
			SaveTreeWindow.LOGGER.info("No tree to save.");
			return;
		}
		ClusteredTree tree = (ClusteredTree) series.getSelectedTree();
		new SaveTreeWindow(platform.getMainFrame(), series, tree, series.getSelectedMeasurementList()).showWindow();
	}
}
