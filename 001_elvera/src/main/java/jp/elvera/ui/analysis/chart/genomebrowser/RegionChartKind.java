/*
 * Chart kinds offered in the editor's combo box; toString returns the display label shown there.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

/**
 * 領域のチャートの種類です。
 */
enum RegionChartKind {
	BLOCK("Block"), //$NON-NLS-1$
	BAR("Bar Graph"); //$NON-NLS-1$

	/** ラベル */
	private final String label;

	private RegionChartKind(final String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}
}
