package jp.elvera.ui.analysis.chart.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.elvera.framework.model.SubioTreeNode;

/**
 * A model to manage a zoomed node of the measurement tree view.
 */
class MeasurementTreeZoomModel {

	// instance of this class
	private static final MeasurementTreeZoomModel model = new MeasurementTreeZoomModel();

	// zoom node
	private SubioTreeNode zoomNode;

	// listeners
	private final Set<MeasurementTreeZoomEventListener> listenerSet = new HashSet<MeasurementTreeZoomEventListener>();

	/**
	 * singleton
	 */
	private MeasurementTreeZoomModel() {}

	/**
	 * Get an instance of this class.
	 *
	 * @return the single instance of this model
	 */
	public static MeasurementTreeZoomModel getInstance() {
        // One eagerly created instance is shared by every caller.
        return model;
    }

	/**
	 * Get the zoom node.
	 *
	 * @return the zoom node
	 */
	public SubioTreeNode getZoomNode() {
		return zoomNode;
	}

	/**
	 * Set the zoom node.
	 *
	 * @param zoomNode an node to be zoomed
	 */
	public void setZoomNode(SubioTreeNode zoomNode) {
		this.zoomNode = zoomNode;
		// Listeners are called on every set, even when the node is unchanged or null.
		dispatchZoomEvent(new MeasurementTreeZoomEvent(this));
	}

	/**
	 * Add a listener
	 *
	 * @param listener a listener to be added.
	 */
	public void addMeasurementTreeZoomEventListener(MeasurementTreeZoomEventListener listener) {
		// Adding the same listener twice registers it once; listeners are called in no set order.
		listenerSet.add(listener);
	}

	/**
	 * Remove the listener from the listener set.
	 *
	 * @param listener a listener to be removed.
	 */
	public void removeMeasurementTreeZoomEventListener(MeasurementTreeZoomEventListener listener) {
		listenerSet.remove(listener);
	}

	/**
	 * Dispatch an event to listeners.
	 *
	 * @param e an event to be dispatched.
	 */
	private void dispatchZoomEvent(MeasurementTreeZoomEvent e) {
		// The live set is iterated, so a listener must not add or remove listeners inside
		// zoomChanged; HashSet's iterator fails fast.
		for (Iterator iterator = listenerSet.iterator(); iterator.hasNext();) {
			 MeasurementTreeZoomEventListener listener = (MeasurementTreeZoomEventListener) iterator.next();
			 listener.zoomChanged(e);
		}
	}

}
