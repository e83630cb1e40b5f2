package jp.elvera.basicplugins.allpairs;

import jp.elvera.framework.model.AbstractColorRange;

/**
 * Renders the number of DEGs of each pair of the DEG chart.
 */
class DegCellRenderer extends GroupPairCellRenderer {

	final DegChartPanel panel;

	DegCellRenderer(final DegChartPanel panel, final ComparePairsPlugin plugin) {
		this.panel = panel;
	}

	@Override
	AbstractColorRange getColorRange() {
		return panel.colorRange;
	}

	@Override
	String format(final float value) {
		return Integer.toString((int) value);
	}
}
