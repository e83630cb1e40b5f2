/*
 * Run button action: disables both save actions, resets and shows the progress bar, clears the
 * result table, the overlap model and the limit label, blocks mouse input over the frame, empties
 * the temporary folder and starts a CompareOneToAllTask.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.event.ActionEvent;
import java.util.stream.Stream;

import javax.swing.AbstractAction;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class RunAction2 extends AbstractAction {
    final CompareOneToAllFrame frame;

    RunAction2(CompareOneToAllFrame frame) {
        super("Run");
        this.frame = frame;
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        // Both save actions are disabled so that lists cannot be saved while the previous results
        // are being replaced.
        Stream.of(this.frame.saveFilterPassingListsAction, this.frame.saveDEGListsAction)
                .forEach(action -> action.setEnabled(false));
        this.frame.progressBar.setValue(0);
        this.frame.progressBar.setVisible(true);
        this.frame.resultTablePanel.clear();
        this.frame.overlapsPanel.setEnabled(false);
        this.frame.overlapsPanel.getModel().clear();
        this.frame.maxSampleGroupLabel.setVisible(false);
        FrameworkComponentUtilities.showMouseInterceptor(this.frame);

        // The temporary folder is cleared before the task is created, so files left by an earlier
        // run are gone by the time new ones are written.
        this.frame.plugin.deleteTempDirectory();

        CompareOneToAllPlugin.logger.fine("Compare One to All started.");

        CompareOneToAllTask task = new CompareOneToAllTask(this.frame);
        task.execute();
    }
}
