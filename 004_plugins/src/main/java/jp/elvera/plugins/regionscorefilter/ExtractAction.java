/*
 * Save action labelled Extract that hands the filter's passed entries to the shared save-region
 * flow.
 */
package jp.elvera.plugins.regionscorefilter;

import java.util.Set;

class ExtractAction extends SaveRegionAction {

    ExtractAction(final RegionScoreFilter filter) {
        super(filter, "Extract");
    }


    @Override
    Set getEntries() {
        return this.filter.filterer.getPassedEntries();
    }

}
