/*
 * Takes the PlatformSelectionModel itself as argument, unlike the EventObject-based chromosome and
 * organism listeners.
 */
package jp.elvera.event;

import java.util.EventListener;

import jp.elvera.model.PlatformSelectionModel;

/**
 * プラットフォームの選択変更を受け取るイベントリスナ
 */
public interface PlatformSelectionListener extends EventListener {
	void selectionChanged(PlatformSelectionModel model);
}
