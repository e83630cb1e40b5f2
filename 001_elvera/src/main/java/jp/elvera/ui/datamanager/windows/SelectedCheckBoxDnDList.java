/*
 * Adds two operations to the checkbox drag-and-drop list that set or clear the check state of
 * every highlighted row. Both go through changeSelected, which needs the model to be a
 * DefaultListModel and changes only elements that implement ISelectable.
 */
package jp.elvera.ui.datamanager.windows;

import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import jp.elvera.framework.model.ISelectable;
import jp.elvera.ui.component.CheckBoxDnDList;

/**
 * 選択されたアイテムをチェック・非チェックにするためのメソッドを追加したチェックボックスDnDリスト
 *
 */
public class SelectedCheckBoxDnDList extends CheckBoxDnDList {

	SelectedCheckBoxDnDList() {
	}

	SelectedCheckBoxDnDList(ListModel dataModel) {
		super(dataModel);
	}

	SelectedCheckBoxDnDList(Object[] listData) {
		super(listData);
	}

	SelectedCheckBoxDnDList(Vector<?> listData) {
		super(listData);
	}

	/**
	 * 選択されたアイテムにチェックを付ける
	 */
	void checkSelected() {
		changeSelected(true);
	}

	/**
	 * 選択されたアイテムのチェックを外す
	 */
	void clearSelected() {
		changeSelected(false);
	}

	/**
	 * 選択されたアイテムに対してチェックを変更する
	 * @param bool boolean
	 */
	private void changeSelected(boolean bool) {
		int[] indecies = this.getSelectedIndices();
		// A model that is not a DefaultListModel makes this cast throw ClassCastException.
		DefaultListModel listModel = (DefaultListModel) getModel();
		for (int i = 0; i < indecies.length; i++) {
			// Highlighted rows whose element is not ISelectable are left as they are.
			if (listModel.getElementAt(indecies[i]) instanceof ISelectable) {
				ISelectable item = (ISelectable) listModel.getElementAt(indecies[i]);
				item.setSelected(bool);
				// Writing the item back to its own index makes the DefaultListModel fire a
				// contents-changed event, so the row repaints with its new check state.
				listModel.setElementAt(item, indecies[i]);
			}
		}
	}
}
