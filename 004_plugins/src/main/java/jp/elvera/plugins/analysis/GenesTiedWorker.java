/*
 * Background worker that runs a TiedGeneCorrelator's correlation computation off the event
 * dispatch thread. When it completes, it loads the resulting correlation values into the histogram
 * panel's model. The mouse interceptor is hidden on every completion path, including cancellation
 * and failure.
 */
package jp.elvera.plugins.analysis;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * 行いたい作業をこのクラスで定義します。
 * <p>Filename: GenesTiedWorker.java</p>
 *
 */
class GenesTiedWorker extends SwingWorker {
    private TiedGeneCorrelator task;
    final GenesTiedInParameter parameter;

    public GenesTiedWorker(GenesTiedInParameter parameter, TiedGeneCorrelator task) {
        this.parameter = parameter;
        this.task = task;
    }
    protected Void runTask() {
        task.computeCorrelations();
        return null;
    }

    /**
     * 処理が完了しました。このメソッドはEDTで実行されます。
     */
    @Override
    protected void done() {
        try {
            if (isCancelled()) {
                return;
            }
            //Voidを返す場合もget()でnullが返ってくるので
            //   このメソッドを呼び出しても問題ない。
            get();
            // Reached only after get() returns normally, so the correlations map is complete; its
            // values go to the histogram as a Float array in the map's iteration order.
            setModelValues();
        } catch(CancellationException e) {
            GenesTiedInParameter.logger.log(Level.INFO, "Catch CancellationException.", e);
            return;
        } catch (InterruptedException e) {
            GenesTiedInParameter.logger.log(Level.INFO, "Catch InterruptedException.", e);
            return;
        } catch (ExecutionException e) {
            GenesTiedInParameter.logger.log(Level.WARNING, "Catch ExecutionException.", e);
            // A failure inside computeCorrelations arrives here wrapped; it is rethrown on the EDT
            // after the finally block has hidden the interceptor.
            throw new RuntimeException(e);
        } finally {
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
    }

    private void setModelValues() {
        parameter.histogramPanel.getModel().setValues(
                task.getCorrelations().values().toArray(new Float[0]));
    }

    @Override
    protected Object doInBackground() {
        return runTask();
    }
}
