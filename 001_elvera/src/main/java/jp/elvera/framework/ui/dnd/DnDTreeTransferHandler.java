package jp.elvera.framework.ui.dnd;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.Validate;

/**
 * treeにドラッグ・アンド・ドロップする際のハンドラをつくるクラス
 * 
 */
public class DnDTreeTransferHandler extends TransferHandler {

	/**
	 * {@inheritDoc}
	 */
	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	/**
	 * {@inheritDoc}
	 */
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		// Unlike the table handler, this one keeps no state between drags.
		if (e instanceof MouseEvent) {
			//DnDGlassPaneを取得
			DnDGlassPane glassPane = DnDGlassPane.getGlassPane();

			//PaneをJTreeに追加
			CellRendererPane crp = glassPane.getCellRendererPane();
			JTree tree = (JTree) comp;
			// Renderers are painted through a pane parented to the tree; it is removed again once
			// the image is done.
			tree.add(crp);
			TreeCellRenderer r = tree.getCellRenderer();

			//Draggedしているときのイメージを作成
			BufferedImage image = null;
			if (tree.isShowing()) {
				image = tree.getGraphicsConfiguration().createCompatibleImage(tree.getWidth(), tree.getHeight(), Transparency.TRANSLUCENT);
			} else {
				image = new BufferedImage(tree.getWidth(), tree.getHeight(), BufferedImage.TYPE_INT_ARGB);
			}
			
			Graphics g = image.getGraphics();
			int rc = tree.getRowCount();
			//選択行のノードをイメージに描きこみ、DnDGlassPaneで表示する
			for (int i=0; i<rc; i++) {
				// getPathForRow is non-null for every index below getRowCount.
				TreePath node = tree.getPathForRow(i);
				TreeNode treeNode = (TreeNode) node.getLastPathComponent();
				if (tree.isRowSelected(i)) {
					// Rendered as not selected and not focused, so the ghost carries no selection
					// highlight.
					Component c = r.getTreeCellRendererComponent(tree, treeNode, false, tree.isExpanded(i), treeNode.isLeaf(), i, false);
					Rectangle bounds = tree.getPathBounds(node);
					crp.paintComponent(g, c, tree, bounds.x, bounds.y, bounds.width, bounds.height, true);
				}
			}
			
			g.dispose();
			crp.removeAll();
			tree.remove(crp);
			
			//ドラッグしているイメージ、位置を設定
			glassPane.setVisible(true);
			glassPane.setDraggedImage(image);
			Point p = new Point();
			SwingUtilities.convertPointToScreen(p, tree);
			glassPane.setPoint(p);
			glassPane.setMouseOffset(((MouseEvent) e).getPoint());
			glassPane.repaint();
		}
		super.exportAsDrag(comp, e, action);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		// A null selection becomes an empty array inside DnDTreeTransferable, so a transferable is
		// always created.
		return new DnDTreeTransferable(((JTree) c).getSelectionPaths());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean canImport(TransferSupport s) {
		if (!DnDUtils.canImport(s, DnDUtils.TREE_PATH_ARRAY_FLAVOR)) {
			return false;
		}
		
		//mutableでないノードの上に移動しようとしている場合にはfalseを返す
		JTree.DropLocation dl = (JTree.DropLocation) s.getDropLocation();
		Object target = dl.getPath().getLastPathComponent();
		if ((target instanceof MutableTreeNode) == false) {
			// DnDUtils.canImport already turned the drop line and ghost on. They are turned off
			// again here because this target is refused.
			s.setShowDropLocation(false);
			DnDUtils.hideGhost();
			return false;
		}

		// A node cannot be dropped onto itself or onto one of its own descendants.
		try {
			TreePath[] nodes = (TreePath[]) s.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			for (TreePath node : nodes) {
				if (node.isDescendant(dl.getPath())) {
					s.setShowDropLocation(false);
					DnDUtils.hideGhost();
					return false;
				}
			}
		} catch (UnsupportedFlavorException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		return true;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean importData(TransferSupport s) {
		Validate.notNull(s, "support is null");
        if (!canImport(s)) {
            return false;
        }

        //対象のノードを取得
        JTree.DropLocation dl = (JTree.DropLocation) s.getDropLocation();
        TreePath target = dl.getPath();
        if ((target.getLastPathComponent() instanceof MutableTreeNode) == false) {
        	return false;
        }
        MutableTreeNode targetNode = (MutableTreeNode) target.getLastPathComponent();
        
        //入れものをつくる
        List<TreePath> list = new ArrayList<TreePath>();
        
        try {
			//ドロップ先のTreeを取得
			JTree tree = (JTree) s.getComponent();
			//TreePathをFlavorから取得
			TreePath[] nodes = (TreePath[]) s.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);

			// Every node is checked before any is moved, so a selection with one
			// non-DefaultMutableTreeNode is refused with the tree unchanged.
			DefaultMutableTreeNode[] changed = new DefaultMutableTreeNode[nodes.length];
			for (int i=0; i<nodes.length; i++) {
				if ((nodes[i].getLastPathComponent() instanceof DefaultMutableTreeNode) == false) {
					return false;
				}
				changed[i] = (DefaultMutableTreeNode) nodes[i].getLastPathComponent();
			}
			
			//ノードを移動
			int l = changed.length;
			for (int i = 0; i < l; i++) {
				if (changed[i] == null) {
					continue;
				}
				// A node is skipped when another node in the array is its ancestor; it then moves
				// inside that ancestor's subtree.
				boolean isAncestor = false;
				for (int j = 0; j < l; j++) {
					if ((!changed[i].equals(changed[j])) && (changed[i].isNodeAncestor(changed[j]))) {
						isAncestor = true;
						break;
					}
				}
				if (!isAncestor) {
					// A negative child index means the drop was onto the node itself, so the node
					// is appended as the last child.
					int index = (dl.getChildIndex() < 0) ? targetNode.getChildCount() : dl.getChildIndex();
					// insert detaches the node from its parent first, so a child of the target
					// placed after its current slot shifts down by one.
					if (changed[i].getParent() == targetNode && targetNode.getIndex(changed[i]) < index) {
						index--;
					}
					// The node leaves its old parent through the model, so listeners see the removal.
					if (changed[i].getParent() != null && tree.getModel() instanceof DefaultTreeModel) {
						((DefaultTreeModel) tree.getModel()).removeNodeFromParent(changed[i]);
					}
					targetNode.insert(changed[i], index);
					
					// The path is built after insertion, so it points at the node's new place.
					list.add(new TreePath(changed[i].getPath()));
				}
			}
			
        	//ツリーの表示を更新
			if (tree.getModel() instanceof DefaultTreeModel) {
				((DefaultTreeModel) tree.getModel()).reload(targetNode);

				// Nodes were inserted directly, not through the model. Only with a DefaultTreeModel
				// is the target reloaded and the moved paths selected.
				tree.addSelectionPaths(list.toArray(new TreePath[0]));
			}
		} catch (UnsupportedFlavorException ufe) {
			return false;
		} catch (java.io.IOException ioe) {
			return false;
		}
        
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void exportDone(JComponent comp, Transferable t, int action) {
		// Runs for every outcome, so the ghost is cleared even when nothing moves.
		DnDUtils.hideGhost();
		if (action != MOVE) {
			return;
		}
		
		// importData already removed the dragged nodes from their old parent and inserted them at
		// the drop, so nothing is left to remove after a MOVE.
	}

	/**
	 * コピー以外ではクリップボードを使用しないようにする
	 * {@inheritDoc}
	 */
	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
		// Cut requests are dropped, so a cut neither removes nodes nor fills the clipboard.
		if (action != COPY) {
			return;
		}
		super.exportToClipboard(comp, clip, action);
	}
}
