package jp.elvera.plugins.scatterplotofregions;

import jp.elvera.framework.model.SignalAxisModel;

import org.apache.commons.lang.math.FloatRange;

/**
 * Handle axes in the regions scatter graph.
 */
class ScatterPlotOfRegionsAxisHandler {
    /** GUI */
    final ScatterPlotOfRegionsGraphPanel graphPanel;

    /** horizontal axis */
    private SignalAxisModel xAxis;

    /** vertical axis */
    private SignalAxisModel yAxis;

    /**
     * Build a new handler instance.
     * @param graphPanel the parent panel
     * @param horizontalAxisModel the horizontal axis model
     * @param verticalAxisModel the vertical axis model
     */
    public ScatterPlotOfRegionsAxisHandler(ScatterPlotOfRegionsGraphPanel graphPanel,
            SignalAxisModel horizontalAxisModel, SignalAxisModel verticalAxisModel) {
        this.graphPanel = graphPanel;
        xAxis = horizontalAxisModel;
        yAxis = verticalAxisModel;
    }

    /**
     * Set minimum and maximum of the axis.
     * @param axisModel target axis
     * @param newMinMax range
     * @param zeroValue zero value for log scale
     */
    public void setAxisRange(SignalAxisModel axisModel, FloatRange newMinMax, float zeroValue) {
        ScatterPlotOfRegionsGraphPanel.LOGGER.finer("in");

        // On a log axis the requested minimum is ignored and zeroValue becomes the minimum. A
        // range of 0..1000 with zeroValue 0.1 becomes 0.1..1000.
        if (axisModel.isLog()) {
            axisModel.setMinMax(new FloatRange(zeroValue, newMinMax.getMaximumFloat()));
        } else {
            axisModel.setMinMax(newMinMax);
        }
        ScatterPlotOfRegionsGraphPanel.LOGGER.fine("exit successfully");
    }

    /**
     * @return the xAxis
     */
    public SignalAxisModel getXAxis() {
        return xAxis;
    }

    /**
     * @param xAxis the xAxis to set
     */
    public void setXAxis(SignalAxisModel xAxis) {
        // This only replaces the reference; the graph panel is not notified.
        this.xAxis = xAxis;
    }

    /**
     * @return the YAxis
     */
    public SignalAxisModel getYAxis() {
        return yAxis;
    }

    /**
     * @param yAxis the yAxis to set
     */
    public void setYAxis(SignalAxisModel yAxis) {
        // This only replaces the reference; the graph panel is not notified.
        this.yAxis = yAxis;
    }

    /**
     * Reset titles.
     */
    public void resetAxes() {
        // Titles and subtitles become null, and the pixel points are dropped. The bitmap cache is
        // not invalidated here.
        ScatterPlotOfRegionsGraphPanel.LOGGER.finer("in");

        // resets axes
        xAxis.setTitle(null);
        xAxis.setSubTitle(null);
        yAxis.setTitle(null);
        yAxis.setSubTitle(null);

        // removes all points
        graphPanel.pointsByEntry.clear();
    }
}
