/*
 * Runs one import-preparation job at a time without blocking the Swing event thread, and tracks it
 * as IDLE, PREPARING, READY or FAILED. start() must be called on the EDT. It runs the callable on
 * a SwingWorker and, in done() back on the EDT, stores the result and marks READY. Failures go
 * through reportFailure, which records the error on a background worker and then marks FAILED and
 * notifies on the EDT. A READY instance refuses further starts, while FAILED and IDLE allow a new
 * one. prepareResults is a static check that the preparation callable can use to validate
 * completed samples and stamp tool versions on them.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/** Keeps one import-preparation operation alive and exclusive without
 * holding the EDT */
final class PipelineImportPreparation<T> {
    private enum Phase {IDLE, PREPARING, READY, FAILED}

    /**
     * Phase and result have no synchronization, so they are read and written only on the EDT,
     * where start(), done() and the failure callbacks run.
     */
    private Phase phase = Phase.IDLE;
    private T result;

    boolean busy() {
        return phase == Phase.PREPARING;
    }

    boolean ready() {
        return phase == Phase.READY;
    }

    T result() {
        // Returns null in every state except READY, so a stale value is never exposed after a
        // failure or while a new run is in progress.
        return ready() ? result : null;
    }

    boolean start(Callable<T> prepare, Runnable started,
            Consumer<T> completed, Consumer<Throwable> failed) {
        // Same as the five-argument form, with a failure recorder that does nothing.
        return start(prepare, started, completed, failed, ignored -> {});
    }

    boolean start(Callable<T> prepare, Runnable started,
            Consumer<T> completed, Consumer<Throwable> failed,
            Consumer<Throwable> recordFailure) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException(
                    "Import preparation must start on the EDT");
        }
        // Returns false while a run is in progress or after a successful one. An earlier failure
        // does not block a retry.
        if (busy() || ready()) {
            return false;
        }
        phase = Phase.PREPARING;
        result = null;
        try {
            // The started callback runs before the worker is scheduled. If it throws, the failure
            // is reported and start() still returns true.
            started.run();
            new SwingWorker<T, Void>() {
                @Override
                protected T doInBackground() throws Exception {
                    // A null from the callable becomes a NullPointerException and is treated as a
                    // failure, so READY always comes with a non-null result.
                    return Objects.requireNonNull(prepare.call());
                }

                @Override
                protected void done() {
                    try {
                        // get() wraps background exceptions in ExecutionException, so the cause is
                        // reported when present. If completed.accept throws after READY is set,
                        // the instance moves into the failure path and ends in FAILED.
                        result = get();
                        phase = Phase.READY;
                        completed.accept(result);
                    } catch (Throwable e) {
                        reportFailure(e instanceof ExecutionException
                                && e.getCause() != null ? e.getCause() : e,
                                recordFailure, failed);
                    }
                }
            }.execute();
        } catch (Throwable e) {
            reportFailure(e, recordFailure, failed);
        }
        // True means a run was accepted, even if its failure has already been reported.
        return true;
    }

    private void reportFailure(Throwable error,
            Consumer<Throwable> recordFailure,
            Consumer<Throwable> failed) {
        // Staying in PREPARING while the failure is recorded keeps busy() true, so no new start
        // can begin before FAILED is reached.
        phase = Phase.PREPARING;
        result = null;
        try {
            // The failure recorder runs off the EDT. Its own exceptions are attached as suppressed
            // ones, and the same object is skipped because a throwable can't suppress itself.
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() {
                    try {
                        recordFailure.accept(error);
                    } catch (Throwable loggingFailure) {
                        if (loggingFailure != error) {
                            error.addSuppressed(loggingFailure);
                        }
                    }
                    return null;
                }

                @Override
                protected void done() {
                    phase = Phase.FAILED;
                    failed.accept(error);
                }
            }.execute();
        } catch (Throwable schedulingFailure) {
            if (schedulingFailure != error) {
                error.addSuppressed(schedulingFailure);
            }
            phase = Phase.FAILED;
            failed.accept(error);
        }
    }

    /**
     * The first sample's method decides which tool versions are required. For example, Kallisto
     * needs fastp, Kallisto and the platform entry, and each value must be non-blank. Every sample
     * must then have a non-empty regular result file before versions are stamped on it. Samples
     * are changed in place, and an immutable copy of the list is returned. An empty snapshot is
     * rejected.
     */
    static List<RnaSeqPipelineResult> prepareResults(
            List<RnaSeqPipelineResult> snapshot,
            Map<String, String> versions) throws IOException {
        if (snapshot.isEmpty()) {
            throw new IOException(
                    "No completed sample is available for import");
        }
        boolean kallisto = snapshot.get(0).getMethod().equals("Kallisto");
        for (String tool : kallisto
                ? List.of("fastp", "Kallisto", "Subio Platform")
                : List.of("fastp", "HISAT2", "StringTie", "Subio Platform")) {
            if (versions.get(tool) == null || versions.get(tool).isBlank()) {
                throw new IOException(
                        "Recorded version is unavailable for " + tool);
            }
        }
        for (RnaSeqPipelineResult sample : snapshot) {
            if (sample.getResultFilePath() == null
                    || !Files.isRegularFile(sample.getResultFilePath())
                    || Files.size(sample.getResultFilePath()) == 0) {
                throw new IOException(
                        "Completed sample result is missing or empty: "
                                + sample.getResultFilePath());
            }
            sample.setFastpVersion(versions.get("fastp"));
            sample.setHisat2Version(versions.get("HISAT2"));
            sample.setStringTieVersion(versions.get("StringTie"));
            sample.setSubioPlatformVersion(versions.get("Subio Platform"));
            if (kallisto) {
                sample.setKallistoVersion(versions.get("Kallisto"));
            }
        }
        return List.copyOf(snapshot);
    }
}
