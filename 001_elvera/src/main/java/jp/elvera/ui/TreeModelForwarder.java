package jp.elvera.ui;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * Passes each change of a tree model that a panel follows (a series' trees, the region tree) on to
 * the trees that the panel shows, on the event dispatch thread. The subclasses say where each
 * change goes; {@link #fire} tells the listeners of a shown tree's model.
 */
public abstract class TreeModelForwarder implements TreeModelListener {

	/** The kinds of change, as {@link #forward} and {@link #fire} take them. */
	public static final int CHANGED = 0, INSERTED = 1, REMOVED = 2, STRUCTURE_CHANGED = 3;

	/**
	 * Passes on the change of the given kind; runs on the event dispatch thread.
	 */
	protected abstract void forward(TreeModelEvent e, int type);

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		forwardOnEdt(e, CHANGED);
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		forwardOnEdt(e, INSERTED);
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		forwardOnEdt(e, REMOVED);
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		forwardOnEdt(e, STRUCTURE_CHANGED);
	}

	private void forwardOnEdt(TreeModelEvent e, int type) {
		Runnable r = () -> forward(e, type);
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Tells the listeners of the model of the change of the given kind.
	 */
	public static void fire(DefaultTreeModel model, TreeModelEvent event, int type) {
		for (TreeModelListener l : model.getTreeModelListeners()) {
			switch (type) {
			case CHANGED:
				l.treeNodesChanged(event);
				break;
			case INSERTED:
				l.treeNodesInserted(event);
				break;
			case REMOVED:
				l.treeNodesRemoved(event);
				break;
			default:
				l.treeStructureChanged(event);
				break;
			}
		}
	}
}
