package jp.elvera.framework.event;

import java.util.EventListener;

/**
 * {@link BiologicalEntrySelectionModel}による{@link BiologicalEntrySelectionEvent}をリスンするリスナです。
 */
public interface BiologicalEntrySelectionListener extends EventListener {
    /**
     * 選択が変化したときに呼び出されるコールバックメソッドです。
     *
     * @param e
     *            BiologicalEntrySelectionEvent
     */
    void selectionChanged(BiologicalEntrySelectionEvent e);

    /**
     * アクティブが変化したときに呼び出されるコールバックメソッドです。
     *
     * @param e
     *            BiologicalEntrySelectionEvent
     */
    void activeChanged(BiologicalEntrySelectionEvent e);
}
