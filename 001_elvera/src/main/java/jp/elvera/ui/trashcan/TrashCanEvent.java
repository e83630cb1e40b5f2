package jp.elvera.ui.trashcan;

import java.util.EventObject;

/**
 * trash can object event.
 */
public class TrashCanEvent extends EventObject {

	/**
	 * contructor with source.
	 * @param source trash object of this event.
	 */
    public TrashCanEvent(TrashObject source) {
        // Listeners can get the TrashObject back through getSource().
        super(source);
    }

}
