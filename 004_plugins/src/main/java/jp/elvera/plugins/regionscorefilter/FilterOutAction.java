/*
 * Supplies the filter's failed entries to the inherited SaveRegionAction behaviour, with the label
 * "Filter Out".
 */
package jp.elvera.plugins.regionscorefilter;

import java.util.Set;

@SuppressWarnings({ "rawtypes", "unchecked" })
class FilterOutAction extends SaveRegionAction {

	FilterOutAction(RegionScoreFilter app) {
		super(app, "Filter Out");
	}

	@Override
	Set getEntries() {
		return filter.filterer.getFailedEntries();
	}

}
