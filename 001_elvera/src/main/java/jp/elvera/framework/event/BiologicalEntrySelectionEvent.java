/*
 * Event that carries only its source object; listeners read the changed selection or active state
 * from that source.
 */
package jp.elvera.framework.event;

import java.util.EventObject;

/**
 * このクラスは、{@link BiologicalEntrySelectionModel} の選択/アクティブに応じた変更を通知するイベントです。
 */
public class BiologicalEntrySelectionEvent extends EventObject {
    /**
     * イベントオブジェクトを構築します。
     *
     * @param model
     *            イベントのソース
     */
    public BiologicalEntrySelectionEvent(Object model) {
        super(model);
    }
}
