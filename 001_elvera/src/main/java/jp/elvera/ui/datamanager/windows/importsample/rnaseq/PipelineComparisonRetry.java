/*
 * Runs one comparison task and retries it with fewer native threads when the failure carries
 * thread evidence. Each loop asks the factory for a fresh attempt, applies the thread mode, logs
 * it, exposes the execution through current so other threads can reach it, and then runs it. After
 * each attempt, an execution that did not succeed is stopped and cleaned. If cleanup cannot be
 * confirmed, CleanupState records a deferral. A stop flag or an interrupt ends the loop with
 * InterruptedException.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import jp.elvera.framework.rnaseq.pipeline.PipelineNativeThreadMode;
import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;
import jp.elvera.framework.rnaseq.pipeline.PipelineTaskWorkspace;
import jp.elvera.framework.rnaseq.task.PublishableTask;
import jp.elvera.framework.rnaseq.task.ThreadedPipelineTask;

/**
 * Owns native-thread reduction retry for one comparison task.
 */
final class PipelineComparisonRetry {

  /**
   * The flag only ever goes from false to true, and may be read by a thread other than the one
   * that sets it.
   */
  static final class CleanupState {

    private final AtomicBoolean deferred = new AtomicBoolean();

    void retain() {
      deferred.set(true);
    }

    boolean deferred() {
      return deferred.get();
    }
  }

  record Attempt(PublishableTask task,
    PipelineTaskWorkspace workspace) {
  }

  @FunctionalInterface
  interface Factory {
    Attempt create() throws Exception;
  }

  static Map<String, Object> execute(Factory factory,
    PipelineNativeThreadMode mode,
    PipelineRunLog log,
    String sample,
    List<Path> inputs,
    AtomicReference<PipelineTaskExecution> current,
    AtomicBoolean stop,
    CleanupState cleanup,
    Consumer<String> status,
    long delayMillis) throws Exception {
    while (!stop.get()
      && !Thread.currentThread().isInterrupted()) {
      Attempt attempt = factory.create();
      PublishableTask task = attempt.task();
      // Every task from the factory must be a ThreadedPipelineTask, or this cast throws before
      // anything runs.
      ThreadedPipelineTask threaded = (ThreadedPipelineTask) task;
      mode.apply(threaded);
      log.describe(task, sample, inputs, attempt.workspace());
      log.plan(List.of(task));
      // If the SELECTED event cannot be persisted, the attempt fails before it starts.
      if (!log.event(mode.event("SELECTED"), task,
        java.util.Map.of("threads",
          Integer.valueOf(threaded.plannedThreadCount())))) {
        throw new PipelineNativeThreadMode.PersistenceFailed(
          task.getClass().getSimpleName(), null);
      }
      PipelineTaskExecution execution =
        new PipelineTaskExecution(task, log, attempt.workspace());
      current.set(execution);
      boolean cleanupConfirmed = false;
      Map<String, Object> outcome;
      try {
        outcome =
          execution.execute(task);
        // On success, cleanup is confirmed only if the execution reports that its workspace was
        // removed.
        cleanupConfirmed =
          execution.cleanupSuccessfulWorkspaceConfirmed();
      } catch (Exception failure) {
        try {
          if (execution.succeeded() != true) {
            // Thread.interrupted clears the flag so that cleanup runs without a pending interrupt.
            // The finally block sets the flag again, so the stop check after cleanup still sees
            // it.
            boolean interrupted = Thread.interrupted();
            try {
              // Cleanup is retried in 15-second rounds while processes are still running. Once
              // they have stopped and cleanup still fails, an IOException is thrown instead of
              // looping forever.
              while (!execution
                .stopAndCleanup(Duration.ofSeconds(15L))) {
                if (execution.processesStopped()) {
                  throw new java.io.IOException(
                    "Cannot safely clean the failed comparison attempt");
                }
              }
              cleanupConfirmed = true;
            } finally {
              if (interrupted) {
                Thread.currentThread().interrupt();
              }
            }
          }
        } finally {
          // If cleanup threw or was not confirmed, the deferral is recorded before any exception
          // propagates.
          if (cleanupConfirmed == false) {
            cleanup.retain();
          }
          // compareAndSet clears current only if it still holds this execution.
          current.compareAndSet(execution, null);
        }
        // A stop request takes priority over a retry.
        if (stop.get() || Thread.currentThread().isInterrupted()) {
          throw new InterruptedException("Comparison stopped");
        }
        String evidence =
          PipelineNativeThreadMode.evidence(threaded, failure);
        // A failure without thread evidence is rethrown unchanged.
        if (evidence == null) {
          throw failure;
        }
        int previous = threaded.plannedThreadCount();
        int next = mode.reduce(null, sample, evidence, previous);
        if (!log.event(mode.event("SWITCHED"), task,
          mode.snapshot())) {
          throw new PipelineNativeThreadMode.PersistenceFailed(
            task.getClass().getSimpleName(), null);
        }
        // For example, a task class named QuantTask with previous 8 and next 4 reports "Quant:
        // reducing threads 8 → 4; retrying…".
        status.accept(task.getClass().getSimpleName()
          .replace("Task", "") + ": reducing threads "
          + previous + " → " + next + "; retrying…");
        Thread.sleep(delayMillis);
        continue;
      } catch (Throwable failure) {
        try {
          if (execution.succeeded() != true) {
            boolean interrupted = Thread.interrupted();
            try {
              while (!execution
                .stopAndCleanup(Duration.ofSeconds(15L))) {
                if (execution.processesStopped()) {
                  throw new java.io.IOException(
                    "Cannot safely clean the failed comparison attempt");
                }
              }
              cleanupConfirmed = true;
            } finally {
              if (interrupted) {
                Thread.currentThread().interrupt();
              }
            }
          }
        } finally {
          if (cleanupConfirmed == false) {
            cleanup.retain();
          }
          current.compareAndSet(execution, null);
        }
        throw failure;
      }
      try {
        // The normal return path cleans up too when the execution returned without being marked
        // succeeded.
        if (execution.succeeded() != true) {
          boolean interrupted = Thread.interrupted();
          try {
            while (!execution
              .stopAndCleanup(Duration.ofSeconds(15L))) {
              if (execution.processesStopped()) {
                throw new java.io.IOException(
                  "Cannot safely clean the failed comparison attempt");
              }
            }
            cleanupConfirmed = true;
          } finally {
            if (interrupted) {
              Thread.currentThread().interrupt();
            }
          }
        }
      } finally {
        if (cleanupConfirmed == false) {
          cleanup.retain();
        }
        current.compareAndSet(execution, null);
      }
      return outcome;
    }
    // Reached only when a stop or an interrupt is seen before an attempt starts.
    throw new InterruptedException("Comparison stopped");
  }
}
