/*
 * Base for background save jobs. A subclass sets file and does the writing in doInBackground, as
 * ImageWriteWorker does. done runs on the event dispatch thread once the work ends. It logs any
 * failure, shows a warning dialog beside the editor when the work itself threw, and hides the
 * mouse interceptor in every case.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

abstract class FileSaveWorker extends SwingWorker {
    /**
     * Must be set before the job runs, because both failure paths in done dereference it.
     */
    protected File file;
    final PathwayEditor editor;

    FileSaveWorker(final PathwayEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    protected void done() {
        try {
            // get rethrows any exception from doInBackground wrapped in an ExecutionException; on
            // success the result is discarded.
            this.get();
        } catch (final InterruptedException e) {
            PathwayEditor.log.log(Level.WARNING, "Failed to save file: " + this.file.getPath(), e);
        } catch (final ExecutionException e) {
            PathwayEditor.log.log(Level.WARNING, "Failed to save file: " + this.file.getPath(), e);
            final Window dialog = SwingUtilities.windowForComponent(this.editor);
            JOptionPane.showMessageDialog(dialog,
                    "The image could not be saved as \"" + this.file.getName() + "\".", "Error", JOptionPane.WARNING_MESSAGE);
        } finally {
            // The finally block removes the interceptor that the subclass constructor showed,
            // whether the save succeeded or failed.
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
    }
}
