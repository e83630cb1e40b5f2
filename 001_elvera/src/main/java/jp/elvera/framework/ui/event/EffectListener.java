/*
 * Receives start, per-tick update and end notifications from an Effect.
 */
package jp.elvera.framework.ui.event;

import java.util.EventListener;

public interface EffectListener extends EventListener {

    public void effectStart(EffectEvent e);

    public void effectEnd(EffectEvent e);

    public void effectUpdate(EffectEvent e);

}
