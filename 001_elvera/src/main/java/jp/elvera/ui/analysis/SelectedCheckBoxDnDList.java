/*
 * A check-box list whose items keep their own checked state through ISelectable; checkSelected and
 * clearSelected set or clear that state on every highlighted row at once. changeSelected needs the
 * model to be a DefaultListModel. The items change in place, so the model fires no event by
 * itself. changeSelected therefore calls each list data listener with a contents-changed event and
 * then repaints.
 */
package jp.elvera.ui.analysis;

import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.elvera.framework.model.ISelectable;
import jp.elvera.ui.component.CheckBoxDnDList;

/**
 * 選択状態を保持するDnDList
 * 
 * 
 */
public class SelectedCheckBoxDnDList extends CheckBoxDnDList {
    /** Serial Version UID. */
    private static final long serialVersionUID = -9030522740001290717L;

    /**
     * デフォルトコンストラクタ
     */
    SelectedCheckBoxDnDList() {
        super();
    }

    /**
     * ListModelを入力とするコンストラクタ
     * @param dataModel ListModel
     */
    public SelectedCheckBoxDnDList(final ListModel dataModel) {
        super(dataModel);
    }

    /**
     * 配列を入力とするコンストラクタ
     * @param listData listData
     */
    SelectedCheckBoxDnDList(final Object[] listData) {
        super(listData);
    }

    /**
     * Vectorを入力とするコンストラクタ
     * @param listData listData
     */
    SelectedCheckBoxDnDList(final Vector<?> listData) {
        super(listData);
    }

    /**
     * 選択された項目の選択状態をオンにする。
     */
    public void checkSelected() {
        changeSelected(true);
    }

    /**
     * 選択された項目の選択状態をオフにする。
     */
    public void clearSelected() {
        changeSelected(false);
    }

    /**
     * 選択状態の変更を行う
     * @param selected 変更したい状態
     */
    private void changeSelected(final boolean selected) {
        // JList returns selected indices in ascending order, so the first and last entries bound
        // the changed range.
        int[] indecies = getSelectedIndices();
        // With no highlighted rows, nothing changes and no listener is called.
        if (indecies.length <= 0) {
            // 何も選択されていないときは無視する。
            return;
        }
        DefaultListModel listModel = (DefaultListModel) getModel();
        for (int i = 0; i < indecies.length; i++) {
            // Items that are not ISelectable are skipped, but they still fall inside the reported
            // range.
            if (listModel.getElementAt(indecies[i]) instanceof ISelectable) {
                ISelectable item = (ISelectable) listModel.getElementAt(indecies[i]);
                item.setSelected(selected);
            }
        }
        for (ListDataListener l : listModel.getListDataListeners()) {
            // Type 0 is ListDataEvent.CONTENTS_CHANGED. For highlighted rows 2, 5 and 7, one event
            // covering rows 2 to 7 goes to each listener.
            l.contentsChanged(new ListDataEvent(listModel, 0, indecies[0], indecies[indecies.length - 1]));
        }
        repaint();
    }

}
