/*
 * One ActionListener for the Create Intervals dialog that branches on the event source. The table
 * toggle loads the platform's selected table. The run button validates the gap and the minimum
 * size, builds an IntervalBuilder and starts a background worker. The close button disposes the
 * dialog. Before a worker starts, the mouse interceptor is shown and all three buttons are
 * disabled, and the worker's done() turns them back on.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * <p>Filename: CreateIntervalsActionListener.java</p>
 *
 */
class CreateIntervalsActionListener implements ActionListener {
    final CreateIntervals intervals;

    CreateIntervalsActionListener(CreateIntervals intervals) {
        this.intervals = intervals;
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == intervals.biologicalTableToggle) {
            loadSelectedTable();
        }
        else if (e.getSource() == intervals.runButton) {
            // Stays 0 when the text is not an integer, so a non-number and a zero both fail the
            // natural-number check below.
            int gap = 0;
            try {
                gap = Integer.parseInt(intervals.maxGapField.getText());
            } catch (NumberFormatException exception) {
                CreateIntervals.logger.log(Level.INFO, "Boundary isn't number format.", exception);
            }
            if (gap <= 0) {
                JOptionPane.showMessageDialog(intervals.frame,
                        "Boundary must be a natural number.", "Error",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // If this field does not parse, minSize keeps this 1 and the run goes ahead with a
            // minimum size of 1, with no message shown.
            int minSize = 1;
            try {
                minSize = Integer.parseInt(intervals.minSizeField.getText());
            } catch (NumberFormatException exception) {
                CreateIntervals.logger.log(Level.INFO, "Minimum size isn't number format.", exception);
            }
            if (minSize <= 0) {
                JOptionPane.showMessageDialog(intervals.frame,
                        "Minimum Size must be a natural number.", "Error",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Blocks mouse input and disables the buttons so that a second run or a close cannot
            // start while the worker is busy; the worker's done() restores them.
            FrameworkComponentUtilities.showMouseInterceptor(intervals.frame);
            intervals.biologicalTableToggle.setEnabled(false);
            intervals.runButton.setEnabled(false);
            intervals.closeButton.setEnabled(false);
            IntervalBuilder builder = new IntervalBuilder(intervals, gap, minSize,
                    intervals.getStrandTreat(), intervals.getAggregation());
            // A region folder gives one interval region for each region it holds; otherwise the
            // single track stored in intervals.track is used.
            if (intervals.trackLabel.isRegionFolder()) {
                intervals.worker = new RegionIntervalsWorker(intervals, builder,
                        intervals.trackLabel.getRegions(),
                        intervals.trackLabel.getText());
            } else {
                intervals.worker = new TableIntervalsWorker(intervals, builder);
            }
            intervals.worker.execute();
        } else if (e.getSource() == intervals.closeButton) {
            intervals.dispose();
        }
    }

    /**
     * 選択されたテーブルをロードします。
     */
    private void loadSelectedTable() {
        // Does nothing when no table is selected, leaving the current track and the run button as
        // they were.
        IBiologicalTableManager manager = SubioPlatform.getInstance()
                .getBiologicalTableManager();
        if (manager.getSelectedElement() == null) {
            return;
        }
        IBiologicalTable table = manager.getSelectedElement();
        // The track goes both to the label and to intervals.track, which TableIntervalsWorker
        // reads later, and only then is running allowed.
        intervals.trackLabel.setText("");
        intervals.trackLabel.setTrack(table);
        intervals.track = table;
        intervals.runButton.setEnabled(true);
    }
}
