/*
 * Animates a component's size from a start to an end Dimension on a Swing timer ticking every 10
 * ms, eased with Transitions.sinodial. start() notifies listeners, sets size, maximum and minimum
 * size to the start, then runs a fresh timer. Each tick sets all three to the interpolated size
 * and reports an update. When the step count is reached, stop() sets them to the end size and
 * reports the end.
 */
package jp.elvera.framework.ui.effect;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

public class ZoomEffect implements ActionListener, Effect {

    private static final int TIMER_DELAY = 10;
    private final JComponent component;
    private final Dimension startSize;
    private final Dimension endSize;
    private int step = 0; // current step in the animation
    private final int steps; // total number of steps in the animation
    private javax.swing.Timer timer;
    private boolean maximumSizeSet;
    private boolean minimumSizeSet;
    private boolean preferredSizeSet;
    private final EventListenerList listenerList = new EventListenerList();

    public ZoomEffect(JComponent component, Dimension start, Dimension end, long duration) {
        super();
        this.component = component;
        this.startSize = start;
        this.endSize = end;

        // Integer division by the 10 ms delay gives the tick count, so 250 ms gives 25 steps.
        this.steps = ((int) duration) / TIMER_DELAY;

    }

    public ZoomEffect(JComponent component, Dimension start, Dimension end) {
        this(component, start, end, 250);
    }

    public ZoomEffect(JComponent component, Dimension dest, long duration) {
        // The start size is the component's size when the effect is built, not when start() is
        // called.
        this(component, component.getSize(), dest, duration);
    }

    public ZoomEffect(JComponent component, Dimension end) {
        this(component, end, 250);
    }

    @Override
    public void start() {

        if (isRunning()) {
            return;
        }

        EffectListener[] listeners
                = getEffectListeners();
        for (EffectListener l : listeners) {
            l.effectStart(new EffectEvent(this));
        }

        maximumSizeSet = component.isMaximumSizeSet();
        minimumSizeSet = component.isMinimumSizeSet();
        preferredSizeSet = component.isPreferredSizeSet();
        // Minimum and maximum are set together with the size so both bounds equal the animated
        // size; preferred size is not touched.
        component.setSize(startSize);
        component.setMaximumSize(startSize);
        component.setMinimumSize(startSize);
        timer = new javax.swing.Timer(TIMER_DELAY, this);
        // Counting begins at 0, so the first tick paints exactly the start size.
        step = 0;
        timer.start();
    }

    @Override
    public void stop() {
        if (timer != null) {
            timer.stop();
            step = 0;
        }

        // The end size is applied and effectEnd is fired whether or not the timer was running.
        component.setSize(endSize);
        component.setMaximumSize(endSize);
        component.setMinimumSize(endSize);

        EffectListener[] listeners
                = getEffectListeners();
        for (EffectListener l : listeners) {
            l.effectEnd(new EffectEvent(this));
        }
    }

    @Override
    public boolean isRunning() {
        return (timer != null) ? timer.isRunning() : false;
    }

    /**
     * This method is called each time the animation timer fires an event. In
     * here, we compute the interpolated size of the component and set the size.
     *
     * @param e The action event that calls this method
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        int newWidth;
        int newHeight;
        double percentageDone;

        Dimension size = component.getSize();

        // Example: start 100x50, end 300x150, 25 steps; step 0 gives 100x50, and step 25 gives
        // fraction 1 and so 300x150, after 26 ticks in all.
        percentageDone = (double) step / (double) steps;
        newWidth = (int) (Transitions.sinodial(percentageDone)
                * (this.endSize.width - this.startSize.width)
                + this.startSize.width);
        newHeight = (int) (Transitions.sinodial(percentageDone)
                * (this.endSize.height - this.startSize.height)
                + this.startSize.height);
        size.width = newWidth;
        size.height = newHeight;

        component.setSize(size);
        component.setMaximumSize(size);
        component.setMinimumSize(size);

        // Using <= ends the animation on the step that reaches the count; stop() then fires
        // effectEnd before this tick's effectUpdate.
        if (steps <= step) {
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

}
