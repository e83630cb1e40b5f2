/*
 * Takes the PlatformSelectionModel itself as argument, unlike the EventObject-based chromosome and
 * organism listeners.
 */
package jp.elvera.event;

import java.util.EventListener;

import jp.elvera.model.PlatformSelectionModel;

/**
 * 選択されたプラットフォームの更新を受け取るイベントリスナ
 */
public interface PlatformUpdateListener extends EventListener {
	void updated(PlatformSelectionModel model);
}
