package jp.elvera.plugins.regionscorefilter;

import java.util.Set;

/**
 * Supplies the entries that passed the filter to PreviewSelectionAction.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class KeepAction extends PreviewSelectionAction {

	KeepAction(RegionScoreFilter app) {
		super(app);
	}

	@Override
	Set getEntries() {
		return filter.filterer.getPassedEntries();
	}

}
