/*
 * Event object with only a source; OrganismSelectionModel passes itself as that source.
 */
package jp.elvera.event;

import java.util.EventObject;

/**
 * @see OrganismSelectionModel
 */
public class OrganismSelectionEvent extends EventObject {
	public OrganismSelectionEvent(Object source) {
		super(source);
	}
}
