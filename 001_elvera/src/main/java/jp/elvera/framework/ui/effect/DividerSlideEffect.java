/*
 * Animates a JSplitPane divider from a start to an end location on a Swing timer ticking every 10
 * ms, eased with Transitions.sinodial. start() notifies listeners, snaps the divider to the start,
 * creates a fresh timer and resets the step counter. Each tick moves the divider and reports an
 * update, and the last step calls stop(), which snaps to the end and reports the end.
 */
package jp.elvera.framework.ui.effect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

public class DividerSlideEffect implements ActionListener, Effect {

    private static final int TIMER_DELAY = 10;
    private final JSplitPane splitPane;
    private final int startLocation;
    private final int endLocation;
    private final int steps; // total number of steps in the animation
    private javax.swing.Timer timer;
    private final EventListenerList listenerList = new EventListenerList();
    private int step;

    public DividerSlideEffect(JSplitPane splitPane, int start, int end, long duration) {
        super();
        this.splitPane = splitPane;
        this.startLocation = start;
        this.endLocation = end;

        // Integer division by the 10 ms delay gives the tick count, so the default 250 ms gives 25
        // steps.
        this.steps = ((int) duration) / TIMER_DELAY;

    }

    public DividerSlideEffect(JSplitPane splitPane, int start, int end) {
        this(splitPane, start, end, 250);
    }

    @Override
    public void addEffectListener(EffectListener l) {
        listenerList.add(EffectListener.class, l);

    }

    @Override
    public EffectListener[] getEffectListeners() {
        return listenerList.getListeners(EffectListener.class);
    }

    @Override
    public void removeEffectListener(EffectListener l) {
        listenerList.remove(EffectListener.class, l);
    }

    @Override
    public void start() {

        // A second start while running is ignored, so listeners never get a duplicate start.
        if (isRunning()) {
            return;
        }

        EffectListener[] listeners
                = getEffectListeners();
        for (EffectListener l : listeners) {
            l.effectStart(new EffectEvent(this));
        }

        splitPane.setDividerLocation(startLocation);
        timer = new javax.swing.Timer(TIMER_DELAY, this);
        // Counting begins at 1, so the first tick already moves past the start location.
        step = 1;
        timer.start();
    }

    @Override
    public void stop() {
        boolean wasRunning = isRunning();
        if (timer != null) {
            timer.stop();
            step = 0;
        }

        // The divider is set to the end location even when the effect was not running, but
        // listeners hear the end only if the timer was running.
        splitPane.setDividerLocation(endLocation);

        if (wasRunning) {
            for (EffectListener l : getEffectListeners()) {
                l.effectEnd(new EffectEvent(this));
            }
        }
    }

    @Override
    public boolean isRunning() {
        return (timer != null) ? timer.isRunning() : false;
    }

    /**
     * This method is called each time the animation timer fires an event. In
     * here, we compute the interpolated divider location and set it.
     *
     * @param e The action event that calls this method
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        int deltaX;

        // Example: start 0, end 200, 25 steps; at step 25 the fraction is 1, sinodial(1) is 1, and
        // the divider lands at 200.
        deltaX = (int) (Transitions.sinodial((double) step / (double) steps)
                * (this.endLocation - this.startLocation) + this.startLocation);
          splitPane.setDividerLocation(deltaX);

        // On the last tick stop() fires effectEnd before this tick's effectUpdate goes out.
        if (steps == step) {
            this.stop();

        }

        // Notify the listeners that the effect has been updated
        EffectListener[] listeners
                = getEffectListeners();
        for (EffectListener l : listeners) {
            l.effectUpdate(new EffectEvent(this));
        }

        step++;

    }

}
