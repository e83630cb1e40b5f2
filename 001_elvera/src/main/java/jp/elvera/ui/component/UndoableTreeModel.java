/*
 * Extends DefaultTreeModel so that each value change, insert and remove notifies
 * UndoableEditListeners with an UndoableTreeEdit. The standard three-argument overrides pass true
 * for isUndoable. The four-argument variants with false let UndoableTreeEdit replay a change
 * without recording it again. Listeners are added through addUndoableEditListener.
 */
package jp.elvera.ui.component;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * ユーザのGUI上での編集操作をUNDO可能にするためのモデル。
 */
public class UndoableTreeModel extends DefaultTreeModel {

	public UndoableTreeModel(TreeNode root) {
		super(root);
	}

	public UndoableTreeModel(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		valueForPathChanged(path, newValue, true);
	}

	public void valueForPathChanged(TreePath path, Object newValue, boolean isUndoable) {
		// The last path component must be a DefaultMutableTreeNode, or this cast throws
		// ClassCastException.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		// Reads the old user object before super replaces it. That value is what undo restores.
		Object oldValue = node.getUserObject();

		super.valueForPathChanged(path, newValue);

		// getListeners returns an empty array when no listener is registered, so the loop then
		// runs zero times.
		UndoableEditListener[] listeners = getListeners(UndoableEditListener.class);

		if(listeners != null && isUndoable) {
			// For the root, getParentPath() is null, so the edit has no parent and index -1; a
			// CHANGE edit reads neither.
			TreePath parentPath = path.getParentPath();
			MutableTreeNode parent = parentPath == null ? null : (MutableTreeNode)parentPath.getLastPathComponent();
			MutableTreeNode child  = (MutableTreeNode)path.getLastPathComponent();
			UndoableTreeEdit undoableTreeEdit = new UndoableTreeEdit(this, parent, child,
					newValue, oldValue, parent == null ? -1 : parent.getIndex(child),
					UndoableTreeEdit.EditType.CHANGE);
			UndoableEditEvent event = new UndoableEditEvent(this, undoableTreeEdit);

			for(UndoableEditListener listener : listeners) {
				listener.undoableEditHappened(event);
			}
		}
	}

	@Override
	public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
		insertNodeInto(newChild, parent, index, true);
	}

	public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index,
			boolean isUndoable) {
		// The edit is recorded after the insert succeeds, using the caller's index. Undo removes
		// newChild; redo inserts it again at that index.
		super.insertNodeInto(newChild, parent, index);

		UndoableEditListener[] listeners = getListeners(UndoableEditListener.class);

		if(listeners != null && isUndoable) {
			UndoableTreeEdit undoableTreeEdit = new UndoableTreeEdit(this, parent, newChild,
					null, null, index,
					UndoableTreeEdit.EditType.INSERT);
			UndoableEditEvent event = new UndoableEditEvent(this, undoableTreeEdit);

			for(UndoableEditListener listener : listeners) {
				listener.undoableEditHappened(event);
			}
		}
	}

	@Override
	public void removeNodeFromParent(MutableTreeNode node) {
		removeNodeFromParent(node, true);
	}

	public void removeNodeFromParent(MutableTreeNode node, boolean isUndoable) {
		MutableTreeNode parent = (MutableTreeNode)node.getParent();
		// Reads the parent and index before the removal. Once super detaches the node, they can no
		// longer be recovered for undo.
		int index = parent.getIndex(node);

		super.removeNodeFromParent(node);

		UndoableEditListener[] listeners = getListeners(UndoableEditListener.class);

		// For example, removing the node at index 1 records DELETE with index 1. Undo then inserts
		// the node back at index 1 under the same parent.
		if(listeners != null && isUndoable) {
			UndoableTreeEdit undoableTreeEdit =
				new UndoableTreeEdit(this, parent, node,
						null, null, index,
						UndoableTreeEdit.EditType.DELETE);
			UndoableEditEvent event = new UndoableEditEvent(this, undoableTreeEdit);

			for(UndoableEditListener listener : listeners) {
				listener.undoableEditHappened(event);
			}
		}
	}

	/**
	 * Stores the listener in the inherited listenerList under UndoableEditListener.class. That is
	 * the key getListeners reads in the three edit methods.
	 */
	public void addUndoableEditListener(UndoableEditListener listener) {
		listenerList.add(UndoableEditListener.class, listener);
	}

	public void removeUndoableEditListener(UndoableEditListener listener) {
		listenerList.remove(UndoableEditListener.class, listener);
	}
}
