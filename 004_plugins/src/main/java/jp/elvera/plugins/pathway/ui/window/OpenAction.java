/*
 * Open button action, created disabled; when fired it opens the tree's selected node with
 * OpenPathwayTask, using the window's database, but only if that node is a PATHWAY. With no
 * selection or any other node kind it does nothing.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

final class OpenAction extends AbstractAction {
	
	final OpenPathwayWindow window;
	
	public OpenAction(final OpenPathwayWindow window) {
		super("Open");
		this.window = window;
		setEnabled(false);
	}
	
	@Override
	public void actionPerformed(final ActionEvent event) {
		TreePath path = window.tree.getSelectionPath();
		if (path == null) {
			return;
		}
		
		// Every node in the tree is treated as a SeriesItemTreeNode.
		SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
		if (node.getKind() == SeriesItemTreeNode.Kind.PATHWAY) {
			new OpenPathwayTask(window, window.database, node).execute();
		}
		return;
	}
	
}
