/*
 * Bridges filter edits to the analysis window, asking it to rebuild its table filters whenever any
 * FilterPanel reports a change.
 */
package jp.elvera.plugins.enrichment;

final class FilterRefreshListener implements FilterListener {

	final EnrichmentAnalysis analysis;

	FilterRefreshListener(EnrichmentAnalysis analysis) {
		this.analysis = analysis;
	}

	public void filterChanged() {
		analysis.updateFilters();
	}

}
