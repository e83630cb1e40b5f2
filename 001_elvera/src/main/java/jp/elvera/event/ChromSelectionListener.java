/*
 * Callback that ChromSelectionModel invokes after the selected chromosome position changes.
 */
package jp.elvera.event;

import java.util.EventListener;

public interface ChromSelectionListener extends EventListener {
	void chromSelectionChanged(ChromSelectionEvent evt);
}
