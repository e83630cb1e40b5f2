/*
 * Two sample-group chart styles, each showing its display label through toString.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

enum SampleGroupChartKind {
	BAR("Bar Graph"),
	HEAT_MAP("Heat Map");

	private final String label;

	private SampleGroupChartKind(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
