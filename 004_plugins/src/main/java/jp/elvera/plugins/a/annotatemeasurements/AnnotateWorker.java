/*
 * Runs the measurement annotation off the event thread while a mouse interceptor blocks input,
 * then reports the outcome and asks the series manager to reload. The worker only reads
 * window.parameter, so RunAction fills it before calling execute. doInBackground runs the
 * executer, and done, on the event thread, turns failures into logs, dialogs or a rethrow.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;

import org.jdesktop.beansbinding.PropertyResolutionException;

class AnnotateWorker extends SwingWorker {

    final AnnotateMeasurmentsWindow window;
    /**
     * SwingWorker task.
     * Annotate Measurements.
     */
    public AnnotateWorker(AnnotateMeasurmentsWindow window) {
        super();
        this.window = window;
        // Input is blocked from construction on, and done hides the interceptor again on its ways
        // out.
        FrameworkComponentUtilities.showMouseInterceptor(window);
    }

    /**
     * Annotate Measurements.
     */
    protected IRegion annotateMeasurements(){
        // The null result is never used; done calls get only so that exceptions surface.
        AnnotateMeasurementsExecuter executer = new AnnotateMeasurementsExecuter(window.parameter);
        executer.annotate();
        return null;
    }

    @Override
    protected void done() {
        try {
            get();
        } catch (CancellationException e) {
            AnnotateMeasurmentsWindow.logger.log(Level.INFO, "Catch CancellationException.", e);
        } catch (InterruptedException e) {
            AnnotateMeasurmentsWindow.logger.log(Level.WARNING, "Catch InterruptedException.", e);
            FrameworkComponentUtilities.hideMouseInterceptor();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            AnnotateMeasurmentsWindow.logger.log(Level.WARNING, "Catch ExecutionException.", e);
            // Strips reflection and bean-binding wrappers so that the real cause, such as an
            // OutOfMemoryError raised inside an invoked method, is the one tested below.
            Throwable c = e.getCause();
            while (c instanceof PropertyResolutionException ||
                    c instanceof InvocationTargetException) {
                c = c.getCause();
            }
            if (c instanceof OutOfMemoryError) {
                AnnotateMeasurmentsWindow.logger.log(Level.WARNING, "Failed to annotate.", c);
                // Out of memory is shown to the user instead of rethrown, and control continues
                // below.
                OutOfMemoryErrorDialog.showDialog(window, "There is not enough memory to annotate measurements.");
            } else {
                AnnotateMeasurmentsWindow.logger.log(Level.SEVERE, "Failed to annotate.", c);
                FrameworkComponentUtilities.hideMouseInterceptor();
                throw new RuntimeException(c);
            }
        }
        // Reached after a normal result, a cancellation or the memory dialog.
        FrameworkComponentUtilities.hideMouseInterceptor();
        JOptionPane.showMessageDialog(window, "Annotating measurements has been completed.\nPlease wait to reload this Series.");
        // Moves the input block to the main frame while reloadSeries runs on the event thread.
        FrameworkComponentUtilities.showMouseInterceptor(SubioPlatform.getInstance().getMainFrame());
        reloadSeries();
        FrameworkComponentUtilities.hideMouseInterceptor();
    }

    private void reloadSeries(){
        SubioPlatform.getInstance().getSeriesManager().platformChanged(window.parameter.getPlatform().getID());
    }

    @Override
    protected Object doInBackground() {
        return annotateMeasurements();
    }
}
