package jp.elvera.plugins.pathway.ui.window;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The Open button is enabled only while the event's new lead selection path ends in a PATHWAY node.
 */
class PathwayTreeSelectionListener implements TreeSelectionListener {
	
	final OpenPathwayWindow window;
	
	PathwayTreeSelectionListener(final OpenPathwayWindow window) {
		this.window = window;
	}
	
	@Override
	public void valueChanged(final TreeSelectionEvent event) {
		TreePath path = event.getNewLeadSelectionPath();
		
		if (path == null) {
			// No selection
			window.openButton.setEnabled(false);
			return;
		}
		
		// Every tree node is expected to be a SeriesItemTreeNode, or this cast throws.
		SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
		boolean enabled = node.getKind() == SeriesItemTreeNode.Kind.PATHWAY;
		window.openButton.setEnabled(enabled);
		return;
	}
	
}
