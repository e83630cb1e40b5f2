/*
 * Runs the last cleanup step of a pipeline run, but only after confirming that no outside process
 * still uses the run's parent directory. call() builds a PipelineFinalCleanupExecutor wired to
 * this task's cancellation check, progress publishing and a PipelineCleanupGuard that calls
 * verifyExternalProcesses. That method runs the PROBE shell script through PipelineProcessUsage.
 * An empty result map ends early as "nothing_to_do". Any failure other than an interrupt is
 * journaled as "deferred", and the partial executor outcome is returned instead of the error.
 * Every path ends by stopping task resources within eight seconds while keeping the thread's
 * interrupt status.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.elvera.framework.rnaseq.pipeline.PipelineProcessUsage;
import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;
import jp.elvera.framework.rnaseq.task.PublishableTask;

/** Runs the final cleanup of a pipeline run, guarded by a check for external processes still using it. */
final class PipelineFinalCleanupTask extends PublishableTask {
    private final Path run;
    private final PipelineRunLog journal;
    private final Map<String, Path> results;

    PipelineFinalCleanupTask(Path run, PipelineRunLog journal,
            Map<String, Path> results) {
        this.run = run;
        this.journal = journal;
        this.results = results;
    }

    @Override
    public Map<String, Object> call() throws Exception {
        // The executor is created before the try block so the deferred-failure branch can still
        // read its partial outcome. The final argument is a two-argument callback that does
        // nothing.
        PipelineFinalCleanupExecutor executor =
                new PipelineFinalCleanupExecutor(run, journal, results,
                        this::cancellationRequested,
                        new PipelineCleanupGuard(run.getParent(), run,
                                this::verifyExternalProcesses),
                        this::notifyPublished, (phase, path) -> {});
        try {
            // With no completed sample there is nothing to consolidate, so the executor is never
            // run and only a journal event records the decision.
            if (results.isEmpty()) {
                journal.event("FINAL_CLEANUP_EXECUTION", this,
                        Map.of("status", "nothing_to_do",
                                "reason", "No completed sample"));
                return Map.of("final_cleanup_execution", "nothing_to_do");
            }
            notifyPublished("Consolidating validated artifacts and archiving "
                    + "previous trials before removing unused intermediates.");
            return executor.execute();
        } catch (InterruptedException | InterruptedIOException stop) {
            Thread.currentThread().interrupt();
            throw stop;
        } catch (Exception failure) {
            journal.event("FINAL_CLEANUP_EXECUTION", this, Map.of(
                    "status", "deferred", "reason", failure.toString(),
                    "analysis_results_retained", true));
            notifyPublished("Final cleanup deferred. Analysis results remain "
                    + "available: " + failure);
            try {
                // The executor's outcome so far is copied into a mutable map that keeps insertion
                // order, and the deferred status is added to it.
                LinkedHashMap<String, Object> result =
                        new LinkedHashMap<>(executor.outcome());
                result.put("final_cleanup_execution", "deferred");
                return result;
            } catch (IOException unreadable) {
                return Map.of("final_cleanup_execution", "deferred");
            }
        } finally {
            // Thread.interrupted() reads and clears the flag, so the stop attempt starts with no
            // interrupt pending. The inner finally sets the flag again if it was set before the
            // wait or if the wait itself was interrupted.
            boolean interrupted = Thread.interrupted();
            try {
                // A false return means the process inspection was not confirmed stopped within
                // eight seconds. That is journaled as a warning, not thrown.
                if (!stopTaskResources(Duration.ofSeconds(8))) {
                    journal.event("FINAL_CLEANUP_PROBE_STOP_UNCONFIRMED", this,
                            Map.of("reason", "Process inspection did not finish "
                                    + "stopping"));
                }
            } catch (InterruptedException stop) {
                interrupted = true;
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Passes the run's parent directory as the root that PROBE checks, together with this task's
     * logged process launcher, its attached managed resources and its cancellation check.
     */
    void verifyExternalProcesses() throws Exception {
        PipelineProcessUsage.verify(run.getParent(), PROBE,
                this::startLogged, managedResourcesAttached(),
                this::cancellationRequested);
    }


    /**
     * The bash script takes the root path as $1 and exits with 125 if procfs is unreadable. It
     * collects its own PID and its ancestor chain by following PPid lines, so the probe and the
     * processes that launched it are skipped. Any other process counts as busy if its command line
     * or memory maps contain the root as a substring, or if its cwd or an open fd is the root or
     * lies below it. For a root of /data/run, a cwd of /data/run/x matches but /data/run2 does
     * not. Processes with a listed tool name whose cmdline or fd can't be read are reported as
     * UNCERTAIN. Each hit exits 125, and a clean scan prints the quiescent marker.
     */
    static final String PROBE = """
            set -u
            root=$1
            [[ -d /proc && -r /proc/$$/status && -r /proc/$$/stat && -r /proc/$$/cmdline ]] || {
              printf 'SUBIO_CLEANUP_UNSUPPORTED: readable procfs is unavailable\\n'; exit 125
            }
            ancestors=" $$ "
            parent=$PPID
            while [[ "$parent" -gt 0 ]]; do
              ancestors="$ancestors$parent "
              next=0
              while read -r key value rest; do if [[ "$key" == PPid: ]]; then next=$value; fi; done < "/proc/$parent/status" 2>/dev/null || break
              [[ "$next" == "$parent" ]] && break
              parent=$next
            done
            for proc in /proc/[0-9]*; do
              pid=${proc##*/}
              [[ "$ancestors" == *" $pid "* ]] && continue
              [[ -d "$proc" ]] || continue
              command=$(tr '\\0' '\\n' < "$proc/cmdline" 2>/dev/null) || command=''
              if [[ "$command" == *"$root"* ]]; then printf 'BUSY command PID %s\\n' "$pid"; exit 125; fi
              cwd=$(readlink "$proc/cwd" 2>/dev/null) || cwd=''
              if [[ "$cwd" == "$root" || "$cwd" == "$root/"* ]]; then printf 'BUSY cwd PID %s\\n' "$pid"; exit 125; fi
              for fd in "$proc"/fd/*; do
                target=$(readlink "$fd" 2>/dev/null) || continue
                if [[ "$target" == "$root" || "$target" == "$root/"* ]]; then printf 'BUSY file PID %s\\n' "$pid"; exit 125; fi
              done
              if [[ -r "$proc/maps" ]] && grep -Fq -- "$root" "$proc/maps" 2>/dev/null; then printf 'BUSY map PID %s\\n' "$pid"; exit 125; fi
              if [[ -d "$proc" && -r "$proc/comm" ]]; then
                read -r name < "$proc/comm" || continue
                case "$name" in fastp|hisat*|kallisto*|stringtie|samtools|java*)
                  [[ -r "$proc/cmdline" && -x "$proc/fd" ]] || { printf 'UNCERTAIN PID %s\\n' "$pid"; exit 125; };;
                esac
              fi
            done
            printf 'SUBIO_CLEANUP_QUIESCENT\\n'
            """;

    @Override
    public void cleanup() {
        // Nothing to release; files on disk are left as they are.
    }
}
