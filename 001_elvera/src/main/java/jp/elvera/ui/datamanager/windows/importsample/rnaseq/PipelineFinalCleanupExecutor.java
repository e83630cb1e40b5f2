/*
 * Reads the cleanup plan saved in the trial directory and checks, by directory path and owner
 * marker, that the plan belongs to this trial. It then walks the plan's file entries in order,
 * acting on each one by its action and counting the result under an outcome name. A failure on one
 * entry defers only that entry and the walk goes on, while cancellation or interruption aborts the
 * whole walk. finish writes cleanup-execution.json, records a journal event and returns the
 * summary; outcome gives the partial summary after an abort. The relocations, warnings and counts
 * build up in fields and are never cleared.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import jp.elvera.framework.rnaseq.pipeline.PipelineArtifactLocations;
import jp.elvera.framework.rnaseq.pipeline.PipelineBamValidator;
import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;

/**
 * Carries out the saved final cleanup plan of a trial once the guard has shown that no other
 * trial or process uses the files: adopted artifacts are moved into the trial (and the move is
 * recorded in the relocation registry), histories of earlier trials are copied into it, and
 * intermediates are deleted only when the run asked for it. Every file is checked against its
 * planned checksum first; a file that differs is left where it is.
 */
final class PipelineFinalCleanupExecutor {
    private final Path run;
    private final PipelineRunLog journal;
    private final BooleanSupplier cancelled;
    private final PipelineCleanupGuard guard;
    private final Consumer<String> notice;
    /**
     * Told the step name and the path just before each guard, move, archive or delete step.
     */
    private final BiConsumer<String, Path> phase;
    /**
     * Kept in plan order; delete entries look up retained artifacts here, so a file moved earlier
     * in the walk is checked at its new place.
     */
    private final Map<Path, Path> relocations = new LinkedHashMap<>();
    private final List<String> warnings = new ArrayList<>();
    /**
     * Insertion order keeps outcome names in the order they first occur, both in the returned map
     * and in the notice text.
     */
    private final Map<String, Integer> counts = new LinkedHashMap<>();

    /**
     * results (the completed samples) is not read: the caller runs the executor only when there
     * are some.
     */
    PipelineFinalCleanupExecutor(Path run, PipelineRunLog journal, Map<String, Path> results,
            BooleanSupplier cancelled, PipelineCleanupGuard guard, Consumer<String> notice,
            BiConsumer<String, Path> phase) {
        // Normalised so that the plain string comparison with the plan's run_directory does not
        // depend on a relative form or redundant segments.
        this.run = run.toAbsolutePath().normalize();
        this.journal = journal;
        this.cancelled = cancelled;
        this.guard = guard;
        this.notice = notice;
        this.phase = phase;
    }

    /**
     * Returns final_cleanup_execution (completed, completed_with_deferrals or nothing_to_do), the
     * relocations (old path to new path) and the history warnings of the plan.
     */
    Map<String, Object> execute() throws Exception {
        // Checked before any file is read, so a cancelled run touches nothing.
        check();
        JsonObject plan = PipelineArtifactLocations.read(run.resolve(PipelineFinalCleanupPlanTask.FILENAME));
        Path marker = run.resolve(".subio-directory-owner");
        // The marker must be a regular file and not a symbolic link, and its trimmed content must
        // equal the plan's run_owner.
        if (!run.toString().equals(text(plan, "run_directory"))
                || !Files.isRegularFile(marker, LinkOption.NOFOLLOW_LINKS)
                || !Files.readString(marker).trim().equals(text(plan, "run_owner"))) {
            throw new IOException("Cleanup plan does not belong to this trial");
        }
        if (plan.has("warnings")) {
            for (JsonElement warning : plan.getAsJsonArray("warnings")) {
                warnings.add(text(warning.getAsJsonObject(), "path") + ": "
                        + text(warning.getAsJsonObject(), "reason"));
            }
        }
        // Starts as deferred if the plan already carried warnings or was planned with deferrals;
        // later entry failures can only set this flag, never clear it.
        boolean deferred = !warnings.isEmpty() || "planned_with_deferrals".equals(text(plan, "status"));
        if ("nothing_to_do".equals(text(plan, "status"))) {
            // Returns before the guard runs, so no file is touched, but the execution record is
            // still written.
            return finish("nothing_to_do");
        }
        phase.accept("guard", run.getParent());
        // The guard is verified once for the whole walk, after the plan has been accepted.
        guard.verify();
        // A missing delete_intermediates key counts as false, so intermediates are kept by
        // default.
        boolean deleteIntermediates = journal.configuration().has("delete_intermediates")
                && journal.configuration().get("delete_intermediates").getAsBoolean();
        PipelineArtifactLocations locations = new PipelineArtifactLocations(run.getParent());
        for (JsonElement element : plan.getAsJsonArray("files")) {
            // Cancellation is checked between entries, so an entry that has started always runs to
            // its end or its failure.
            check();
            JsonObject entry = element.getAsJsonObject();
            String action = text(entry, "action");
            Path source = Path.of(text(entry, "path"));
            try {
                switch (action) {
                case "move_candidate" -> {
                    Path destination = Path.of(text(entry, "destination"));
                    Map<String, Object> fingerprint = confirm(source, entry);
                    phase.accept("move", source);
                    Files.createDirectories(destination.getParent());
                    // With ATOMIC_MOVE the move never falls back to copy-and-delete; across file
                    // stores it throws an IOException and the entry is deferred.
                    Files.move(source, destination, StandardCopyOption.ATOMIC_MOVE);
                    // The pair is added to relocations only after both the move and the registry
                    // record succeed.
                    locations.recordRelocation(source, destination, fingerprint, text(plan, "run_id"));
                    relocations.put(source, destination);
                    count("moved");
                }
                case "archive_candidate" -> {
                    Path destination = Path.of(text(entry, "destination"));
                    // An archive entry may omit expected; the copy is still compared with its
                    // source below.
                    if (entry.has("expected")) {
                        confirm(source, entry);
                    }
                    phase.accept("archive", source);
                    Files.createDirectories(destination.getParent());
                    // A copy already present at the destination is not overwritten; the hash
                    // comparison then decides whether it is accepted.
                    if (!Files.exists(destination, LinkOption.NOFOLLOW_LINKS)) {
                        Files.copy(source, destination, StandardCopyOption.COPY_ATTRIBUTES);
                    }
                    if (!PipelineBamValidator.fingerprint(source).get("sha256")
                            .equals(PipelineBamValidator.fingerprint(destination).get("sha256"))) {
                        throw new IOException("Archived copy differs from its source: " + destination);
                    }
                    count("archived");
                }
                case "delete_candidate" -> {
                    if (!deleteIntermediates) {
                        count("retained_by_policy");
                        // Ends this entry of the loop, since nothing follows the switch.
                        continue;
                    }
                    if (entry.has("requires_retained_artifacts")) {
                        for (JsonElement retained : entry.getAsJsonArray("requires_retained_artifacts")) {
                            Path kept = Path.of(retained.getAsString());
                            // A retained artifact moved by an earlier entry is checked at its
                            // destination; one moved by a later entry is still looked up at its
                            // original path.
                            if (!Files.isRegularFile(relocations.getOrDefault(kept, kept), LinkOption.NOFOLLOW_LINKS)) {
                                throw new IOException("Retained artifact is missing: " + kept);
                            }
                        }
                    }
                    confirm(source, entry);
                    phase.accept("delete", source);
                    Files.delete(source);
                    count("deleted");
                }
                case "defer" -> {
                    deferred = true;
                    count("deferred");
                }
                default -> count("preserved");
                }
            } catch (InterruptedException | InterruptedIOException stop) {
                throw stop;
            } catch (IOException | RuntimeException failure) {
                // Covers IO errors and malformed entries alike, for example a JSON value of the
                // wrong type.
                deferred = true;
                count("deferred");
                notice.accept("Cleanup of " + source + " deferred: " + failure.getMessage());
                journal.event("FINAL_CLEANUP_ITEM_DEFERRED", null, Map.of("path", source, "action", action,
                        "reason", failure.toString()));
            }
        }
        return finish(deferred ? "completed_with_deferrals" : "completed");
    }

    /**
     * What was done so far, for a cleanup that stopped part way.
     */
    Map<String, Object> outcome() throws IOException {
        Map<String, Object> outcome = new LinkedHashMap<>();
        outcome.put("relocations", new LinkedHashMap<>(relocations));
        outcome.put("history_warnings", List.copyOf(warnings));
        outcome.put("counts", new LinkedHashMap<>(counts));
        return outcome;
    }

    private Map<String, Object> finish(String status) throws IOException {
        // result keeps Path objects for the caller; record holds the string form that Gson writes
        // and that the journal receives.
        Map<String, Object> result = outcome();
        result.put("final_cleanup_execution", status);
        Map<String, Object> record = stringKeys(result);
        record.put("status", status);
        Files.writeString(run.resolve("cleanup-execution.json"), new GsonBuilder().setPrettyPrinting()
                .disableHtmlEscaping().create().toJson(record),
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        journal.event("FINAL_CLEANUP_EXECUTION", null, record);
        // For example "completed_with_deferrals" with two moves reads "Final cleanup completed
        // with deferrals: {moved=2, deferred=1}".
        notice.accept("Final cleanup " + status.replace('_', ' ') + ": " + counts);
        return result;
    }

    /**
     * The source's current fingerprint, when it still matches the planned one.
     */
    private Map<String, Object> confirm(Path source, JsonObject entry) throws IOException, InterruptedException {
        JsonObject expected = entry.getAsJsonObject("expected");
        Map<String, Object> actual = PipelineBamValidator.fingerprint(source);
        // A missing expected object counts as a changed file; a missing size throws a
        // RuntimeException, which the walk treats as a deferral.
        if (expected == null || !text(expected, "sha256").equals(actual.get("sha256"))
                || expected.get("size").getAsLong() != ((Number) actual.get("size")).longValue()) {
            throw new IOException("File changed since the cleanup plan: " + source);
        }
        return actual;
    }

    private Map<String, Object> stringKeys(Map<String, Object> record) {
        // Copies the map so that the returned result keeps its Path-keyed relocations.
        Map<String, Object> copy = new LinkedHashMap<>(record);
        Map<String, String> moved = new LinkedHashMap<>();
        relocations.forEach((from, to) -> moved.put(from.toString(), to.toString()));
        copy.put("relocations", moved);
        return copy;
    }

    private void count(String what) {
        // Starts a new name at 1 and adds 1 on each later call.
        counts.merge(what, 1, Integer::sum);
    }

    private void check() throws InterruptedIOException {
        // isInterrupted leaves the thread's interrupt flag set for the caller.
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Final cleanup cancelled");
        }
    }

    private static String text(JsonObject object, String key) {
        // An absent key, a null object or a JSON null gives an empty string instead of throwing.
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }
}
