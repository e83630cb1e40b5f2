/*
 * Holds a model and, when this holder is finalized by the garbage collector, empties and drops the
 * model's correlation results, measurement scores, region entry scores and selection.
 */
package jp.elvera.plugins.findcorrelatedregions;

/**
 * Trigger for resource collection.
 */
class ModelReleaser {

    final FindCorrelatedRegionsModel model;

    /**
     * Constructs a new instance.
     * 
     * @param model
     */
    ModelReleaser( FindCorrelatedRegionsModel model ) {
        this.model = model;
    }

    @Override
    protected void finalize() {
        // Each collection is cleared before its field is nulled, so any other reference to the
        // same collection also sees it empty.
        this.model.correlationResults.clear();
        this.model.correlationResults = null;
        this.model.measurementScores.clear();
        this.model.measurementScores = null;
        this.model.regionEntryScores.clear();
        this.model.regionEntryScores = null;
        this.model.selection.clear();
        this.model.selection = null;
    }
}
