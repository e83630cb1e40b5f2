package jp.elvera.framework.event;

import java.util.EventListener;

/**
 * {@link MeasurementSelectionModel}による{@link MeasurementSelectionEvent}をリスンするリスナです。
 */
public interface MeasurementSelectionListener extends EventListener {
    /**
     * 選択が変化したときに呼び出されるコールバックメソッドです。
     *
     * @param e
     *            MeasurementSelectionEvent
     */
    void selectionChanged(MeasurementSelectionEvent e);

    /**
     * アクティブが変化したときに呼び出されるコールバックメソッドです。
     *
     * @param e
     *            MeasurementSelectionEvent
     */
    void activeChanged(MeasurementSelectionEvent e);
}
