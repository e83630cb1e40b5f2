package jp.elvera.ui.analysis.chart.tree;

/**
 * Interface for the listener of {@link MeasurementTreeZoomModel}.
 */
interface MeasurementTreeZoomEventListener {
    
    /**
     * Invoked when the zoom node is changed.
     * 
     * @see MeasurementTreeZoomModel#setZoomNode(SubioTreeNode)
     * 
     * @param e an event of the zoom node.
     */
    public void zoomChanged(MeasurementTreeZoomEvent e);
    
}
