/*
 * Event that carries only its source object; listeners read the changed selection or active state
 * from that source.
 */
package jp.elvera.framework.event;

import java.util.EventObject;

/**
 * このクラスは、{@link MeasurementSelectionModel} の選択/アクティブに応じた変更を通知するイベントです。
 */
public class MeasurementSelectionEvent extends EventObject {
    /**
     * イベントオブジェクトを構築します。
     *
     * @param source
     *            このイベントの生成元
     */
    public MeasurementSelectionEvent(Object source) {
        super(source);
    }
}
