/*
 * Runs one attempt of a publishable task and reconciles its outcome with the run journal, an
 * optional private workspace and cancellation that may arrive from another thread. On the worker
 * thread, execute either reuses a saved generated-output checkpoint whose fingerprints still
 * match, or prepares the workspace, calls the body, publishes, checkpoints native output,
 * validates and marks success. Failures are journaled as failed, or as interrupted when
 * cancellation was requested. requestCancellation and stopAndCleanup run from elsewhere; the gate
 * monitor serializes the thread, success, failure and result state with them. The finished latch
 * lets stopAndCleanup wait for execute to end, or for a cancellation that won before the attempt
 * started, before it chooses which outputs to delete or retain.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.elvera.framework.rnaseq.pipeline.KallistoGeneCountsTask;
import jp.elvera.framework.rnaseq.pipeline.PipelineArtifactValidator;
import jp.elvera.framework.rnaseq.pipeline.PipelineBamValidator;
import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;
import jp.elvera.framework.rnaseq.pipeline.PipelineTaskWorkspace;
import jp.elvera.framework.rnaseq.pipeline.PipelineValidateInputTask;
import jp.elvera.framework.rnaseq.task.Hisat2Task;
import jp.elvera.framework.rnaseq.task.PublishListener;
import jp.elvera.framework.rnaseq.task.PublishableTask;
import jp.elvera.framework.rnaseq.task.Sam2BamTask;
import jp.elvera.framework.rnaseq.task.TaskResources;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.task.StringTieTask;

/**
 * Owns one task attempt and serializes success, failure and cancellation.
 */
final class PipelineTaskExecution {
    private final PublishableTask task;
    private final PipelineRunLog journal;
    private final PipelineTaskWorkspace workspace;
    private final TaskResources resources;
    /**
     * Released either by execute's finally block or by requestCancellation when it wins the start
     * race, so stopAndCleanup can proceed even if the body never runs; an extra countDown on a
     * released latch has no effect.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    private final Object gate = new Object();
    /**
     * Only one of execute (0 to 1) and requestCancellation (0 to 2) can win the compareAndSet from
     * 0, which decides once whether the attempt runs at all.
     */
    private final AtomicInteger phase = new AtomicInteger(); // 0 pending, 1 running, 2 cancelled before start
    private volatile boolean cancellationRequested;
    private volatile boolean processesStopped;
    /**
     * succeeded, thread and result are read and written under gate so that stopAndCleanup never
     * interrupts an attempt that has already committed to success.
     */
    private boolean succeeded;
    private boolean failed;
    private Thread thread;
    /**
     * generatedSam holds the result of a native tool that returned normally, or the saved result
     * of an earlier attempt; observations are the journal's file records of each destination taken
     * at publication, fingerprints are the checksummed records once persisted, recorded marks the
     * checkpoint as stored and rejected marks output that failed content validation and so must
     * not be retained.
     */
    private Map<String, Object> result;
    private Map<String, Object> generatedSam;
    private List<Map<String, Object>> generatedSamObservations;
    private List<Map<String, Object>> generatedSamFingerprints;
    private boolean generatedSamRecorded;
    private boolean generatedSamRejected;
    private final ArtifactValidation artifactValidation;

    @FunctionalInterface
    interface ArtifactValidation {
        Map<String, Object> validate(PublishableTask task, List<Path> inputs, List<Path> outputs, Map<String, Object> result)
                throws IOException, InterruptedException;
    }

    PipelineTaskExecution(PublishableTask task, PipelineRunLog journal, PipelineTaskWorkspace workspace) {
        this(task, journal, workspace, PipelineArtifactValidator::validate);
    }

    PipelineTaskExecution(
            PublishableTask task,
            PipelineRunLog journal,
            PipelineTaskWorkspace workspace,
            ArtifactValidation artifactValidation) {
        this.task = task;
        this.journal = journal;
        this.workspace = workspace;
        this.artifactValidation = artifactValidation;
        // Each line reported by the task's subprocesses is written to the journal on the "process"
        // channel.
        resources = TaskResources.reportingTo(line -> journal.message(task, "process", line));
    }

    Map<String, Object> execute(Callable<Map<String, Object>> body) throws Exception {
        synchronized (gate) {
            // The cancellation flag and the start compareAndSet are checked under gate, so
            // stopAndCleanup either sees the recorded thread and can interrupt it, or the attempt
            // is refused here.
            if (cancellationRequested || !phase.compareAndSet(0, 1)) {
                throw new CancellationException("Attempt cancelled before start");
            }
            thread = Thread.currentThread();
            task.attachResources(resources);
        }
        PublishListener listener = lines -> journal.message(task, "task", lines);
        task.addPublishListener(listener);
        long time = System.nanoTime();
        try {
            journal.started(task);
            journal.verifyExpectedInputs(task);
            PipelineRunLog.GeneratedOutputs savedGenerated = journal.generated(task);
            Map<String, Object> returned;
            // Resume path: the body is not run again; each saved file must still match its
            // fingerprint, otherwise the output is left in place and the attempt fails.
            if (savedGenerated != null) {
                generatedSam = savedGenerated.result();
                generatedSamFingerprints = savedGenerated.fingerprints();
                generatedSamRecorded = true;
                for (Map<String, Object> file : generatedSamFingerprints) {
                    if (!PipelineBamValidator.matchesFingerprint(
                            Path.of(file.get("path").toString()),
                            file)) {
                        throw new IOException("Saved generated native output changed; retained for inspection");
                    }
                }
                returned = generatedSam;
            } else {
                if (workspace != null) workspace.prepare();
                try {
                    returned = body.call();
                } catch (Exception error) {
                    // Inputs are re-checked before rethrowing; if that check throws, its exception
                    // replaces the body's error.
                    journal.verifyExpectedInputs(task);
                    throw error;
                }
                journal.verifyExpectedInputStates(task);
                synchronized (gate) {
                    // Alignment, quantification and assembly tasks with a workspace still publish
                    // when cancellation arrived after the tool returned, so stopAndCleanup can
                    // retain their output for resume instead of deleting it.
                    boolean completedNative = (task instanceof Hisat2Task
                            || task instanceof KallistoTask
                            || task instanceof StringTieTask)
                            && workspace != null;
                    if ((cancellationRequested || Thread.currentThread().isInterrupted()) && !completedNative) {
                        throw new InterruptedException("Attempt cancelled before publication");
                    }
                    if (workspace != null) {
                        // Publication moves outputs to their destinations, and returned is
                        // replaced by the map workspace.finalPaths produces from it.
                        workspace.publish();
                        returned = workspace.finalPaths(returned);
                    }
                    if (completedNative) {
                        generatedSam = returned;
                        // Size and modification records taken now are compared against fresh
                        // fingerprints in recordGeneratedSam, so any change in between is caught.
                        generatedSamObservations = workspace.destinations().stream()
                                .map(PipelineRunLog::file)
                                .toList();
                    }
                }
            }
            // The checkpoint is persisted before content validation; on the resume path it was
            // already recorded, so this call returns at once.
            if (generatedSam != null) recordGeneratedSam();
            if (cancellationRequested || Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Attempt cancelled before output validation");
            }
            Map<String, Object> validation = null;
            if (task instanceof PipelineReindexTask && workspace != null) {
                Path bam = (Path) returned.get("destination");
                // A trailing ".bam" becomes ".bai", so sample.bam pairs with sample.bai; a name
                // not ending in ".bam" stays unchanged.
                Path bai = bam.resolveSibling(bam.getFileName().toString().replaceFirst("\\.bam$", ".bai"));
                validation = PipelineBamValidator.validateExisting(bam, bai);
                // journal.event returns whether the record was persisted; an unpersisted
                // validation fails the attempt.
                if (!journal.event("TASK_VALIDATED", task, validation)) {
                    throw new IOException("Cannot persist reindex validation");
                }
            } else if (task instanceof Sam2BamTask && workspace != null) {
                Path sam = (Path) returned.get("source");
                Path bam = (Path) returned.get("destination");
                Path bai = bam.resolveSibling(bam.getFileName().toString().replaceFirst("\\.bam$", ".bai"));
                journal.message(task, "validation", "Checking complete BAM, BAI and source SAM: " + bam);
                validation = PipelineBamValidator.validate(sam, bam, bai);
                if (!journal.event("TASK_VALIDATED", task, validation)) {
                    throw new IOException("BAM validation record could not be persisted; retaining SAM");
                }
            } else if (workspace != null) {
                journal.message(
                        task,
                        "validation",
                        "Checking published outputs for " + task.getClass().getSimpleName());
                try {
                    validation = artifactValidation.validate(
                            task,
                            journal.inputs(task),
                            workspace.destinations(),
                            returned);
                    // For native output, the checksums captured at the checkpoint must agree with
                    // what validation saw.
                    if (generatedSam != null) {
                        PipelineArtifactValidator.verifyGeneratedFingerprints(generatedSamFingerprints, validation);
                    }
                } catch (IOException | InterruptedException | RuntimeException failure) {
                    // Output is rejected only for genuine validation failures; failures caused by
                    // cancellation or an interrupt leave it eligible for retention.
                    if (generatedSam != null
                            && !cancellationRequested
                            && !Thread.currentThread().isInterrupted()
                            && !(failure instanceof InterruptedIOException)) {
                        generatedSamRejected = true;
                        journal.event("TASK_OUTPUTS_REJECTED", task, Map.of("reason", failure.toString()));
                    }
                    throw failure;
                }
                if (validation != null && !journal.event("TASK_VALIDATED", task, validation)) {
                    throw new IOException("Output validation record could not be persisted: "
                            + task.getClass().getSimpleName());
                }
            }
            // The last cancellation check and the success flag are set together under gate; after
            // that point stopAndCleanup no longer interrupts the thread.
            synchronized (gate) {
                if (cancellationRequested || Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("Attempt cancelled after validation");
                }
                result = returned;
                succeeded = true;
            }
            // Duration is reported in milliseconds; the last argument says whether a validation
            // record exists.
            boolean completionRecorded = journal.succeeded(
                    task,
                    returned,
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - time),
                    validation != null);
            // The source SAM is removed only when its BAM was validated, success was persisted and
            // no cancellation arrived; the supplier passed on lets removal notice a later
            // cancellation.
            if (task instanceof Sam2BamTask && validation != null && completionRecorded && !cancellationRequested) {
                deleteValidatedSam((Path) returned.get("source"), validation);
            }
            // Clears the saved generated-output checkpoint once the attempt has succeeded.
            journal.forgetGenerated(task);
            return returned;
        } catch (Exception | Error error) {
            // Thread.interrupted both reads and clears the interrupt status while the failure is
            // journaled; the finally block restores it before the error is rethrown.
            boolean restoreInterrupt = Thread.interrupted();
            try {
                if (error instanceof KallistoGeneCountsTask.NoMatchingGenes missing
                        && workspace != null
                        && !cancellationRequested
                        && !restoreInterrupt) {
                    // An empty gene aggregation copies the tool's report to the second workspace
                    // destination and records why, unless the attempt was cancelled or
                    // interrupted.
                    Path report = workspace.destinations().get(1);
                    Files.copy(missing.report, report);
                    journal.event("GENE_AGGREGATION_EMPTY", task,
                            Map.of("excluded_report", report, "reason", error.getMessage()));
                }
                synchronized (gate) {
                    // Under gate, a requested cancellation is journaled as an interruption;
                    // otherwise failed is set so stopAndCleanup does not also record a
                    // cancellation.
                    if (cancellationRequested) {
                        journal.event("TASK_INTERRUPTED", task, Map.of("exception", error.toString()));
                    } else {
                        failed = true;
                        journal.failed(task, error, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - time));
                        // Invalid input records a task failure but no RUN_FAILED event.
                        if (!(error instanceof PipelineValidateInputTask.InvalidInput)) {
                            journal.event("RUN_FAILED", task, Map.of("exception", error.toString()));
                        }
                    }
                }
            } finally {
                if (restoreInterrupt) Thread.currentThread().interrupt();
            }
            throw error;
        } finally {
            // Runs on every exit: the listener is detached, the thread reference cleared and the
            // latch released, which unblocks stopAndCleanup.
            task.removePublishListener(listener);
            synchronized (gate) {
                thread = null;
            }
            finished.countDown();
        }
    }

    void requestCancellation() {
        // The flag is seen by execute at each checkpoint; if the attempt has not yet started,
        // moving phase to 2 makes execute refuse to start, and the latch is released here.
        cancellationRequested = true;
        if (phase.compareAndSet(0, 2)) finished.countDown();
    }

    /**
     * Stops subprocesses and worker thread first. Private outputs are removed
     * only after that engine-owned quiescence is proven.
     */
    synchronized boolean stopAndCleanup(Duration timeout) throws InterruptedException {
        // Cancels first, stops subprocesses through resources, and interrupts the worker unless it
        // already succeeded. Outputs are touched only after both the latch and
        // resources.awaitStopped confirm quiescence within one shared deadline.
        requestCancellation();
        resources.cancel();
        synchronized (gate) {
            if (thread != null && !succeeded) thread.interrupt();
        }
        // One deadline covers both waits: with a 10 s timeout and 7 s spent on the latch,
        // awaitStopped gets the remaining 3 s, and never less than zero.
        long deadline = System.nanoTime() + timeout.toNanos();
        if (finished.await(timeout.toNanos(), TimeUnit.NANOSECONDS)
                && resources.awaitStopped(Duration.ofNanos(Math.max(0L, deadline - System.nanoTime())))) {
            processesStopped = true;
            // A succeeded attempt keeps its outputs; an attempt that neither succeeded nor failed
            // is journaled as cancelled; failures were already journaled by execute.
            if (succeeded()) {
                journal.event("CLEANUP_SKIPPED_COMPLETED", task,
                        Map.of("reason", "Completed outputs retained"));
            } else if (!failed) {
                journal.cancelled(task);
            }
            journal.cleanup(task, false);
            try {
                // Native output is kept unless validation rejected it; if the attempt did not
                // succeed, its checkpoint is persisted now so resume can validate it. An
                // InterruptedException from that call propagates rather than deferring cleanup.
                boolean retainGenerated = generatedSam != null && !generatedSamRejected;
                if (retainGenerated && !succeeded()) {
                    recordGeneratedSam();
                    journal.event("TASK_GENERATED_OUTPUTS_RETAINED", task,
                            Map.of("reason",
                                    "Native quantification/alignment/assembly returned normally; "
                                            + "complete output validation will run on Resume"));
                }
                // No workspace counts as clean; incomplete attempts without retained output use
                // cleanupIncomplete, while succeeded attempts and retained native output both use
                // cleanupAfterSuccess.
                boolean clean = workspace == null
                        || (!succeeded() && !retainGenerated
                        ? workspace.cleanupIncomplete()
                        : workspace.cleanupAfterSuccess());
                if (!clean) {
                    journal.event("CLEANUP_DEFERRED", task,
                            Map.of("reason", "Workspace ownership or output identity changed; retained"));
                    return false;
                }
                journal.cleanup(task, true);
                return true;
            } catch (IOException error) {
                journal.event("CLEANUP_DEFERRED", task, Map.of("reason", error.toString()));
                return false;
            }
        }
        // Reached when either wait timed out; nothing is deleted.
        journal.event(
                "CLEANUP_DEFERRED",
                task,
                Map.of("reason", "Process/thread termination could not be confirmed; outputs and inputs retained"));
        return false;
    }

    boolean processesStopped() {
        return processesStopped;
    }

    private void recordGeneratedSam() throws IOException, InterruptedException {
        // Idempotent: once the checkpoint is persisted, further calls do nothing.
        if (generatedSamRecorded) return;
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Generated output validation interrupted");
        }
        journal.message(
                task,
                "validation",
                "Saving checksums for generated native output before content validation.");
        List<Map<String, Object>> files = new ArrayList<>();
        for (Map<String, Object> observed : generatedSamObservations) {
            Path path = Path.of(observed.get("path").toString());
            // Each fresh fingerprint must keep the size and modification time observed at
            // publication, otherwise the checkpoint is refused.
            Map<String, Object> fingerprint = PipelineBamValidator.fingerprint(path);
            if (!fingerprint.get("size").equals(observed.get("size"))
                    || !fingerprint.get("modified").equals(observed.get("modified"))) {
                throw new IOException("Generated native output changed before checksum capture: " + path);
            }
            files.add(fingerprint);
        }
        if (!journal.event("TASK_OUTPUTS_READY", task,
                Map.of("files", files,
                        "result", generatedSam,
                        "tool_returned_normally", true,
                        "validation_status", "pending"))) {
            throw new IOException("Cannot persist generated output checkpoint; files retained");
        }
        // State changes only after the event was persisted, so a failed write leaves recorded
        // false and a later call retries.
        generatedSamRecorded = true;
        generatedSamFingerprints = files;
        journal.rememberGenerated(task, generatedSam, files);
    }

    void cleanupSuccessfulWorkspace() {
        // Same cleanup, with the confirmation result discarded.
        cleanupSuccessfulWorkspaceConfirmed();
    }

    boolean cleanupSuccessfulWorkspaceConfirmed() {
        // Returns true with no workspace or on a confirmed cleanup; otherwise the deferral is
        // journaled and false returned.
        if (workspace == null) return true;
        try {
            if (workspace.cleanupAfterSuccess()) return true;
            journal.event("CLEANUP_DEFERRED", task,
                    Map.of("reason", "Private temporary area retained; completed output files are safe"));
        } catch (IOException error) {
            journal.event("CLEANUP_DEFERRED", task, Map.of("reason", error.toString()));
        }
        return false;
    }

    private void deleteValidatedSam(Path sam, Map<String, Object> validation) {
        PipelineSamCleanupTask.remove(journal, task, sam, validation, () -> cancellationRequested);
    }

    boolean succeeded() {
        // Read under gate so callers on other threads see the worker's last committed state.
        synchronized (gate) {
            return succeeded;
        }
    }

    Map<String, Object> result() {
        synchronized (gate) {
            return result;
        }
    }
}
