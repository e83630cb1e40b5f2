/*
 * Run button action that resets the window for a new run and starts a ComparisonWorker2 in the
 * background.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.event.ActionEvent;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class RunAction
     extends AbstractAction {

    final CompareAllPairsFrame frame;

    RunAction(final CompareAllPairsFrame frame) {
        super("Run");
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // The save actions are disabled first, so lists from the previous results cannot be saved
        // while the new run is going. The worker's done method enables them again.
        Stream.of(frame.saveFilterPassingListsAction,
                  frame.saveDEGListsAction).forEach(a -> a.setEnabled(false));
        this.frame.progressBar.setValue(0);
        this.frame.progressBar.setVisible(true);
        this.frame.resultTablePanel.clear();
        this.frame.degChartPanel.clear();
        this.frame.correlationChartPanel.clear();
        this.frame.overlapsPanel.setEnabled(false);
        this.frame.overlapsPanel.getModel().clear();
        this.frame.maxSampleGroupLabel.setVisible(false);
        // Mouse input on the frame is blocked until the worker's done method hides the
        // interceptor.
        FrameworkComponentUtilities.showMouseInterceptor(frame);
        // Temporary files are deleted before the new worker starts.
        frame.plugin.deleteTemporaryFiles();
        ComparePairsPlugin.LOGGER.fine("Compare All Pairs started.");
        new ComparisonWorker2(this.frame).execute();
    }

}
