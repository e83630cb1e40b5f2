/*
 * Holds a details model and, when the garbage collector finalizes this holder, empties and drops
 * that model's score collections and selected results, and drops its selection listener and
 * parameter.
 */
package jp.elvera.plugins.findcorrelatedregions;

class DetailsModelCleaner {

    final  FindCorrelatedRegionsDetailsModel model;

    DetailsModelCleaner(FindCorrelatedRegionsDetailsModel model){
        this.model = model;
    }

    @Override
    protected void finalize() {
        FindCorrelatedRegionsDetailsModel.logger.finest(model + " is going to be finalized.");

        // Each collection is cleared before its field is nulled, so any other holder of the same
        // collection object also sees it emptied.
        model.measurementScores.clear();
        model.measurementScores = null;
        model.regionEntryScores.clear();
        model.regionEntryScores = null;
        model.selectedCorrelationResults.clear();
        model.selectedCorrelationResults = null;
        model.selectionListener = null;
        model.parameter = null;

    }
}
