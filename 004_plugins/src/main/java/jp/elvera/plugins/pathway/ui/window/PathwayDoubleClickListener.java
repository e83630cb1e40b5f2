package jp.elvera.plugins.pathway.ui.window;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * Opens a pathway from the tree on a left double-click: the path under the pointer is taken, and a
 * PATHWAY node starts the same OpenPathwayTask that the Open button runs.
 */
class PathwayDoubleClickListener extends MouseAdapter {
	
	final OpenPathwayWindow window;
	
	PathwayDoubleClickListener(final OpenPathwayWindow window) {
		this.window = window;
	}
	
	@Override
	public void mouseClicked(final MouseEvent event) {
		if (!SwingUtilities.isLeftMouseButton(event)) {
			return;
		}
		if (event.getClickCount() != 2) {
			return;
		}
		
		JTree tree = (JTree) event.getSource();
		// Uses the node under the pointer rather than the current selection, so a double-click on
		// empty space does nothing.
		TreePath path = tree.getPathForLocation(event.getX(), event.getY());
		if (path == null) {
			return;
		}
		
		SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
		if (node.getKind() == SeriesItemTreeNode.Kind.PATHWAY) {
			new OpenPathwayTask(window, window.database, node).execute();
		}
		return;
	}
	
}
