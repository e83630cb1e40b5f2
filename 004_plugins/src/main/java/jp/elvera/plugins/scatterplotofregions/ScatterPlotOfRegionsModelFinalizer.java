package jp.elvera.plugins.scatterplotofregions;

/**
 * Release resources used by the scatter plot of regions.
 */
class ScatterPlotOfRegionsModelFinalizer {
    final ScatterPlotOfRegionsModel model;

    /**
     * @param model target model
     */
    ScatterPlotOfRegionsModelFinalizer(ScatterPlotOfRegionsModel model) {
        this.model = model;
    }

    @Override
    protected void finalize() {
        ScatterPlotOfRegionsModel.LOGGER.finest(model + " is going to be finalized.");
        // This runs only when the garbage collector finalizes this object, on the finalizer
        // thread.
        model.points.clear();
    }
}
