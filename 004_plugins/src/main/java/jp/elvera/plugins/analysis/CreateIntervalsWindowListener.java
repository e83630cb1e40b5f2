/*
 * Window listener that disposes the Create Intervals dialog when its window is being closed,
 * taking the same path as the close button.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * <p>Filename: CreateIntervalsWindowListener.java</p>
 *
 */
class CreateIntervalsWindowListener extends WindowAdapter {
    final CreateIntervals intervals;
    CreateIntervalsWindowListener(CreateIntervals intervals) {
        this.intervals = intervals;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        intervals.dispose();
    }

}
