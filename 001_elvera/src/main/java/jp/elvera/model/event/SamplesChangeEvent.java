package jp.elvera.model.event;

import java.util.EventObject;

public class SamplesChangeEvent extends EventObject {

    /**
     * Constructs a prototypical Event.
     *
     * @param source The object on which the Event initially occurred.
     * @throws IllegalArgumentException if source is null.
     */
    public SamplesChangeEvent(Object source) {
        super(source);
    }
}
