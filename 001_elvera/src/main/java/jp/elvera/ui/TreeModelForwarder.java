package jp.elvera.ui;

import java.util.function.BiConsumer;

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

	/**
	 * Passes on the change; runs on the event dispatch thread.
	 *
	 * @param kind the listener method of the change's kind, such as
	 *            {@code TreeModelListener::treeNodesChanged}
	 */
	protected abstract void forward(TreeModelEvent e, BiConsumer<TreeModelListener, TreeModelEvent> kind);

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		forwardOnEdt(e, TreeModelListener::treeNodesChanged);
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		forwardOnEdt(e, TreeModelListener::treeNodesInserted);
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		forwardOnEdt(e, TreeModelListener::treeNodesRemoved);
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		forwardOnEdt(e, TreeModelListener::treeStructureChanged);
	}

	private void forwardOnEdt(TreeModelEvent e, BiConsumer<TreeModelListener, TreeModelEvent> kind) {
		Runnable r = () -> forward(e, kind);
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Tells the listeners of the model of the change, calling the given listener method on each.
	 */
	public static void fire(DefaultTreeModel model, TreeModelEvent event, BiConsumer<TreeModelListener, TreeModelEvent> kind) {
		for (TreeModelListener l : model.getTreeModelListeners()) {
			kind.accept(l, event);
		}
	}
}
