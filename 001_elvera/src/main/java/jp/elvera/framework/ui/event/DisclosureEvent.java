/*
 * Event telling listeners whether a disclosure is collapsing or expanding; the direction is held
 * in a Type that setType can change after construction.
 */
package jp.elvera.framework.ui.event;

import java.util.EventObject;

public class DisclosureEvent extends EventObject {

    public enum Type {
        COLLAPSE,
        EXPAND;
    }

    private static final long serialVersionUID = -7025310482105821062L;

    Type type;

    public DisclosureEvent(Object source, Type type) {
        super(source);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

}
