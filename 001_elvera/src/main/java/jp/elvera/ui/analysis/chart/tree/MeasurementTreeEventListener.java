package jp.elvera.ui.analysis.chart.tree;

/**
 * Interface for the listener of {@link MeasurementTreeMoveModel}.
 */
interface MeasurementTreeEventListener {

    /**
     * Invoked when the move node is changed.
     *
     * @see MeasurementTreeMoveModel#setMoveNode(SubioTreeNode)
     *
     * @param e an event of the move node.
     */
    public void moveChanged(MeasurementTreeEvent e);

}
