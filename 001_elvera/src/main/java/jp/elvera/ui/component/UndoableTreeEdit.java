/*
 * Records one tree edit so it can be undone and redone through UndoableTreeModel. INSERT and
 * DELETE are mirror images: undo of one runs the other's redo. CHANGE swaps the node's user value
 * between oldValue and newValue.
 */
package jp.elvera.ui.component;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * ユーザの編集操作を取り消し、やり直し可能にするためのクラス。
 */
public class UndoableTreeEdit extends AbstractUndoableEdit {

	/**
	 * 編集の種類を示す列挙型。
	 */
	public enum EditType {
		INSERT,
		DELETE,
		CHANGE
	}

	/**
	 * コンストラクタ
	 * @param treeModel 編集された対象となるツリーモデル
	 * @param parent 編集された対象の親ノード
	 * @param child 編集された対象の子ノード
	 * @param newValue ユーザによる編集が加えられた後の値
	 * (ノードの変更の場合のみ使用します)
	 * @param oldValue ユーザによる編集が加えられる前の値
	 * (ノードの変更の場合のみ使用します)
	 * @param index 編集された対象のインデックス
	 * (ノード追加削除の場合のみ使用します)
	 * @param type 編集の種類
	 */
	public UndoableTreeEdit(UndoableTreeModel treeModel,
			MutableTreeNode parent,
			MutableTreeNode child,
			Object newValue,
			Object oldValue,
			int index,
			EditType type) {
		super();
		this.treeModel = treeModel;
		this.parent = parent;
		this.child = child;
		this.newValue = newValue;
		this.oldValue = oldValue;
		this.index = index;
		this.type = type;
	}

	@Override
	public void undo() {
		// Calls super first so that AbstractUndoableEdit's state check throws CannotUndoException
		// before the model is changed.
		super.undo();

		switch(type) {
		case INSERT:
			// ノード追加の場合はノードを削除する
			treeModel.removeNodeFromParent(child, false);
			break;
		case DELETE:
			// ノード削除の場合はノードを追加する
			treeModel.insertNodeInto(child, parent, index, false);
			break;
		case CHANGE:
			// ノードの変更の場合は編集前の値に戻す
			treeModel.valueForPathChanged(new TreePath(treeModel.getPathToRoot(child)),
					oldValue, false);
			break;
		}
	}

	@Override
	public void redo() {
		// Calls super first so that AbstractUndoableEdit's state check throws CannotRedoException
		// before the model is changed.
		super.redo();

		switch(type) {
		case INSERT:
			// ノードの追加の場合はノードを追加する
			treeModel.insertNodeInto(child, parent, index, false);
			break;
		case DELETE:
			// ノード削除の場合はノードを削除する
			treeModel.removeNodeFromParent(child, false);
			break;
		case CHANGE:
			// ノードの変更の場合は編集後の値に戻す
			treeModel.valueForPathChanged(new TreePath(treeModel.getPathToRoot(child)),
					newValue, false);
			break;
		}
	}


	protected UndoableTreeModel treeModel;
	protected MutableTreeNode parent;
	protected MutableTreeNode child;
	protected Object newValue; // 編集後の値
	protected Object oldValue; // 編集前の値
	/**
	 * Read only by INSERT and DELETE. A CHANGE on the root stores -1 here.
	 */
	protected int index;
	protected EditType type;
}
