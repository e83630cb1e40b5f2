/*
 * Contract for animations that start, stop, report whether they run, and notify registered
 * listeners of progress.
 */
package jp.elvera.framework.ui.effect;

import jp.elvera.framework.ui.event.EffectListener;

public interface Effect{

    public void start();

    public void stop();

    public boolean isRunning();

    public void addEffectListener(EffectListener l);

    public void removeEffectListener(EffectListener l);

    public EffectListener[] getEffectListeners();

}
