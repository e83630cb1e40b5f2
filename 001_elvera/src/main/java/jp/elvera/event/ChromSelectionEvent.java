/*
 * Event object with only a source; ChromSelectionModel passes itself as that source.
 */
package jp.elvera.event;

import java.util.EventObject;

public class ChromSelectionEvent extends EventObject {
	public ChromSelectionEvent(Object source) {
		super(source);
	}
}
