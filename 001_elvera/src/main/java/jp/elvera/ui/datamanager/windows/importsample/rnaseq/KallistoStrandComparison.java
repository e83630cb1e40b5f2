/*
 * Runs a modal dialog that measures one sample's Kallisto pseudoalignment rate under three strand
 * settings so the user can pick one. A background SwingWorker validates the input FASTQs, filters
 * up to 10,000 reads with fastp, and then runs Kallisto once each for Unstranded, FR and RF. Along
 * the way it publishes Update records that ComparisonView applies to its status label and rate
 * table. The worker and the Stop button share a stop flag, the task execution now running, the
 * worker thread and a CleanupState. Stopping cancels the running task, waits for its processes,
 * then interrupts the worker. Afterwards removeWork deletes the temporary .work tree unless
 * cleanup was deferred.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.rnaseq.pipeline.PipelineNativeThreadMode;
import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;
import jp.elvera.framework.rnaseq.pipeline.PipelineTaskWorkspace;
import jp.elvera.framework.rnaseq.pipeline.PipelineValidateInputTask;
import jp.elvera.framework.rnaseq.task.FastpTask;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.task.CreateWorkingDirectoryTask;

final class KallistoStrandComparison {
    private KallistoStrandComparison() {}

    /**
     * Row -1 with a null rate means a status-only update; otherwise rate is a percentage written
     * into that table row.
     */
    record Update(String status, int row, Double rate) {}

    /**
     * Returns false and leaves everything in place when cleanup is deferred. Returns true once the
     * tree is gone, including when it never existed. Throws if the path is anything other than
     * exactly directory/.work after normalisation, or if it is a link.
     */
    static boolean removeWork(Path directory, Path work, PipelineComparisonRetry.CleanupState cleanup) throws IOException {
        if (cleanup.deferred()) return false;
        Path root = directory.toAbsolutePath().normalize();
        Path target = work.toAbsolutePath().normalize();
        // Only the expected ".work" directory, never a symbolic link, may be deleted recursively.
        if (!target.equals(root.resolve(".work")) || Files.isSymbolicLink(target)) {
            throw new IOException("Unexpected comparison work directory: " + target);
        }
        // NOFOLLOW_LINKS makes the existence check look at the entry itself rather than at any
        // target.
        if (!Files.exists(target, LinkOption.NOFOLLOW_LINKS)) return true;
        // The single-argument walkFileTree does not follow links, so links inside the tree are
        // deleted as entries. Directories are removed in postVisitDirectory, after their contents,
        // because a non-empty directory cannot be deleted.
        Files.walkFileTree(target, new SimpleFileVisitor<>() {
            @Override public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }
            @Override public FileVisitResult postVisitDirectory(Path folder, IOException error) throws IOException {
                // A listing failure is rethrown instead of attempting to delete a directory whose
                // contents may remain.
                if (error != null) throw error;
                Files.delete(folder);
                return FileVisitResult.CONTINUE;
            }
        });
        return true;
    }

    static final class ComparisonView extends JPanel {
        final JLabel status = new JLabel("Preparing comparison…");
        final JProgressBar progress = new JProgressBar();
        /**
         * The row order Unstranded, FR, RF is fixed; Update.row and the worker's strand loop index
         * into it, and column 1 holds the rate.
         */
        final DefaultTableModel results = new DefaultTableModel(new Object[][]{{"Unstranded", "Calculating…"}, {"FR", "Calculating…"}, {"RF", "Calculating…"}}, new String[]{"Strand condition", "Mapping rate"}) {
            @Override public boolean isCellEditable(int row, int column) { return false; }
        };
        /**
         * Once finish has run, later updates are ignored so a late published status cannot
         * overwrite the final message.
         */
        private boolean finished;

        ComparisonView(String sample) {
            super(new BorderLayout(8, 12));
            setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
            JPanel heading = new JPanel(new BorderLayout(0, 8));
            heading.add(new JLabel("Sample: " + sample), BorderLayout.NORTH);
            heading.add(status, BorderLayout.CENTER);
            progress.setIndeterminate(true);
            heading.add(progress, BorderLayout.SOUTH);
            add(heading, BorderLayout.NORTH);
            JTable table = new JTable(results);
            table.setRowHeight(Math.max(28, table.getRowHeight()));
            table.getTableHeader().setReorderingAllowed(false);
            table.setFocusable(false);
            JPanel comparison = new JPanel(new BorderLayout());
            // The table sits in no scroll pane, so its header is added by hand; otherwise it would
            // not appear.
            comparison.add(table.getTableHeader(), BorderLayout.NORTH);
            comparison.add(table, BorderLayout.CENTER);
            add(comparison, BorderLayout.CENTER);
            add(new JLabel("<html><div style='width: 390px'><b>How to choose</b><br>Unstranded accepts both orientations and can give a higher mapping rate. Do not choose it solely because its rate is highest.<br><br>If Forward (FR) and Reverse (RF) differ substantially, the higher-rate condition is a strong candidate.<br><br>Similar FR and RF rates, or low mapping rates, are inconclusive. Use the library preparation's known strandedness when available.</div></html>"), BorderLayout.SOUTH);
            setPreferredSize(new Dimension(560, 390));
        }

        void update(Update update) {
            if (finished) return;
            status.setText(update.status());
            // Locale.ROOT keeps a dot decimal, e.g. 87.456 becomes "87.46%" in any default locale.
            if (update.rate() != null) results.setValueAt(String.format(Locale.ROOT, "%.2f%%", update.rate()), update.row(), 1);
        }

        /**
         * Only cells still showing "Calculating…" get the pending text, so rates already computed
         * stay visible.
         */
        void finish(String message, String pending) {
            finished = true;
            status.setText(message);
            progress.setIndeterminate(false);
            progress.setVisible(false);
            for (int row = 0; row < results.getRowCount(); row++) if (results.getValueAt(row, 1).equals("Calculating…")) results.setValueAt(pending, row, 1);
        }
    }

    /**
     * Blocks until the dialog closes, because setVisible on an application-modal dialog does not
     * return until then. Each call works in a fresh UUID-named directory under input.
     */
    static void show(Component owner, KallistoPreference settings, String sample, List<Path> reads, Path input) {
        Path directory = input.resolve("kallisto-strand-comparison." + UUID.randomUUID());
        Path work = directory.resolve(".work");
        // The extra fastp option caps processing at 10,000 reads, keeping the comparison short.
        String comparisonOptions = settings.getFastpOptions() + " --reads_to_process=10000";
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(owner), "Compare Strand Conditions", Dialog.ModalityType.APPLICATION_MODAL);
        ComparisonView view = new ComparisonView(sample);
        JButton close = new JButton("Stop");
        JPanel pane = new JPanel(new BorderLayout(8, 8));
        pane.add(view);
        pane.add(close, BorderLayout.SOUTH);
        dialog.setContentPane(pane);
        // Closing the window is routed through the window listener below, so a running comparison
        // is stopped rather than abandoned.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        AtomicBoolean stop = new AtomicBoolean();
        // Holds the execution that Stop must cancel; the worker sets it before each step.
        AtomicReference<PipelineTaskExecution> current = new AtomicReference<>();
        PipelineComparisonRetry.CleanupState cleanup = new PipelineComparisonRetry.CleanupState();
        // Lets Stop interrupt the worker thread; it is null before the worker starts and after it
        // finishes.
        AtomicReference<Thread> thread = new AtomicReference<>();
        SwingWorker<Void, Update> worker = new SwingWorker<>() {
            private PipelineRunLog log;
            // NaN marks a strand not yet measured; displayRates shows only finite entries.
            private final double[] rates = {Double.NaN, Double.NaN, Double.NaN};
            private final PipelineNativeThreadMode fastpMode = new PipelineNativeThreadMode(null, "fastp");
            private final PipelineNativeThreadMode kallistoMode = new PipelineNativeThreadMode(null, "kallisto");
            // Delegates each fastp or Kallisto step to PipelineComparisonRetry with the shared
            // stop flag, current execution and cleanup state. Retry messages are republished as
            // status-only updates.
            private Map<String, Object> execute(PipelineComparisonRetry.Factory factory, List<Path> inputs, PipelineNativeThreadMode mode) throws Exception {
                return PipelineComparisonRetry.execute(factory, mode, log, sample, inputs, current, stop, cleanup, message -> publish(new Update(message, -1, null)), 5_000L);
            }

            @Override protected Void doInBackground() throws Exception {
                // The thread is recorded first so a Stop pressed at any later point can interrupt
                // it.
                thread.set(Thread.currentThread());
                // This sits outside the try, so if the directory cannot be created, removeWork is
                // not attempted.
                Files.createDirectory(directory);
                try {
                    new CreateWorkingDirectoryTask(work, true).call();
                    log = new PipelineRunLog(work);
                    log.event("RUN_STARTED", null, Map.of("processing_method", "kallisto_strand_comparison", "samples", List.of(Map.of("sample", sample, "reads_in_order", reads.stream().map(PipelineRunLog::file).toList())), "paired_end", reads.size() == 2, "fastp_options", comparisonOptions, "index", PipelineRunLog.file(Path.of(settings.getHisat2Index())), "fragment_mean", settings.mean(), "fragment_sd", settings.sd()));
                    log.event("RUN_DIRECTORY_CREATED", null, Map.of("path", directory));
                    // The inner try starts only after log exists, so the catch below can always
                    // write to it.
                    try {
                        publish(new Update("Checking input FASTQ files…", -1, null));
                        PipelineValidateInputTask validation = new PipelineValidateInputTask(sample, reads);
                        log.describe(validation, sample, reads, List.of(), List.of());
                        log.plan(List.of(validation));
                        // Validation runs directly rather than through the retry helper;
                        // publishing it in current still lets Stop cancel it.
                        PipelineTaskExecution check = new PipelineTaskExecution(validation, log, null);
                        current.set(check);
                        check.execute(validation);
                        // current is cleared only if it still holds this check.
                        current.compareAndSet(check, null);

                        List<Path> filtered = new ArrayList<>();
                        // One output per input, read1.fastq.gz and read2.fastq.gz for a pair.
                        // These fastp outputs become Kallisto's inputs.
                        for (int i = 0; i < reads.size(); i++) filtered.add(work.resolve("pre-alignment/read" + (i + 1) + ".fastq.gz"));
                        publish(new Update("Filtering up to 10,000 " + (reads.size() == 2 ? "read pairs" : "reads") + " with fastp…", -1, null));
                        // The factory builds a new workspace and FastpTask on every attempt, and
                        // each output path goes through fastp.stage.
                        execute(() -> {
                            PipelineTaskWorkspace fastp = new PipelineTaskWorkspace(work, "compare-fastp");
                            return new PipelineComparisonRetry.Attempt(new FastpTask(sample, Path.of(settings.getFastpExecutable()), comparisonOptions, reads, fastp.stage(filtered), fastp.stage(work.resolve("pre-alignment/fastp.json")), fastp.stage(work.resolve("pre-alignment/fastp.html")), true), fastp);
                        }, reads, fastpMode);

                        StringBuilder result = new StringBuilder("sample\tstrand\tpseudoalignment_percent\n");
                        for (String strand : List.of("Unstranded", "FR", "RF")) {
                            // The row equals the strand's position in the fixed list, matching the
                            // table's row order.
                            int row = List.of("Unstranded", "FR", "RF").indexOf(strand);
                            publish(new Update("Calculating " + strand + " mapping rate…", -1, null));
                            Path target = work.resolve("alignment").resolve(strand);
                            // createDirectory fails if the strand directory already exists.
                            Files.createDirectory(target);
                            Map<String, Object> values = execute(() -> {
                                PipelineTaskWorkspace scope = new PipelineTaskWorkspace(work, "compare-" + strand);
                                return new PipelineComparisonRetry.Attempt(new KallistoTask(sample, Path.of(settings.getHisat2Executable()), Path.of(settings.getHisat2Index()), filtered, scope.stage(target.resolve("abundance.tsv")), scope.stage(target.resolve("run_info.json")), settings.mean(), settings.sd(), strand), scope);
                            }, filtered, kallistoMode);
                            // KallistoTask reports a fraction, so it is scaled to a percent, e.g.
                            // 0.8734 becomes 87.34.
                            double rate = ((Number) values.get("alignmentRate")).doubleValue() * 100.0;
                            rates[row] = rate;
                            result.append(sample).append('\t').append(strand).append('\t').append(Double.toString(rate)).append('\n');
                            publish(new Update(strand + " calculated.", row, rate));
                        }
                        publish(new Update("Finishing comparison…", -1, null));
                        // A stop requested during the last Kallisto run still prevents the result
                        // file from being written; the catch then logs RUN_STOPPED.
                        if (stop.get()) throw new InterruptedException("Comparison stopped");
                        // CREATE_NEW makes the write fail rather than overwrite an existing file.
                        Files.writeString(directory.resolve("strand-comparison.tsv"), result, StandardOpenOption.CREATE_NEW);
                        log.event("RUN_SUCCEEDED", null, Map.of("comparison", directory.resolve("strand-comparison.tsv")));
                    } catch (Exception failure) {
                        // The flag decides between a stop and a failure; the rethrow lets done()
                        // see the outcome.
                        log.event(stop.get() ? "RUN_STOPPED" : "RUN_FAILED", null, Map.of("reason", failure.toString()));
                        throw failure;
                    }
                } finally {
                    // Any pending interrupt is cleared before cleanup and restored in the inner
                    // finally.
                    boolean interrupted = Thread.interrupted();
                    try {
                        // A false return means cleanup was deferred, so the files are kept and
                        // only a warning is logged.
                        if (!removeWork(directory, work, cleanup)) Logger.getLogger(KallistoStrandComparison.class.getName()).warning("Comparison temporary files retained because attempt cleanup was not confirmed: " + work);
                    } catch (IOException failure) {
                        // If deletion fails, the state is marked retained before rethrowing, so
                        // done() reports kept files.
                        cleanup.retain();
                        throw failure;
                    } finally {
                        // Clearing the reference stops a later Stop from interrupting this pooled
                        // thread after it has moved on.
                        thread.set(null);
                        if (interrupted) Thread.currentThread().interrupt();
                    }
                }
                return null;
            }

            @Override protected void process(List<Update> updates) {
                // After Stop, progress updates are dropped so "Stopping comparison…" stays
                // visible.
                if (!stop.get()) for (Update update : updates) view.update(update);
            }

            // Runs on the event thread. get() rethrows a worker failure wrapped in an
            // ExecutionException, so getCause() is the real error.
            @Override protected void done() {
                try {
                    get();
                    // Rates are shown before finish, because view.update is ignored once finished
                    // is set. This also restores rates whose updates process dropped after a stop.
                    displayRates();
                    view.finish(cleanup.deferred() ? "Comparison complete. Temporary files retained." : "Comparison complete. Choose the strand in the main dialog.", "Unavailable");
                } catch (Exception failure) {
                    displayRates();
                    view.finish(stop.get() ? "Comparison stopped." : "Comparison failed. See the error details.", stop.get() ? "Stopped" : "Failed");
                    if (!stop.get()) Logger.getLogger(KallistoStrandComparison.class.getName()).log(Level.WARNING, "Strand comparison failed", failure.getCause());
                    if (!stop.get()) JOptionPane.showMessageDialog(dialog, String.valueOf(failure.getCause()), "Comparison Failed", JOptionPane.ERROR_MESSAGE);
                }
                // The tooltip points to the kept work directory.
                if (cleanup.deferred()) view.status.setToolTipText("Temporary files retained: " + work);
                close.setEnabled(true);
                close.setText("Close");
                // Every Stop listener is replaced, so the button now only closes the dialog.
                for (ActionListener listener : close.getActionListeners()) close.removeActionListener(listener);
                close.addActionListener(event -> dialog.dispose());
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            }

            private void displayRates() {
                for (int row = 0; row < rates.length; row++) if (Double.isFinite(rates[row])) view.update(new Update("", row, rates[row]));
            }
        };

        // Runs on the event thread. It sets the flag and requests cancellation at once, and leaves
        // the blocking wait to a separate SwingWorker.
        close.addActionListener(event -> {
            stop.set(true);
            close.setEnabled(false);
            view.status.setText("Stopping comparison…");
            PipelineTaskExecution running = current.get();
            if (running != null) running.requestCancellation();
            new SwingWorker<Void, Void>() {
                @Override protected Void doInBackground() throws Exception {
                    if (running != null) {
                        boolean confirmed = false;
                        try {
                            // Repeats 10-second waits until cleanup is confirmed or the processes
                            // report stopped. If it is never confirmed, even when stopAndCleanup
                            // throws, cleanup is retained so removeWork keeps the files.
                            do {
                                confirmed = running.stopAndCleanup(Duration.ofSeconds(10));
                            } while (!confirmed && !running.processesStopped());
                        } finally {
                            if (!confirmed) cleanup.retain();
                        }
                    }
                    // The worker is interrupted only after the process wait, so a blocked step in
                    // doInBackground ends.
                    Thread workerThread = thread.get();
                    if (workerThread != null) workerThread.interrupt();
                    return null;
                }
            }.execute();
        });
        dialog.addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent event) {
                // Before the worker is done, closing the window acts like pressing Stop.
                if (worker.isDone()) dialog.dispose();
                else close.doClick();
            }
        });
        // The worker starts before setVisible, which blocks for this modal dialog.
        worker.execute();
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }
}
