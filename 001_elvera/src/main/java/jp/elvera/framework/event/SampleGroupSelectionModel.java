/*
 * Process-wide enum singleton that holds the sample groups currently selected for plots. select
 * replaces the whole list and clearSelection empties it. Both then call each registered listener
 * in registration order, passing the singleton itself. Nothing here is synchronized.
 */
package jp.elvera.framework.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 各種プロットにおけるSampleGroupの選択状態を保持
 */
public enum SampleGroupSelectionModel {
    INSTANCE;

    private final List selectList = new ArrayList();
    /**
     * A plain list: adding the same listener twice gets it notified twice, and removeListener
     * drops only the first occurrence.
     */
    private final List listenerList = new ArrayList();

    /**
     * sampleGroups に対応するサンプルを選択します。
     *
     * @param sampleGroups
     *            選択するサンプルグループ群
     */
    public void select(Collection sampleGroups) {
        selectList.clear();
        selectList.addAll(sampleGroups);
        notifyListeners();
    }

    /**
     * 選択状態を初期化します。
     */
    public void clearSelection() {
        selectList.clear();
        // Notifies even if the list was already empty.
        notifyListeners();
    }

    /**
     * 現在選択状態になっているSampleGroupを取得する
     *
     * @return SampleGroupリスト
     */
    public List getSelectList() {
        // Returns the internal list itself, not a copy. Callers see later changes, and any edits
        // they make alter the model without notifying listeners.
        return selectList;
    }

    /**
     * 選択状態変更通知を受け取るリスナーを追加します。
     *
     * @param listener
     *            リスナー
     */
    public void addListener(SampleGroupSelectionListener listener) {
        listenerList.add(listener);
    }

    /**
     * リスナーを削除します。
     *
     * @param listener
     *            リスナー
     */
    public void removeListener(SampleGroupSelectionListener listener) {
        listenerList.remove(listener);
    }

    private void notifyListeners() {
        for (Iterator iter = listenerList.iterator(); iter.hasNext();) {
            SampleGroupSelectionListener listener = (SampleGroupSelectionListener) iter.next();
            listener.selectionChanged(SampleGroupSelectionModel.INSTANCE);
        }
    }

}
