/*
 * Hands the filter's failed entries to the inherited PreviewSelectionAction behaviour.
 */
package jp.elvera.plugins.regionscorefilter;

import java.util.Set;

@SuppressWarnings({ "rawtypes", "unchecked" })
class RemoveAction extends PreviewSelectionAction {

	RemoveAction(RegionScoreFilter app) {
		super(app);
	}

	@Override
	Set getEntries() {
		return filter.filterer.getFailedEntries();
	}

}
