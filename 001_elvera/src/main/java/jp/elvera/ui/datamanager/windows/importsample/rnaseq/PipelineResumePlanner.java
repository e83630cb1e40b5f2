/*
 * Chooses, for each sample in the current run context, the furthest earlier pipeline checkpoint
 * that can be reused. plan() scans trial directories once through histories(), which parses each
 * run.json and state.json and drops runs that are incompatible, malformed or possibly still
 * running. choose() then ranks each sample's matching stage records and passes them one at a time
 * to validateCandidate() until one passes; if none pass, it falls back to a "none" plan.
 * Validation re-hashes recorded outputs through verify() and locateRenamed(). These share the
 * checked fingerprint cache, and histories() must run first because it sets the locations registry
 * that snapshot() uses. Progress, skips and rejections are all reported through the events
 * callback.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import jp.elvera.framework.rnaseq.pipeline.PipelineArtifactLocations;
import jp.elvera.framework.rnaseq.pipeline.PipelineArtifactValidator;
import jp.elvera.framework.rnaseq.pipeline.PipelineBamValidationReuse;
import jp.elvera.framework.rnaseq.pipeline.PipelineBamValidator;
import jp.elvera.framework.rnaseq.pipeline.PipelineResumeContext;

/** Selects reusable RNA-seq checkpoints after strict independent validation. */
final class PipelineResumePlanner {

    /** Read-only resume starting point and safe checkpoint metadata for one sample. */
    record Plan(String sample, String stage, JsonObject stages, String sourceDirectory,
            boolean rebuildIndex, boolean excluded, String reason) {
        /**
         * Delegates ordering to PipelineResumeContext; choose() removes records whose rank is
         * above this one, so the plan never carries checkpoints past its resume point.
         */
        int rank() { return PipelineResumeContext.rank(stage); }
        JsonObject record(String name) { return stages.getAsJsonObject(name); }
        /**
         * Reads the path field of each output entry in recorded order; a stage with no record
         * yields an empty list rather than null.
         */
        List<Path> paths(String name) {
            JsonObject record = record(name);
            if (record == null) return List.of();
            List<Path> result = new ArrayList<>();
            for (JsonElement file : record.getAsJsonArray("outputs")) {
                result.add(Path.of(file.getAsJsonObject().get("path").getAsString()));
            }
            return result;
        }
        /**
         * Returns a fresh empty object when the record or its result is absent, so callers can
         * read metrics without null checks.
         */
        JsonObject result(String name) {
            JsonObject record = record(name);
            return record != null && record.has("result")
                    ? record.getAsJsonObject("result") : new JsonObject();
        }

        /** Serializable selected source and stage records. */
        JsonObject json() {
            // The stages are deep-copied so later edits to the serialized object cannot reach this
            // plan's records.
            JsonObject result = new JsonObject();
            result.addProperty("sample", sample);
            result.addProperty("stage", stage);
            result.addProperty("source_directory", sourceDirectory);
            result.addProperty("rebuild_index", rebuildIndex);
            result.addProperty("excluded", excluded);
            result.addProperty("reason", reason);
            result.add("stages", stages.deepCopy());
            return result;
        }

        /**
         * Collects, across every stage, copies of the output entries whose recorded path equals
         * one of the given paths, that carry a sha256 and that were not marked with recovery_kind.
         * Paths are compared with Path.equals on the recorded string, without normalization.
         */
        List<JsonObject> fingerprintsFor(List<Path> paths) {
            List<JsonObject> files = new ArrayList<>();
            for (Map.Entry<String, JsonElement> stage : stages.entrySet()) {
                for (JsonElement file : stage.getValue().getAsJsonObject()
                        .getAsJsonArray("outputs")) {
                    JsonObject object = file.getAsJsonObject();
                    if (!object.has("recovery_kind") && object.has("sha256")
                            && paths.contains(Path.of(object.get("path").getAsString()))) {
                        files.add(object.deepCopy());
                    }
                }
            }
            return files;
        }
    }

    /**
     * One accepted trial directory together with its parsed run.json and state.json.
     */
    private record History(Path directory, JsonObject run, JsonObject state) {}
    /**
     * A single stage checkpoint offered by a history. stages is the sample's stage map taken
     * directly from that history's state, and findSample() relies on that exact object identity;
     * completed holds the completed_at text used for tie-breaking.
     */
    private record Candidate(History history, String stage, JsonObject stages, String completed) {}

    private final Path inputDirectory;
    private final Path currentDirectory;
    private final JsonObject context;
    private final BiConsumer<String, Map<String, ?>> events;
    /**
     * Fingerprint cache keyed by path, shared by every sample and candidate in one planner, so a
     * file is hashed only once unless verify() is asked for a fresh hash.
     */
    private final Map<Path, JsonObject> checked = new HashMap<>();
    /**
     * Set by histories(); it is null when the relocation registry cannot be loaded, and snapshot()
     * then leaves paths unrewritten.
     */
    private PipelineArtifactLocations locations;

    PipelineResumePlanner(Path inputDirectory, Path currentDirectory, JsonObject context,
            BiConsumer<String, Map<String, ?>> events) {
        // Both directories are normalized so that the equals and startsWith checks in histories()
        // and verify() compare like forms.
        this.inputDirectory = inputDirectory.toAbsolutePath().normalize();
        this.currentDirectory = currentDirectory.toAbsolutePath().normalize();
        this.context = context;
        this.events = events;
    }

    /**
     * The default form skips the current run's own directory.
     */
    LinkedHashMap<String, Plan> plan() throws IOException { return plan(false); }

    /**
     * Histories are loaded once and shared across samples; the LinkedHashMap keeps the key order
     * of the context's samples object.
     */
    LinkedHashMap<String, Plan> plan(boolean includeCurrent) throws IOException {
        List<History> histories = histories(includeCurrent);
        LinkedHashMap<String, Plan> plans = new LinkedHashMap<>();
        for (String sample : context.getAsJsonObject("samples").keySet()) {
            plans.put(sample, choose(sample, histories));
        }
        return plans;
    }

    private List<History> histories(boolean includeCurrent) throws IOException {
        // A broken registry does not abort planning. It only disables path rewriting and is
        // reported as an event.
        try { locations = new PipelineArtifactLocations(inputDirectory);
        } catch (IOException | RuntimeException invalidRegistry) {
            locations = null;
            events.accept("RESUME_RELOCATIONS_UNAVAILABLE", Map.of(
                    "reason", invalidRegistry.toString(),
                    "action", "Revalidate independent checkpoints; cleanup remains disabled"));
        }
        List<History> histories = new ArrayList<>();
        // Run ids already added; when two directories carry the same run_id, the first in
        // directory order is kept and the later one is silently dropped.
        Set<String> seen = new HashSet<>();
        for (Path path : PipelineTrialHistory.directories(inputDirectory)) {
            checkInterrupted();
            // A directory is skipped if it is the current directory (unless includeCurrent is
            // set), if its name lacks the trial prefix, or if it is not a real directory; symbolic
            // links count as not real.
            if (path.equals(currentDirectory) && !includeCurrent
                    || !path.getFileName().toString().startsWith("rna-seq-pipeline.")
                    || !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) continue;
            try {
                JsonObject run = snapshot(path.resolve("run.json"));
                JsonObject state = snapshot(path.resolve("state.json"));
                // A missing field here raises a runtime exception rather than returning false, and
                // the catch below turns that into a skip event as well.
                if (!run.get("run_id").equals(state.get("run_id"))
                        || run.get("schema_version").getAsInt() != 1
                        || state.get("schema_version").getAsInt() != 1
                        || !state.has("resume_context") || !state.has("sample_stages"))
                    throw new IOException("No compatible recorded input identities/checkpoints");
                JsonObject identities = state.getAsJsonObject("resume_context");
                if (identities.get("schema_version").getAsInt() != 1
                        || !identities.get("samples").isJsonObject()
                        || !identities.get("stage_signatures").isJsonObject()
                        || !state.get("sample_stages").isJsonObject())
                    throw new IOException("Invalid resume context");
                // Each recorded identity must hold a reads array, checked up front so that a
                // malformed history is dropped whole instead of failing later in the middle of a
                // sample.
                for (JsonElement identity : identities.getAsJsonObject("samples")
                        .entrySet().stream().map(Map.Entry::getValue).toList()) {
                    if (!identity.isJsonObject() || !identity.getAsJsonObject().has("reads")
                            || !identity.getAsJsonObject().get("reads").isJsonArray())
                        throw new IOException("Invalid sample identity");
                }
                // The current directory is exempt because it belongs to this process.
                if (!path.equals(currentDirectory) && active(run, state))
                    throw new IOException("Run may still be writing files");
                // A paused, stopped or closed run whose cleanup did not finish is still accepted,
                // but with a warning that only committed checkpoints will count.
                if (state.has("cleanup_complete") && !state.get("cleanup_complete").getAsBoolean()
                        && List.of("paused", "stopped", "closed").contains(text(state, "execution_status")))
                    events.accept("RESUME_HISTORY_COMPLETED_ONLY", Map.of("directory", path, "reason",
                            "Interrupted trial: only committed checkpoints will be revalidated; unfinished stage outputs are ignored"));
                if (seen.add(run.get("run_id").getAsString()))
                    histories.add(new History(path, run, state));
            } catch (IOException | RuntimeException error) {
                events.accept("RESUME_HISTORY_SKIPPED", Map.of(
                        "directory", path, "reason", error.toString()));
            }
        }
        return histories;
    }

    /**
     * Builds candidates from every history whose recorded identity for the sample matches, sorts
     * them, and returns a plan for the first one that validates.
     */
    private Plan choose(String sample, List<History> histories) throws IOException {
        List<Candidate> candidates = new ArrayList<>();
        JsonObject identity = context.getAsJsonObject("samples").getAsJsonObject(sample);
        for (History history : histories) {
            JsonObject oldContext = history.state.getAsJsonObject("resume_context");
            if (!PipelineResumeContext.sameSample(identity,
                    oldContext.getAsJsonObject("samples").getAsJsonObject(sample))) continue;
            JsonObject stages = history.state.getAsJsonObject("sample_stages").getAsJsonObject(sample);
            if (stages == null) continue;
            // Every stage present with an equal signature becomes a candidate, so one history may
            // offer several stages for the same sample.
            for (String stage : PipelineResumeContext.STAGES) {
                if (stages.has(stage) && sameSignature(context, oldContext, stage)) {
                    JsonObject record = stages.getAsJsonObject(stage);
                    candidates.add(new Candidate(history, stage, stages,
                            text(record, "completed_at")));
                }
            }
        }
        // Candidates are sorted by highest rank first, then by the preferred source directory,
        // then by newest completed_at. For example, two candidates at the same stage, one
        // preferred and one newer, resolve to the preferred one because directory preference is
        // compared before time; unparsable times become Instant.MIN and sort last within their
        // tier.
        candidates.sort(Comparator.comparingInt(
                        (Candidate c) -> PipelineResumeContext.rank(c.stage)).reversed()
                .thenComparingInt(c -> context.has("preferred_source_directory")
                        && c.history.directory.toString().equals(
                        context.get("preferred_source_directory").getAsString()) ? 0 : 1)
                .thenComparing(c -> instant(c.completed), Comparator.reverseOrder()));
        for (Candidate candidate : candidates) {
            checkInterrupted();
            try {
                // Working on a deep copy means that the path replacements and recovery_kind marks
                // from a rejected candidate never leak into the history state, into other samples,
                // or into findSample()'s identity lookup.
                JsonObject stages = candidate.stages.deepCopy();
                // Pending only changes the event and the reason text here; the check of the
                // deferred fingerprints happens inside validateCandidate().
                boolean pending = "generated_unvalidated".equals(
                        text(stages.getAsJsonObject(candidate.stage), "checkpoint_status"));
                if (pending) events.accept("RESUME_GENERATED_OUTPUT_VALIDATION_STARTED", Map.of(
                        "sample", sample, "stage", candidate.stage,
                        "directory", candidate.history.directory));
                boolean rebuild = validateCandidate(candidate, stages);
                events.accept("RESUME_CANDIDATE_ACCEPTED", Map.of("sample", sample,
                        "stage", candidate.stage, "directory", candidate.history.directory,
                        "rebuild_index", rebuild));
                // Removes any later stage records so the plan stops exactly at the accepted stage.
                for (String stage : PipelineResumeContext.STAGES) {
                    if (PipelineResumeContext.rank(stage)
                            > PipelineResumeContext.rank(candidate.stage)) stages.remove(stage);
                }
                return new Plan(sample, candidate.stage, stages,
                        candidate.history.directory.toString(), rebuild, false,
                        rebuild ? "Validated BAM; BAI must be rebuilt"
                                : pending ? "Generated output passed deferred checksum and content validation; resume at the next stage"
                                : "Compatible completed output passed content and format checks");
            } catch (IOException | RuntimeException error) {
                events.accept("RESUME_CANDIDATE_REJECTED", Map.of("sample", sample,
                        "stage", candidate.stage, "directory", candidate.history.directory,
                        "reason", error.toString()));
            }
        }
        // Input counts as unavailable if any current read lacks a sha256. For example, with two
        // reads where only one has a sha256, the sample is marked excluded.
        boolean unavailable = false;
        for (JsonElement read : identity.getAsJsonArray("reads")) {
            unavailable |= !read.getAsJsonObject().has("sha256");
        }
        return new Plan(sample, "none", new JsonObject(), "", false, unavailable,
                unavailable ? "Input FASTQ is unavailable and no reusable result passed validation"
                        : "No compatible reusable result; start from input FASTQ");
    }

    /**
     * Revalidates the prerequisite checkpoints and then the target stage inside the copied stages,
     * marking outputs that may be substituted with recovery_kind and storing the rechecked
     * results. It returns true only when a sam_to_bam index failed its check and must be rebuilt.
     */
    private boolean validateCandidate(Candidate candidate, JsonObject stages) throws IOException {
        int rank = PipelineResumeContext.rank(candidate.stage);
        JsonObject target = stages.getAsJsonObject(candidate.stage);
        boolean rebuild = false;
        // Any stage of rank 1 or higher needs fastp metrics that are present and non-negative, and
        // at least three outputs. Only the last two outputs, the report files, are verified here.
        if (rank >= 1) {
            JsonObject fastp = requireStage(stages, "fastp");
            JsonObject metrics = fastp.getAsJsonObject("result");
            if (metrics == null || !metrics.has("readsBeforeFiltering")
                    || !metrics.has("readsAfterFiltering")
                    || metrics.get("readsBeforeFiltering").getAsLong() < 0
                    || metrics.get("readsAfterFiltering").getAsLong() < 0)
                throw new IOException("Missing fastp progress metrics");
            JsonArray files = fastp.getAsJsonArray("outputs");
            if (files.size() < 3) throw new IOException("Incomplete fastp checkpoint");
            // For example, with four outputs the loop checks indices 2 and 3.
            for (int i = files.size() - 2; i < files.size(); i++) {
                try { verify(files, i, candidate.history);
                } catch (IOException error) {
                    JsonObject file = files.get(i).getAsJsonObject();
                    // When the second-to-last file fails at a rank other than 5, recovery requires
                    // a saved fastp_summary; at rank 5 the failure is passed over without a mark.
                    // A failure of the last file is always marked as recoverable.
                    if (i == files.size() - 2) {
                        if (rank != 5) {
                            if (!fastp.has("validation") || !fastp.getAsJsonObject("validation")
                                    .has("fastp_summary")) throw error;
                            file.addProperty("recovery_kind", "fastp_json");
                        }
                    } else file.addProperty("recovery_kind", "fastp_html");
                }
            }
        }
        // The processing method decides which aligner checkpoint must be present at rank 2 or
        // above.
        boolean kallisto = context.has("processing_method") && context.get("processing_method")
                .getAsString().equals("kallisto");
        // The rate must be finite and between 0 and 1, and there must be exactly two outputs. A
        // bad second output is tolerated only if a non-blank kallistoVersion was recorded.
        if (rank >= 2 && kallisto) {
            JsonObject quant = requireStage(stages, "kallisto");
            JsonObject metrics = quant.getAsJsonObject("result");
            if (metrics == null || !metrics.has("alignmentRate")
                    || !Double.isFinite(metrics.get("alignmentRate").getAsDouble())
                    || metrics.get("alignmentRate").getAsDouble() < 0
                    || metrics.get("alignmentRate").getAsDouble() > 1)
                throw new IOException("Missing Kallisto progress metrics");
            if (quant.getAsJsonArray("outputs").size() != 2)
                throw new IOException("Incomplete Kallisto checkpoint");
            try { verify(quant.getAsJsonArray("outputs"), 1, candidate.history);
            } catch (IOException unavailable) {
                if (!metrics.has("kallistoVersion")
                        || metrics.get("kallistoVersion").getAsString().isBlank()) throw unavailable;
                quant.getAsJsonArray("outputs").get(1).getAsJsonObject()
                        .addProperty("recovery_kind", "kallisto_summary");
            }
        }
        // The same metric checks apply to the HISAT2 path, but here a failed second output is
        // always marked recoverable.
        if (rank >= 2 && !kallisto) {
            JsonObject hisat = requireStage(stages, "hisat2");
            JsonObject metrics = hisat.getAsJsonObject("result");
            if (metrics == null || !metrics.has("alignmentRate")
                    || !Double.isFinite(metrics.get("alignmentRate").getAsDouble())
                    || metrics.get("alignmentRate").getAsDouble() < 0
                    || metrics.get("alignmentRate").getAsDouble() > 1)
                throw new IOException("Missing HISAT2 progress metrics");
            if (hisat.getAsJsonArray("outputs").size() != 2)
                throw new IOException("Incomplete HISAT2 checkpoint");
            try { verify(hisat.getAsJsonArray("outputs"), 1, candidate.history);
            } catch (IOException error) {
                hisat.getAsJsonArray("outputs").get(1).getAsJsonObject()
                        .addProperty("recovery_kind", "hisat2_summary");
            }
        }
        // Verifies the target outputs that are not already marked. For sam_to_bam every file is
        // re-hashed bypassing the cache, and a failure at index 1 requests an index rebuild
        // instead of rejecting the candidate.
        JsonArray outputs = target.getAsJsonArray("outputs");
        for (int i = 0; i < outputs.size(); i++) {
            if (!outputs.get(i).getAsJsonObject().has("recovery_kind")) {
                if (candidate.stage.equals("sam_to_bam") && i == 1) {
                    try { verify(outputs, i, candidate.history, true);
                    } catch (IOException error) { rebuild = true; }
                } else verify(outputs, i, candidate.history,
                        candidate.stage.equals("sam_to_bam"));
            }
        }
        List<Path> paths = paths(target);
        // Converts the saved result to a plain map for the validators; it is null when the record
        // has no result.
        Map<String, Object> result = new Gson().fromJson(target.get("result"), Map.class);
        boolean recoveringReports = false;
        for (JsonElement output : outputs) {
            recoveringReports |= output.getAsJsonObject().has("recovery_kind");
        }
        Map<String, Object> validation;
        // When a fastp report is being recovered, the data files are checked against the saved
        // summary instead, leaving out the last two report paths.
        if (recoveringReports && candidate.stage.equals("fastp")) {
            JsonObject summary = target.getAsJsonObject("validation")
                    .getAsJsonObject("fastp_summary");
            validation = PipelineArtifactValidator.validateCheckpointData("fastp",
                    paths.subList(0, paths.size() - 2), summary, result);
        } else if (recoveringReports && candidate.stage.equals("hisat2")) {
            validation = PipelineArtifactValidator.validateCheckpointData("hisat2",
                    List.of(paths.get(0)), null, result);
        } else if (recoveringReports && candidate.stage.equals("kallisto")) {
            validation = PipelineArtifactValidator.validateCheckpointData("kallisto", List.of(paths.get(0)), null, result);
        } else if (candidate.stage.equals("sam_to_bam")) {
            if (paths.size() != 2) throw new IOException("BAM/BAI checkpoint is incomplete");
            JsonObject oldValidation = target.getAsJsonObject("validation");
            validation = null;
            if (!rebuild) {
                List<Map<String, Object>> current = new ArrayList<>();
                for (Path path : paths) {
                    // The lookup uses normalized paths, which match the keys verify() stored
                    // during the fresh hashing above.
                    current.add(new Gson().fromJson(checked.get(path.toAbsolutePath().normalize()), Map.class));
                }
                validation = PipelineBamValidationReuse.fromChecked(
                        paths.get(0), paths.get(1), oldValidation, current);
            }
            if (validation == null) {
                events.accept("RESUME_BAM_FULL_VALIDATION", Map.of(
                        "sample", findSample(candidate), "bam", paths.get(0),
                        "reason", rebuild ? "Index recovery required"
                                : "Complete matching pair validation unavailable"));
                validation = rebuild
                        ? PipelineBamValidator.validateBamOnly(paths.get(0))
                        : PipelineBamValidator.validateExisting(paths.get(0), paths.get(1));
            } else events.accept("RESUME_BAM_VALIDATION_REUSED", Map.of(
                    "sample", findSample(candidate), "bam", paths.get(0),
                    "method", "sha256_pair_match_saved_full_bam_validation_v1"));
            // A saved record count that differs from the rechecked one rejects the candidate even
            // though the checksums matched.
            if (oldValidation != null && oldValidation.has("bam_records")
                    && oldValidation.get("bam_records").getAsLong() != ((Number)
                    validation.get("bam_records")).longValue())
                throw new IOException("BAM record count differs from saved validation");
        } else {
            // Maps the stage to the validator task name; the sample_counts task depends on the
            // processing method, and any other stage rejects the candidate.
            String task = switch (candidate.stage) {
                case "gzip" -> "GzipTask"; case "fastp" -> "FastpTask";
                case "hisat2" -> "Hisat2Task"; case "kallisto" -> "KallistoTask";
                case "stringtie" -> "StringTieTask";
                case "sample_counts" -> kallisto ? "KallistoGeneCountsTask" : "ExportCountAndTpmTask";
                default -> throw new IOException("Unknown stage");
            };
            // Uncompressed reads must still exist for a full gzip check. A compressed read must
            // carry a sha256, otherwise the candidate is rejected. If any original is missing, the
            // archived mode is used; with no uncompressed reads, allMatch is true and the stage
            // task runs with an empty raw list.
            if (candidate.stage.equals("gzip")) {
                List<Path> raw = new ArrayList<>();
                JsonObject sample = context.getAsJsonObject("samples").getAsJsonObject(findSample(candidate));
                for (JsonElement read : sample.getAsJsonArray("reads")) {
                    Path source = Path.of(read.getAsJsonObject().get("path").getAsString());
                    if (!source.getFileName().toString().endsWith(".gz")) raw.add(source);
                    else if (!read.getAsJsonObject().has("sha256"))
                        throw new IOException("Unarchived compressed input is missing");
                }
                boolean originalsPresent = raw.stream().allMatch(
                        rawPath -> Files.isRegularFile(rawPath, LinkOption.NOFOLLOW_LINKS));
                validation = PipelineArtifactValidator.validate(
                        originalsPresent ? task : "ArchivedGzip", raw, paths, result);
            } else {
                validation = PipelineArtifactValidator.validate(task, List.of(), paths, result);
            }
        }
        // The rechecked result is always stored, whatever the checkpoint status.
        target.add("rechecked_validation", new Gson().toJsonTree(validation));
        // A deferred checkpoint is promoted only after its unmarked outputs match the fingerprints
        // the validator produced; its saved validation is then replaced by this one.
        if ("generated_unvalidated".equals(text(target, "checkpoint_status"))) {
            List<Map<String, Object>> generated = new ArrayList<>();
            for (JsonElement output : outputs) {
                if (!output.getAsJsonObject().has("recovery_kind")) {
                    generated.add(new Gson().fromJson(output, Map.class));
                }
            }
            PipelineArtifactValidator.verifyGeneratedFingerprints(generated, validation);
            target.addProperty("checkpoint_status", "validated_on_resume");
            target.addProperty("reusable", true);
            target.add("validation", new Gson().toJsonTree(validation));
        }
        // The transcript count is overwritten with the validated record count, which requires an
        // existing result object.
        if (candidate.stage.equals("sample_counts")) {
            target.getAsJsonObject("result").addProperty("transcriptCount",
                    ((Number) validation.get("records")).longValue());
        }
        return rebuild;
    }

    /**
     * Identity comparison works because candidate.stages is the object taken from this history's
     * state, never a copy.
     */
    private String findSample(Candidate candidate) throws IOException {
        for (Map.Entry<String, JsonElement> entry : candidate.history.state
                .getAsJsonObject("sample_stages").entrySet()) {
            if (entry.getValue() == candidate.stages) return entry.getKey();
        }
        throw new IOException("Checkpoint sample cannot be identified");
    }

    private void verify(JsonArray outputs, int index, History history) throws IOException {
        verify(outputs, index, history, false);
    }

    /**
     * Resolves the recorded path in order: as recorded, then remapped from the old
     * working_directory into the history directory, then found by content search. For example,
     * working_directory /w and recorded /w/a/b.bam become historyDir/a/b.bam. Every ancestor up to
     * inputDirectory must be a real directory, and both size and sha256 must match.
     */
    private void verify(JsonArray outputs, int index, History history, boolean fresh)
            throws IOException {
        JsonObject expected = outputs.get(index).getAsJsonObject();
        if (!expected.has("sha256"))
            throw new IOException("Checkpoint lacks output checksum");
        Path path = Path.of(expected.get("path").getAsString()).toAbsolutePath().normalize();
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            JsonObject config = history.run.getAsJsonObject("configuration");
            if (config.has("working_directory")) {
                Path oldDirectory = Path.of(config.get("working_directory").getAsString())
                        .toAbsolutePath().normalize();
                if (path.startsWith(oldDirectory)) {
                    path = history.directory.resolve(oldDirectory.relativize(path));
                }
            }
        }
        // The remapped path must lie strictly inside the selected input folder.
        if (!path.startsWith(inputDirectory) || path.equals(inputDirectory))
            throw new IOException("Checkpoint points outside selected FASTQ folder");
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS))
            path = locateRenamed(history.directory, expected);
        for (Path parent = path.getParent(); !parent.equals(inputDirectory);
                parent = parent.getParent()) {
            if (!Files.isDirectory(parent, LinkOption.NOFOLLOW_LINKS))
                throw new IOException("Unsafe checkpoint parent: " + parent);
        }
        // A fresh request ignores any cached hash but still stores the new one for later lookups.
        JsonObject actual = fresh ? null : checked.get(path);
        if (actual == null) {
            try { actual = new Gson().toJsonTree(PipelineBamValidator.fingerprint(path)).getAsJsonObject();
            } catch (InterruptedException error) {
                // Restores the interrupt flag before converting the interruption to an
                // IOException, so callers still see the interrupt.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Resume verification interrupted");
            }
            checked.put(path, actual);
        }
        if (!expected.get("sha256").equals(actual.get("sha256"))
                || !expected.get("size").equals(actual.get("size")))
            throw new IOException("Output checksum differs: " + path);
        // Replaces the recorded entry with a copy of the actual fingerprint flagged
        // checked_for_resume; copying keeps the cached object unchanged.
        JsonObject confirmed = actual.deepCopy();
        confirmed.addProperty("checked_for_resume", true);
        outputs.set(index, confirmed);
    }

    /**
     * Walks the history directory to depth six, with at most 200,000 entries inspected. It skips
     * paths inside a .work directory, files that are not regular, and files of a different size,
     * then hashes the rest through the cache and returns the first whose sha256 matches.
     */
    private Path locateRenamed(Path directory, JsonObject expected) throws IOException {
        try (Stream<Path> files = Files.walk(directory, 6)) {
            int inspected = 0;
            for (Iterator<Path> iterator = files.iterator(); iterator.hasNext()
                    && inspected++ < 200_000;) {
                checkInterrupted();
                Path candidate = iterator.next();
                if (candidate.toString().contains(File.separator + ".work" + File.separator)
                        || !Files.isRegularFile(candidate, LinkOption.NOFOLLOW_LINKS)
                        || Files.size(candidate) != expected.get("size").getAsLong()) continue;
                JsonObject actual = checked.get(candidate);
                if (actual == null) {
                    try {
                        actual = new Gson().toJsonTree(
                                PipelineBamValidator.fingerprint(candidate)).getAsJsonObject();
                    } catch (InterruptedException error) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("File search interrupted");
                    }
                    checked.put(candidate, actual);
                }
                if (expected.get("sha256").equals(actual.get("sha256"))) return candidate;
            }
        }
        throw new IOException("Recorded output is missing: " + expected.get("path"));
    }

    /**
     * Turns an absent prerequisite record into a candidate rejection.
     */
    private static JsonObject requireStage(JsonObject stages, String name) throws IOException {
        JsonObject stage = stages.getAsJsonObject(name);
        if (stage == null) throw new IOException("Missing related checkpoint: " + name);
        return stage;
    }

    /**
     * Unlike Plan.paths, this requires the record and its outputs array to exist.
     */
    private static List<Path> paths(JsonObject record) {
        List<Path> result = new ArrayList<>();
        for (JsonElement file : record.getAsJsonArray("outputs")) {
            result.add(Path.of(file.getAsJsonObject().get("path").getAsString()));
        }
        return result;
    }

    /**
     * A missing or JSON-null current signature never matches, even when the old one is missing
     * too.
     */
    private static boolean sameSignature(
            JsonObject current, JsonObject old, String stage) {
        JsonElement a = current.getAsJsonObject("stage_signatures").get(stage);
        JsonElement b = old.getAsJsonObject("stage_signatures").get(stage);
        return a != null && !a.isJsonNull() && a.equals(b);
    }

    /**
     * Only regular, non-linked files of at most 67,108,864 bytes are read. Content that is not a
     * JSON object throws a runtime exception, which histories() reports as a skip.
     */
    private JsonObject snapshot(Path path) throws IOException {
        if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
                || Files.size(path) > 64 * 1024 * 1024)
            throw new IOException("Missing, linked or oversized management file: " + path);
        JsonObject value = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        if (locations != null) locations.rewrite(value);
        return value;
    }

    /**
     * Treats a run as possibly still writing unless something shows it stopped: a confirmed stop,
     * a paused, stopped or closed status, a terminal status whose cleanup flag is absent or true,
     * a true cleanup flag, or a process that is gone or dead. A live process id with a different
     * recorded start time, for example a reused PID, counts as stopped; a missing process_id, or a
     * start time that cannot be read, counts as active.
     */
    private static boolean active(JsonObject run, JsonObject state) {
        String status = text(state, "execution_status");
        if (state.has("last_interruption")
                && state.getAsJsonObject("last_interruption")
                .has("process_stop_confirmed")
                && state.getAsJsonObject("last_interruption")
                .get("process_stop_confirmed").getAsBoolean()) return false;
        if (List.of("paused", "stopped", "closed").contains(status)) return false;
        if (List.of("succeeded", "completed_with_exclusions", "stopped",
                "closed", "paused").contains(status)
                && (!state.has("cleanup_complete")
                || state.get("cleanup_complete").getAsBoolean())) return false;
        if (state.has("cleanup_complete") && state.get("cleanup_complete").getAsBoolean())
            return false;
        JsonObject config = run.getAsJsonObject("configuration");
        if (!config.has("process_id")) return true;
        Optional<ProcessHandle> process = ProcessHandle.of(config.get("process_id").getAsLong());
        if (process.isEmpty() || !process.get().isAlive()) return false;
        if (config.has("process_started_at") && process.get().info().startInstant().isPresent())
            return process.get().info().startInstant().get().toString()
                    .equals(config.get("process_started_at").getAsString());
        return true;
    }

    /**
     * A missing or JSON-null field yields an empty string, which matches none of the status names.
     */
    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull()
                ? object.get(name).getAsString() : "";
    }

    /**
     * Failed parses, including the empty string, map to Instant.MIN so they sort as the oldest.
     */
    private static Instant instant(String value) {
        try { return OffsetDateTime.parse(value).toInstant();
        } catch (RuntimeException error) { return Instant.MIN; }
    }

    /**
     * Reads the interrupt flag without clearing it, so the interrupt stays visible to callers.
     */
    private static void checkInterrupted() throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Resume planning interrupted");
        }
    }
}
