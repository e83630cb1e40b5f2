/*
 * Decides whether artifacts of earlier trials for the same input can be removed, by checking that
 * no other trial's process still owns them. verifyJava walks every trial directory except the
 * current one, reads its run.json and state.json, and throws on the first one that stopped
 * rejects; verify then runs the external probe after it. stopped weighs the recorded process_id
 * and process_started_at against a live process lookup, and otherwise falls back on the execution
 * status, the cleanup flag and confirmed interruptions.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import jp.elvera.framework.rnaseq.pipeline.PipelineArtifactLocations;

/**
 * Verifies whether temporary pipeline artifacts are no longer owned by
 * an active trial.
 */
final class PipelineCleanupGuard {

  /**
   * A null started means the process start time could not be read; an alive owner with no start
   * time is always treated as still owning the trial.
   */
  record Owner(boolean alive,
    Instant started) {
  }

  @FunctionalInterface
  interface Owners {
    Owner lookup(long processID);
  }

  @FunctionalInterface
  interface ExternalProbe {
    void verify() throws Exception;
  }

  private final Path input;
  private final Path current;
  private final Owners owners;
  private final ExternalProbe probe;

  PipelineCleanupGuard(Path input,
    Path current,
    ExternalProbe probe) {
    // Uses the real operating-system process table; the other constructor lets callers inject a
    // lookup.
    this(input, current, PipelineCleanupGuard::lookup, probe);
  }

  PipelineCleanupGuard(Path input,
    Path current,
    Owners owners,
    ExternalProbe probe) {
    this.input = input;
    this.current = current;
    this.owners = owners;
    this.probe = probe;
  }

  void verify() throws Exception {
    verifyJava();
    probe.verify();
  }

  void verifyJava() throws java.io.IOException {
    for (Path directory : PipelineTrialHistory.directories(input)) {
      if (directory.equals(current)) {
        continue;
      }
      JsonObject run = PipelineArtifactLocations
        .read(directory.resolve("run.json"));
      JsonObject state = PipelineArtifactLocations
        .read(directory.resolve("state.json"));
      if (stopped(run, state, owners) == false) {
        throw new java.io.IOException(
          "Another trial may still be using artifacts: "
            + directory);
      }
    }
  }

  static boolean stopped(JsonObject run,
    JsonObject state) {
    return stopped(run, state,
      PipelineCleanupGuard::lookup);
  }

  static boolean stopped(JsonObject run,
    JsonObject state,
    Owners owners) {
    // A missing status becomes "unknown", which is in none of the status lists: it counts as
    // inactive for the cleanup_complete check but never as finished.
    String status = state.has("execution_status")
      ? state.get("execution_status").getAsString()
      : "unknown";
    JsonObject config = run.getAsJsonObject("configuration");
    // Another process recorded as owner that is still alive keeps the trial busy unless its start
    // time is known, recorded, parseable and different, which marks a reused pid. Example: pid
    // 4100 alive with a start equal to process_started_at returns false; a later start falls
    // through to the checks below.
    if (config != null && config.has("process_id")
      && config.get("process_id")
        .getAsLong() != ProcessHandle.current()
          .pid()) {
      Owner owner = owners
        .lookup(config.get("process_id").getAsLong());
      if (owner.alive) {
        if (owner.started == null
          || !config.has("process_started_at")) {
          return false;
        }
        try {
          if (owner.started.equals(Instant.parse(
            config.get("process_started_at").getAsString()))) {
            return false;
          }
        } catch (RuntimeException invalid) {
          return false;
        }
      }
    }
    // A finished status does not free the trial while the recorded foreign process is alive with a
    // matching start time.
    if (List.of("succeeded", "completed_with_exclusions")
      .contains(status) && config != null
      && config.has("process_id")) {
      Owner owner = owners
        .lookup(config.get("process_id").getAsLong());
      if (owner.alive && config.get("process_id")
        .getAsLong() != ProcessHandle.current()
          .pid()) {
        if (owner.started == null
          || !config.has("process_started_at")) {
          return false;
        }
        try {
          if (owner.started.equals(Instant.parse(
            config.get("process_started_at").getAsString()))) {
            return false;
          }
        } catch (RuntimeException invalid) {
          return false;
        }
      }
    }
    // Cleanup reported complete is enough only when the status is not one of the active states.
    if (!List
      .of("running", "preparing", "resuming", "pausing",
        "stopping")
      .contains(status)
      && state.has("cleanup_complete") && state
        .get("cleanup_complete").getAsBoolean()) {
      return true;
    }
    if (state.has("last_interruption")) {
      JsonObject interruption = state
        .getAsJsonObject("last_interruption");
      // A confirmed process stop counts only together with a status in which the trial is no
      // longer running.
      if (interruption.has("process_stop_confirmed") && interruption
        .get("process_stop_confirmed").getAsBoolean()
        && List
          .of("paused", "stopped", "closed", "failed",
            "waiting_for_retry")
          .contains(status)) {
        return true;
      }
    }
    if (config != null && config.has("process_id")) {
      Owner owner = owners
        .lookup(config.get("process_id").getAsLong());
      // A dead owner, or an alive process whose start time differs from the recorded one, means
      // the recorded owner is gone.
      if (owner.alive == false) {
        return true;
      }
      if (owner.started != null
        && config.has("process_started_at")) {
        try {
          if (owner.started.equals(Instant.parse(
            config.get("process_started_at").getAsString())) == false) {
            return true;
          }
        } catch (RuntimeException invalid) {
          // An unparseable recorded start time is treated as still owned.
          return false;
        }
      }
      // An owner that is still alive frees the trial only when it is this very process and the run
      // finished.
      return config.get("process_id")
        .getAsLong() == ProcessHandle.current().pid()
        && List.of("succeeded", "completed_with_exclusions")
          .contains(status);
    }
    // Without a recorded process, only a finished status counts as stopped.
    return List.of("succeeded", "completed_with_exclusions")
      .contains(status);
  }

  private static Owner lookup(long pid) {
    Optional<ProcessHandle> process = ProcessHandle.of(pid);
    // ProcessHandle.of is empty when no such pid exists, giving a dead owner. startInstant can be
    // empty on some platforms, which yields a null start.
    return process.isEmpty() ? new Owner(false, null)
      : new Owner(process.get().isAlive(),
        process.get().info().startInstant().orElse(null));
  }
}
