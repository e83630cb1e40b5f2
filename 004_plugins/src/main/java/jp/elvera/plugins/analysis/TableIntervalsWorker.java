/*
 * Background worker that builds intervals from the single track stored in intervals.track. Back on
 * the event dispatch thread, it names the result "Intervals(<track name>)" and offers it in a
 * SaveRegionWindow. Whatever the outcome, it hides the mouse interceptor and enables the three
 * buttons that the action listener disabled before execute().
 */
package jp.elvera.plugins.analysis;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import jp.elvera.framework.model.IModel;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SaveRegionWindow;

/**
 * 行いたい作業をこのクラスで定義します。
 *
 */
class TableIntervalsWorker extends SwingWorker {
    private IntervalBuilder builder;
    final CreateIntervals intervals;

    public TableIntervalsWorker(CreateIntervals intervals, IntervalBuilder builder) {
        this.intervals = intervals;
        this.builder = builder;
    }

    /**
     * インターバルを計算します。このメソッドはEDT以外で実行されます。
     * ただし、このメソッド内でオブジェクトに変更が加えらる場合は
     * 同期処理が必要となります。
     */
    protected IRegion computeRegion() {
        // 選択された染色体テーブルがnullなら終了
        if (intervals.track == null) {
            // With no track selected the result is null, and done() treats that as nothing to
            // show.
            return null;
        }
        return builder.buildRegion(intervals.track);
    }

    /**
     * 処理が完了しました。このメソッドはEDTで実行されます。
     */
    @Override
    public void done() {
        IRegion result = null;
        try {
            // A cancellation leaves result null, so the save window is skipped.
            result = (IRegion) get();
        } catch(CancellationException e) {
            CreateIntervals.logger.log(Level.INFO, "Catch InterruptedException.", e);
        } catch (InterruptedException e) {
            CreateIntervals.logger.log(Level.WARNING, "Catch InterruptedException.", e);
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            CreateIntervals.logger.log(Level.WARNING, "Catch ExecutionException.", e);
            throw new RuntimeException(e);
        } finally {
            // This runs before any rethrow from the catch blocks, so a failed run still gives
            // input back to the user.
            FrameworkComponentUtilities.hideMouseInterceptor();
            intervals.biologicalTableToggle.setEnabled(true);
            intervals.runButton.setEnabled(true);
            intervals.closeButton.setEnabled(true);
        }
        if (result != null) {
            // The track is cast to IModel to get its name; a track named genes, for example,
            // yields "Intervals(genes)".
            result.setName("Intervals(" + ((IModel) intervals.track).getName() + ")");
            new SaveRegionWindow(intervals.frame, result).showWindow();
        }
        // Releases the builder once the run is over, whether or not a result was shown.
        builder = null;
    }

    @Override
    protected Object doInBackground() {
        return computeRegion();
    }
}
