package jp.elvera.ui.analysis.chart.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.elvera.framework.model.SubioTreeNode;

/**
 * A model to manage a moving node of the measurement tree view.
 */
class MeasurementTreeMoveModel {

	// instance of this class
	private static final MeasurementTreeMoveModel model = new MeasurementTreeMoveModel();

	// moving node
	private SubioTreeNode moveNode;

	// listeners
	private final Set<MeasurementTreeEventListener> listenerSet = new HashSet<MeasurementTreeEventListener>();

	/**
	 * singleton
	 */
	private MeasurementTreeMoveModel() {}

	/**
	 * Get an instance of this class.
	 *
	 * @return the single instance of this model
	 */
	public static MeasurementTreeMoveModel getInstance() {
        // One eagerly created instance is shared by every caller.
        return model;
    }

	/**
	 * Get the move node.
	 *
	 * @return the move node
	 */
	public SubioTreeNode getMoveNode() {
		return moveNode;
	}

	/**
	 * Set the move node.
	 *
	 * @param moveNode a node to be moved to
	 */
	public void setMoveNode(SubioTreeNode moveNode) {
		this.moveNode = moveNode;
		// Listeners are called on every set, even when the node is unchanged or null.
		dispatchMoveEvent(new MeasurementTreeEvent(this));
	}

	/**
	 * Add a listener
	 *
	 * @param listener a listener to be added.
	 */
	public void addMeasurementTreeEventListener(MeasurementTreeEventListener listener) {
		// Adding the same listener twice registers it once; listeners are called in no set order.
		listenerSet.add(listener);
	}

	/**
	 * Remove the listener from the listener set.
	 *
	 * @param listener a listener to be removed.
	 */
	public void removeMeasurementTreeEventListener(MeasurementTreeEventListener listener) {
		listenerSet.remove(listener);
	}

	/**
	 * Dispatch an event to listeners.
	 *
	 * @param e an event to be dispatched.
	 */
	private void dispatchMoveEvent(MeasurementTreeEvent e) {
		// The live set is iterated, so a listener must not add or remove listeners inside
		// moveChanged; HashSet's iterator fails fast.
		for (Iterator iterator = listenerSet.iterator(); iterator.hasNext();) {
			 MeasurementTreeEventListener listener = (MeasurementTreeEventListener) iterator.next();
			 listener.moveChanged(e);
		}
	}

}
