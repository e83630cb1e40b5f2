package jp.elvera.plugins.scatterplotofregions;

/**
 * Finalizer to release resources used by the scatter plot of regions parameter.
 */
class ScatterPlotOfRegionsParameterFinalizer {
    final ScatterPlotOfRegionsParameter parameter;

    /**
     * @param parameter the parameter to finalize
     */
    ScatterPlotOfRegionsParameterFinalizer(ScatterPlotOfRegionsParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    protected void finalize() {
        ScatterPlotOfRegionsParameter.logger.finest(parameter + " is going to be finalized.");
        // Dropping the region references lets them be collected even if the parameter object is
        // still reachable.
        parameter.region1 = null;
        parameter.region2 = null;
    }
}
