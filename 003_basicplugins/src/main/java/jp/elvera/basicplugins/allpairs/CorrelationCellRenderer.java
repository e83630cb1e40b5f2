package jp.elvera.basicplugins.allpairs;

import jp.elvera.framework.model.AbstractColorRange;

/**
 * Renders the correlation of the group means of each pair of the correlation chart.
 */
class CorrelationCellRenderer extends GroupPairCellRenderer {

	final CorrelationChartPanel panel;

	CorrelationCellRenderer(final CorrelationChartPanel panel, final ComparePairsPlugin plugin) {
		this.panel = panel;
	}

	@Override
	AbstractColorRange getColorRange() {
		return panel.colorRange;
	}

	@Override
	String format(final float value) {
		return String.format("%.3f", value);
	}
}
