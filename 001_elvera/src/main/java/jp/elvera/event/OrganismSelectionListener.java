/*
 * Callback that OrganismSelectionModel invokes on every setSelected call.
 */
package jp.elvera.event;

import java.util.EventListener;

public interface OrganismSelectionListener extends EventListener {
	void selectionChanged(OrganismSelectionEvent evt);
}
