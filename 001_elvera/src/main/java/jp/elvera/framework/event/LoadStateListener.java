package jp.elvera.framework.event;

import java.util.EventListener;

/**
 * このインターフェースは、ロードの進捗を伝えるためのリスナーです。
 */
public interface LoadStateListener extends EventListener {
    /**
     * このメソッドはロードの状態が変化する毎に呼び出されます。
     *
     * @param event
     *            LoadStateEvent
     */
    void stateChanged(LoadStateEvent event);
}
