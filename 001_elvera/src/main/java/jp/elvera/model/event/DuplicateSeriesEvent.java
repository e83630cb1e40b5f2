package jp.elvera.model.event;

import java.util.EventObject;

public class DuplicateSeriesEvent extends EventObject {

    /**
     * Constructs a prototypical Event.
     *
     * @param source The object on which the Event initially occurred.
     * @throws IllegalArgumentException if source is null.
     */
    public DuplicateSeriesEvent(Object source) {
        super(source);
    }
}
