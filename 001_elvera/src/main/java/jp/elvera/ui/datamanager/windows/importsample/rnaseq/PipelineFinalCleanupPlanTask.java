/*
 * Builds a JSON cleanup plan for the completed result files and publishes it as cleanup-plan.json
 * in the run folder, without moving or deleting those files. The planner builds the plan, and the
 * plan is written to a staged file in a task workspace, forced to disk and fingerprinted. The file
 * is then published, and the published copy must match the staged sha256 and size. The run owner
 * marker is checked before staging and again just before publishing. Failures other than
 * cancellation are journaled and returned as a deferred result. Whenever a workspace was created,
 * it is cleaned up afterward.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.elvera.framework.rnaseq.pipeline.PipelineBamValidator;
import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;
import jp.elvera.framework.rnaseq.pipeline.PipelineTaskWorkspace;
import jp.elvera.framework.rnaseq.task.PublishableTask;

/**
 * Writes the final cleanup plan for the completed analysis files.
 * This task never moves or deletes analysis files.
 */
final class PipelineFinalCleanupPlanTask extends PublishableTask {

  static final String FILENAME =
    "cleanup-plan.json";

  private final Path run;
  private final PipelineRunLog journal;
  private final Map<String, Path> results;

  PipelineFinalCleanupPlanTask(Path run,
    PipelineRunLog journal,
    Map<String, Path> results) {
    this.run = run;
    this.journal = journal;
    this.results = results;
  }

  @Override
  public Map<String, Object> call() throws Exception {
    PipelineTaskWorkspace workspace = null;
    // Decides whether the finally block uses cleanup after success or cleanup of an incomplete
    // workspace.
    boolean published = false;
    try {
      notifyPublished(
        "Preparing final cleanup plan. Analysis files will not be moved or deleted.");
      // The copy gives the planner a snapshot that later changes to the caller's map cannot
      // affect.
      Map<String, Path> completed = new LinkedHashMap<>(results);
      PipelineFinalCleanupPlanner planner =
        new PipelineFinalCleanupPlanner(run, completed,
          this::cancellationRequested);
      JsonObject plan = planner.build();
      if (cancellationRequested()) {
        throw new InterruptedIOException(
          "Cleanup planning cancelled");
      }
      // Fails before anything is written if the run folder's owner no longer matches the plan.
      verifyOwner(plan);
      workspace = new PipelineTaskWorkspace(run,
        "final-cleanup-plan");
      Path destination = run.resolve(FILENAME);
      Path staged = workspace.stage(destination);
      workspace.prepare();
      // CREATE_NEW makes the write fail rather than overwrite if the staged file already exists.
      Files.writeString(staged,
        new GsonBuilder().setPrettyPrinting()
          .disableHtmlEscaping().create()
          .toJson(plan) + "\n",
        StandardOpenOption.CREATE_NEW);
      try (FileChannel channel = FileChannel.open(staged,
        StandardOpenOption.WRITE)) {
        // force(true) flushes content and metadata to storage before the file is fingerprinted and
        // published.
        channel.force(true);
      }
      Map<String, Object> expected =
        PipelineBamValidator.fingerprint(staged);
      if (cancellationRequested()) {
        throw new InterruptedIOException(
          "Cleanup planning cancelled before publication");
      }
      // The second owner check covers the time spent writing and flushing.
      verifyOwner(plan);
      workspace.publish();
      published = true;
      Map<String, Object> fingerprint =
        PipelineBamValidator.fingerprint(destination);
      // A mismatch throws into the handler below and is reported as deferred. Because published is
      // already true, the workspace still gets success cleanup.
      if (!expected.get("sha256")
        .equals(fingerprint.get("sha256"))
        || !expected.get("size")
          .equals(fingerprint.get("size"))) {
        throw new java.io.IOException(
          "Cleanup plan changed during publication; retained without execution");
      }
      Map<String, Object> details =
        Map.of("mode", "plan_only", "execution_enabled", false,
          "status",
          plan.get("status").getAsString(), "path",
          destination, "file", fingerprint, "counts",
          new Gson().fromJson(plan.get("counts"), Map.class));
      // If the journal rejects the event, the plan file stays in place and the result reports
      // recording_deferred instead of planned.
      if (!journal.event("FINAL_CLEANUP_PLANNED", this,
        details)) {
        notifyPublished(
          "Cleanup plan was saved, but its management record could not be updated. Analysis results are retained.");
        return Map.of("final_cleanup", "recording_deferred",
          "path", destination);
      }
      notifyPublished(
        "Final cleanup plan saved: " + destination,
        "Plan only: no analysis file was moved or deleted. "
          + plan.get("counts"));
      return Map.of("final_cleanup", "planned", "path",
        destination);
    } catch (InterruptedException | InterruptedIOException
      cancelled) {
      // Cancellation restores the interrupt flag and propagates, without a deferred event.
      Thread.currentThread().interrupt();
      throw cancelled;
    } catch (IOException | RuntimeException failure) {
      // I/O and runtime failures, including a missing plan field, are journaled and returned as
      // deferred, so the analysis results are kept.
      journal.event("FINAL_CLEANUP_PLAN_DEFERRED", this,
        Map.of("mode", "plan_only", "execution_enabled",
          false, "reason", failure.toString(),
          "analysis_results_retained", true));
      notifyPublished(
        "Final cleanup planning deferred. Analysis results remain available: "
          + failure);
      return Map.of("final_cleanup", "deferred", "reason",
        failure.toString());
    } finally {
      if (workspace != null) {
        // The interrupt is cleared while the workspace is removed and restored afterward.
        boolean interrupted = Thread.interrupted();
        try {
          boolean cleaned = published
            ? workspace.cleanupAfterSuccess()
            : workspace.cleanupIncomplete();
          if (!cleaned) {
            journal.event(
              "FINAL_CLEANUP_PLAN_TEMPORARY_RETAINED",
              this, Map.of("reason",
                "Temporary plan workspace changed externally or cannot be safely removed"));
          }
        } catch (IOException | RuntimeException cleanupFailure) {
          journal.event("FINAL_CLEANUP_PLAN_TEMPORARY_RETAINED",
            this, Map.of("reason", cleanupFailure.toString()));
        } finally {
          if (interrupted) {
            Thread.currentThread().interrupt();
          }
        }
      }
    }
  }

  private void verifyOwner(JsonObject plan)
    throws IOException {
    // The marker must be a regular file reached without following symlinks and at most 128 bytes.
    // Its trimmed text must equal the plan's run_owner.
    Path marker = run.resolve(".subio-directory-owner");
    if (!Files.isRegularFile(marker,
      LinkOption.NOFOLLOW_LINKS)
      || Files.size(marker) > 128L
      || !Files.readString(marker).trim()
        .equals(plan.get("run_owner").getAsString())) {
      throw new IOException(
        "Trial owner changed during cleanup planning");
    }
  }

  public void cleanup() {
  }
}
