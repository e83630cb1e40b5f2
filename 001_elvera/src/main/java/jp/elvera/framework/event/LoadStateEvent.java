/*
 * Event reporting one step of start-up. It pairs its source with a StateValue naming the stage
 * just reached, which getState reads back.
 */
package jp.elvera.framework.event;

import java.util.EventObject;

/**
 * このクラスはロードの進捗を伝えるためのイベントです。
 */
public class LoadStateEvent extends EventObject {
    /**
     * Stored as given with no null check, so getState may return null.
     */
    private final StateValue state;

    /**
     * イベントオブジェクトを構築します。
     *
     * @param source
     *            イベントのソースオブジェクト。
     * @param state
     *            ロードの進捗状況。
     */
    public LoadStateEvent(Object source, StateValue state) {
        super(source);
        this.state = state;
    }

    /**
     * ロードの状態
     *
     * @return ロードの状態
     */
    public StateValue getState() {
        return state;
    }

    /**
     * ロードの進捗状況を表します。
     */
    public enum StateValue {
        STARTED,
        PREFERENCE_MANAGER_LOADED,
        PROXY_PROPERTIES_SET,
        PLUGIN_MANAGER_LOADED,
        BIOLOGICAL_TABLE_MANAGER_LOADED,
        SERIES_MANAGER_LOADED,
        MAIN_FRAME_LOADED,
        PLUGIN_LOADED,
        LOADED
    }
}
