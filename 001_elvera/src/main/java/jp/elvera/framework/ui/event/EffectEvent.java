/*
 * Event whose only payload is its source, which the effects set to themselves.
 */
package jp.elvera.framework.ui.event;

import java.util.EventObject;

public class EffectEvent extends EventObject{


    public EffectEvent(Object source) {
        super(source);
    }

}
