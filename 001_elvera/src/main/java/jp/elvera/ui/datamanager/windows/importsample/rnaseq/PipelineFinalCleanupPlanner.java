/*
 * Builds a plan-only JSON description of how the files of a finished RNA-seq trial directory and
 * its sibling trial directories could later be tidied, and touches no file while doing so. build()
 * loads the current trial's run.json and state.json, then every readable sibling trial in the same
 * input directory, and indexes their recorded outputs, configured inputs and paths used by trials
 * whose conditions differ. It then adopts each completed sample's final artifacts when
 * fingerprints, ownership and analysis conditions all check out, and plans the recorded outputs
 * and a full directory walk of every related trial. Each path gets one entry in the shared entries
 * map, so the first step to create an entry fixes its role. The call order inside build() matters
 * because later steps read the adopted, eligible and protection sets that earlier steps fill.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.framework.rnaseq.pipeline.PipelineArtifactLocations;
import jp.elvera.framework.rnaseq.pipeline.PipelineBamValidator;
import jp.elvera.framework.rnaseq.pipeline.PipelineResumeContext;

/**
 * build() fills the instance maps as it runs and never clears them, so a second call on the same
 * instance would plan against state left over from the first.
 */
final class PipelineFinalCleanupPlanner {
    /**
     * Absolute, normalized trial directory being planned; its parent is the input directory that
     * bounds every accepted path.
     */
    private final Path current;
    private final Path input;
    /**
     * Sample name to the counts file the caller reports as completed; a sample absent here is
     * never adopted and keeps all its outputs.
     */
    private final Map<String, Path> completed;
    private final BooleanSupplier cancelled;
    /**
     * When true, PipelineCleanupGuard's stopped verdict is accepted and an existing archive
     * destination may stand if its content is identical.
     */
    private final boolean processesVerified;
    /**
     * Trial directory to its loaded run and state, with the current trial first; this insertion
     * order drives producer().
     */
    private final Map<Path, History> histories = new LinkedHashMap<>();
    /**
     * One plan entry per absolute path; build() emits them in insertion order as the files list.
     */
    private final Map<Path, JsonObject> entries = new LinkedHashMap<>();
    /**
     * Final artifacts of eligible samples keyed by path; every later decision leaves these files
     * in place.
     */
    private final Map<Path, FinalFile> adopted = new LinkedHashMap<>();
    /**
     * Destination path to the first entry that claimed it, used to defer colliding moves and
     * archives.
     */
    private final Map<Path, JsonObject> destinations = new LinkedHashMap<>();
    /**
     * Configured inputs of every trial; these are preserved and excluded from all proposals.
     */
    private final Set<Path> originalInputs = new LinkedHashSet<>();
    /**
     * Recorded output path to the names of all samples that list it, gathered across all trials.
     */
    private final Map<Path, Set<String>> artifactSamples = new LinkedHashMap<>();
    /**
     * Path to the trial directories whose incompatible samples produced it or planned to read it;
     * propose() refuses to delete such paths.
     */
    private final Map<Path, Set<Path>> differentConditionReferences = new LinkedHashMap<>();
    /**
     * Samples whose final artifacts were all confirmed and adopted.
     */
    private final Set<String> eligible = new LinkedHashSet<>();
    /**
     * Original locations of the form <input>/<folder name> for trials reached by following resume
     * sources from the current trial and the directly related trials.
     */
    private final Set<Path> resumeAncestors = new LinkedHashSet<>();
    private final JsonArray warnings = new JsonArray();
    private final JsonArray relatedRuns = new JsonArray();
    private final JsonArray sampleDecisions = new JsonArray();
    /**
     * Set when any trial may still read files or its state cannot be confirmed; at the end of
     * build() it demotes every candidate to defer.
     */
    private boolean unresolvedReader;
    /**
     * A loaded trial: its directory, the parsed run.json and state.json, and the UUID text from
     * its owner marker.
     */
    private record History(Path directory, JsonObject run, JsonObject state, String owner) { }
    /**
     * An artifact chosen as final for a sample, together with the recorded fingerprint it must
     * still match.
     */
    private record FinalFile(String sample, String role, Path path, JsonObject expected) { }
    /**
     * History of the current trial; its resume context is the reference for every compatibility
     * check.
     */
    private History latest;
    /**
     * True only when there are completed samples and the current trial's merged.tsv.gz is
     * validated.
     */
    private boolean mergedReady;
    private boolean transcriptMergedReady;
    /**
     * Created at the start of build(). read() depends on it, so no history is loaded before it
     * exists.
     */
    private PipelineArtifactLocations locations;
    private PipelineArtifactLocations.ArchiveInspection archiveInspection;

    /**
     * Defaults processesVerified to false, so mayStillRead() never accepts the guard's stopped
     * verdict and an existing destination always defers.
     */
    PipelineFinalCleanupPlanner(Path current, Map<String, Path> completed, BooleanSupplier cancelled) {
        this(current, completed, cancelled, false);
    }

    /**
     * The completed map is copied into a new map, so later changes by the caller do not alter this
     * plan.
     */
    PipelineFinalCleanupPlanner(Path current, Map<String, Path> completed, BooleanSupplier cancelled,
                                boolean processesVerified) {
        this.current = absolute(current);
        input = this.current.getParent();
        this.completed = new LinkedHashMap<>(completed);
        this.cancelled = cancelled;
        this.processesVerified = processesVerified;
    }

    JsonObject build() throws IOException {
        check();
        // locations must exist before the first history() call, because read() passes every parsed
        // management file through locations.rewrite.
        locations = new PipelineArtifactLocations(input);
        archiveInspection = locations.inspectArchives();
        // A blocking archive inspection counts as an unresolved reader, which later demotes every
        // move, delete and archive candidate to defer.
        unresolvedReader = archiveInspection.blocking();
        for (var problem : archiveInspection.problems())
            warn(Path.of(problem.get("source_directory")),
                    "Unavailable history: " + problem.get("archive_directory") + ": " + problem.get("reason"));
        // The current trial is read with no catch, so if it is unreadable or inconsistent the
        // whole plan fails with an IOException. It is inserted first so that producer() resolves
        // paths under it to the current trial.
        latest = history(current);
        histories.put(current, latest);
        // Run ids seen so far, starting with the current one; a sibling carrying an already seen
        // run id is left out of histories without a warning.
        Set<String> seenRuns = new LinkedHashSet<>();
        seenRuns.add(text(latest.run, "run_id"));
        for (Path directory : PipelineTrialHistory.directories(input)) {
            check();
            if (directory.equals(current) || !directory.getFileName().toString().startsWith("rna-seq-pipeline.")) continue;
            // A linked or non-directory trial path is not read at all and only gets a warning, and
            // that warning alone makes the plan status planned_with_deferrals.
            if (!safe(directory, true)) {
                warn(directory, "Unmanaged or linked trial path; all contents retained");
                continue;
            }
            try {
                History candidate = history(directory);
                if (seenRuns.add(text(candidate.run, "run_id"))) histories.put(directory, candidate);
            } catch (IOException | RuntimeException unreadable) {
                unresolvedReader = true;
                warn(directory, "Trial ownership/state cannot be confirmed; file operations must be deferred");
            }
        }
        // First pass over every loaded trial, related or not, collecting the protection data that
        // propose() consults later.
        for (History history : histories.values()) {
            // Configured FASTQ, reference, index and executable paths of every trial go into
            // originalInputs, and propose() never lets those become candidates.
            protectInputs(history.run.getAsJsonObject("configuration"));
            indexDifferentConditionReferences(history);
            // propose() defers any path that more than one sample in any trial lists as an output.
            for (var sample : object(history.state, "sample_stages").entrySet()) {
                for (var stage : sample.getValue().getAsJsonObject().entrySet()) {
                    for (JsonElement output : outputs(stage.getValue().getAsJsonObject())) {
                        JsonObject file = output.getAsJsonObject();
                        if (file.has("path")) artifactSamples.computeIfAbsent(absolute(Path.of(text(file, "path"))),
                                ignored -> new LinkedHashSet<>()).add(sample.getKey());
                    }
                }
            }
            // Any other trial that has not confirmably stopped makes the whole plan defer its file
            // operations; the current trial is exempt from this check.
            if (!history.directory.equals(current) && mayStillRead(history)) unresolvedReader = true;
        }
        // The merged file must be listed by a succeeded and passed merge_counts task of the
        // current trial, be owned, and still match its recorded size and mtime; otherwise the
        // fingerprint is null.
        JsonObject mergedFingerprint = validatedTaskFile(latest, "merge_counts", current.resolve("merged.tsv.gz"));
        JsonObject transcriptFingerprint = validatedTaskFile(latest, "merge_counts",
                current.resolve("Merged_transcript_level.txt.gz"));
        transcriptMergedReady = transcriptFingerprint != null;
        // With no completed samples, selectFinals is never called and the status becomes
        // nothing_to_do.
        mergedReady = !completed.isEmpty() && mergedFingerprint != null;
        // Adoption must finish before related(), planRecordedOutputs() and inventory() run,
        // because all of them consult adopted or eligible.
        for (var sample : completed.entrySet()) selectFinals(sample.getKey(), absolute(sample.getValue()));
        for (FinalFile file : adopted.values()) {
            // Counts, transcript counts and excluded transcript tables fall to the default branch
            // and are filed under post-alignment.
            String subdirectory = switch (file.role) {
                case "bam", "bai", "hisat2_summary", "kallisto_abundance", "kallisto_summary" -> "alignment";
                case "fastp_json", "fastp_html" -> "pre-alignment";
                default -> "post-alignment";
            };
            // For example, a BAM named S1.bam is destined for <current>/alignment/S1.bam.
            // nameUUIDFromBytes is deterministic, so a given Kallisto sample name always yields
            // the same file name from one plan to the next.
            Path destination = current.resolve(subdirectory).resolve(file.path.getFileName());
            // Kallisto output names are not sample specific, so they are renamed by a sample-derived UUID
            if (file.role.startsWith("kallisto_"))
                destination = current.resolve("alignment").resolve(
                        UUID.nameUUIDFromBytes(file.sample.getBytes(StandardCharsets.UTF_8)) +
                                (file.role.equals("kallisto_abundance") ? ".abundance.tsv.gz" : ".run_info.json"));
            // entries is still empty at this point, so adopted files get the first entry for their
            // path, carrying their sample and final role; later steps skip these paths.
            JsonObject entry = entry(file.path, file.sample, file.role, file.expected);
            propose(entry, file.path.equals(destination) ? "retain" : "move_candidate", destination,
                    "Adopted final artifact; retain for import, long-term storage and future reuse");
        }
        // Must run after adoption, because baseRelated() treats trials holding adopted files as
        // roots of the resume ancestry.
        findResumeAncestors();
        for (History history : histories.values()) {
            check();
            // The current trial is always related. Another trial qualifies by holding adopted
            // files, by matching sample_counts conditions for a completed sample, or by being a
            // preparation-only resume ancestor.
            boolean related = history.directory.equals(current) || related(history);
            JsonObject run = new JsonObject();
            run.addProperty("directory", history.directory.toString());
            run.addProperty("run_id", text(history.run, "run_id"));
            run.addProperty("related", related);
            run.add("state_revision", history.state.get("revision"));
            run.addProperty("owner", history.owner);
            run.addProperty("may_still_read", !history.directory.equals(current) && mayStillRead(history));
            if (preparationAncestor(history))
                run.addProperty("relation_evidence", "same_configuration_preparation_trial_in_recorded_resume_ancestry");
            // Trial directories themselves are not proposed for removal; every run record states
            // the same deferral.
            run.addProperty("directory_removal", "deferred_until_archive_reference_update_and_empty_inventory");
            relatedRuns.add(run);
            // Unrelated trials get a run record but no file entries, so none of their files appear
            // in the files list.
            if (!related) continue;
            planRecordedOutputs(history);
            inventory(history);
        }
        // Runs after all other planning, so it overrides any action an earlier step gave an input
        // path. entry() returns the existing entry, keeping its role and sample, and only the
        // action, reason and destination are reset.
        for (Path path : originalInputs) {
            JsonObject entry = entry(path, "", "original_input_or_reference", null);
            entry.addProperty("action", "preserve");
            entry.addProperty("reason", "Original FASTQ or reference input is never a cleanup target");
            entry.remove("destination");
        }
        // Only move, delete and archive candidates are demoted; retain and preserve stay as they
        // are, and the original proposal is kept in proposed_action.
        if (unresolvedReader) {
            for (JsonObject entry : entries.values())
                if (List.of("move_candidate", "delete_candidate", "archive_candidate").contains(text(entry, "action"))) {
                    entry.addProperty("proposed_action", text(entry, "action"));
                    entry.addProperty("action", "defer");
                    entry.addProperty("reason", "Another trial may still read files or its stopping state is unconfirmed");
                }
        }
        JsonObject plan = new JsonObject();
        plan.addProperty("schema_version", 1);
        // The id and timestamp are new on each call, so two plans for the same state still differ
        // in these fields.
        plan.addProperty("plan_id", UUID.randomUUID().toString());
        plan.addProperty("created_at", Instant.now().toString());
        plan.addProperty("mode", "plan_only");
        plan.addProperty("execution_enabled", false);
        plan.addProperty("analysis_results_invalidated", false);
        plan.addProperty("input_directory", input.toString());
        plan.addProperty("run_directory", current.toString());
        plan.addProperty("run_id", text(latest.run, "run_id"));
        plan.addProperty("run_owner", latest.owner);
        // Copied so the plan does not share JSON nodes with the loaded state of the current trial.
        if (mergedFingerprint != null) plan.add("merged_result", mergedFingerprint.deepCopy());
        if (transcriptFingerprint != null) plan.add("merged_transcript_result", transcriptFingerprint.deepCopy());
        plan.add("source_state_revision", latest.state.get("revision"));
        plan.addProperty("content_revalidation", "Required before any move or deletion; this plan checks size/mtime only");
        plan.addProperty("refresh_current_history_at_execution", true);
        // Any shortfall marks deferrals: a completed sample that was not made eligible, an
        // unresolved reader, any warning, or any entry whose final action is defer.
        boolean deferred = eligible.size() < completed.size() || unresolvedReader || !warnings.isEmpty() ||
                entries.values().stream().anyMatch(item -> text(item, "action").equals("defer"));
        plan.addProperty("status", completed.isEmpty() ? "nothing_to_do" : deferred ? "planned_with_deferrals" : "planned");
        plan.add("samples", sampleDecisions);
        plan.add("runs", relatedRuns);
        plan.add("warnings", warnings);
        Set<String> protectedNames = new LinkedHashSet<>();
        // Samples named in any trial's resume context that are not eligible here are listed as
        // protected, including samples never completed in this run.
        for (History history : histories.values()) protectedNames.addAll(object(object(history.state, "resume_context"), "samples").keySet());
        protectedNames.removeAll(eligible);
        JsonArray protectedSamples = new JsonArray();
        protectedNames.forEach(protectedSamples::add);
        plan.add("protected_samples", protectedSamples);
        JsonArray protectedInputs = new JsonArray();
        originalInputs.forEach(path -> protectedInputs.add(path.toString()));
        plan.add("protected_input_paths", protectedInputs);
        JsonArray actions = new JsonArray();
        entries.values().forEach(actions::add);
        plan.add("files", actions);
        JsonObject totals = new JsonObject();
        JsonObject bytes = new JsonObject();
        // Each entry counts under its final action. Bytes are added only for regular files with an
        // observed size, so two delete candidates of 10 and 5 bytes give a count of 2 and 15
        // logical bytes, while directories and unreadable paths add nothing.
        for (JsonObject entry : entries.values()) {
            String action = text(entry, "action");
            totals.addProperty(action, totals.has(action) ? totals.get(action).getAsInt() + 1 : 1);
            JsonObject observed = object(entry, "observed");
            if (observed.has("regular_file") && observed.get("regular_file").getAsBoolean() && observed.has("size"))
                bytes.addProperty(action, (bytes.has(action) ? bytes.get(action).getAsLong() : 0) + observed.get("size").getAsLong());
        }
        plan.add("counts", totals);
        plan.add("logical_bytes_by_action", bytes);
        plan.addProperty("logical_bytes_are_not_physical_space_savings", true);
        // A cancellation during final assembly still discards the plan instead of returning it.
        check();
        return plan;
    }

    /**
     * Decides whether one completed sample's final artifacts can be adopted and records
     * per-artifact evidence in sampleDecisions. Only the current trial's sample_stages are read,
     * and counts is the path the caller reported for the sample.
     */
    private void selectFinals(String sample, Path counts) throws IOException {
        JsonObject decision = new JsonObject();
        decision.addProperty("sample", sample);
        JsonObject stages = object(object(latest.state, "sample_stages"), sample);
        List<FinalFile> files = new ArrayList<>();
        // The processing method of the current run decides which stages and output indexes hold
        // the final artifacts.
        boolean kallisto = "kallisto".equals(text(object(latest.run, "configuration"), "processing_method"));
        if (kallisto) {
            // Kallisto layout: abundance and run info are outputs 0 and 1 of the kallisto stage,
            // the excluded transcript table is sample_counts output 1, and transcript counts sit
            // at index 2.
            finalFile(files, sample, "kallisto_abundance", stages, "kallisto", 0);
            finalFile(files, sample, "kallisto_summary", stages, "kallisto", 1);
            finalFile(files, sample, "excluded_transcripts", stages, "sample_counts", 1);
        } else {
            // HISAT2 layout: the BAM and its index are outputs 0 and 1 of sam_to_bam, hisat2
            // output 1 is the alignment summary, and transcript counts are sample_counts output 1.
            finalFile(files, sample, "bam", stages, "sam_to_bam", 0);
            finalFile(files, sample, "bai", stages, "sam_to_bam", 1);
        }
        finalFile(files, sample, "counts", stages, "sample_counts", 0);
        // The fastp reports are the last two recorded outputs
        JsonArray fastp = outputs(object(stages, "fastp"));
        // With fewer than two fastp outputs one or both indexes turn negative and finalFile skips
        // them; a single output gives index -1 for the JSON, which is skipped, and index 0 for the
        // HTML.
        finalFile(files, sample, "fastp_json", stages, "fastp", fastp.size() - 2);
        finalFile(files, sample, "fastp_html", stages, "fastp", fastp.size() - 1);
        if (!kallisto) finalFile(files, sample, "hisat2_summary", stages, "hisat2", 1);
        int transcriptIndex = kallisto ? 2 : 1;
        finalFile(files, sample, "transcript_counts", stages, "sample_counts", transcriptIndex);
        // Each method yields seven roles when every output is present and fingerprinted, so any
        // skipped role leaves fewer than seven files and blocks adoption, as does a missing merged
        // or transcript merged result.
        boolean ready = mergedReady && transcriptMergedReady && files.size() == 7;
        JsonArray required = new JsonArray();
        for (FinalFile file : files) {
            // Each file must be proven owned and must also match its recorded size and mtime; this
            // planner's own match check does not rehash content.
            boolean proven = owned(file.path, file.expected);
            boolean observed = matches(file.path, file.expected);
            if (!proven || !observed) ready = false;
            // The producing trial is the first history whose directory contains the path, and its
            // conditions for the stage behind this role must match the current trial's.
            History producer = producer(file.path);
            String stage = switch (file.role) {
                case "bam", "bai" -> "sam_to_bam";
                case "fastp_json", "fastp_html" -> "fastp";
                case "hisat2_summary" -> "hisat2";
                case "kallisto_abundance", "kallisto_summary" -> "kallisto";
                default -> "sample_counts";
            };
            boolean sameConditions = producer != null &&
                    compatible(producer, sample, stage);
            if (!sameConditions) ready = false;
            JsonObject evidence = new JsonObject();
            evidence.addProperty("role", file.role);
            evidence.addProperty("path", file.path.toString());
            evidence.addProperty("recorded_ownership", proven);
            evidence.addProperty("size_mtime_match", observed);
            // Extra evidence is recorded when ownership came from an unvalidated output that the
            // current run fully revalidated on resume.
            if (proven && producer != null && resumedHisatOwnership(file.path, file.expected, producer))
                evidence.addProperty("ownership_evidence", file.role.startsWith("kallisto_") ?
                        "generated_Kallisto_output_fully_validated_on_resume" :
                        "generated_HISAT2_output_fully_validated_on_resume");
            evidence.addProperty("source_conditions_match", sameConditions);
            evidence.addProperty("content_revalidation_pending", true);
            required.add(evidence);
            // The adopted counts file must be exactly the path the caller reported for the sample.
            if (file.role.equals("counts") && !file.path.equals(counts)) ready = false;
        }
        // Also covers a sample with no counts role at all, a case the loop above cannot detect.
        if (files.stream().noneMatch(adoptedFile -> adoptedFile.role.equals("counts") &&
                adoptedFile.path.equals(counts))) ready = false;
        if (ready) {
            eligible.add(sample);
            for (FinalFile file : files) {
                // putIfAbsent keeps the first claim. The same path under another sample aborts
                // planning, while the same sample listing a path twice keeps its first role.
                FinalFile previous = adopted.putIfAbsent(file.path, file);
                if (previous != null && !previous.sample.equals(sample))
                    throw new IOException("Two samples unexpectedly share an adopted artifact: " + file.path);
            }
        }
        decision.addProperty("status", ready ? "completed_artifacts_recorded" : "deferred");
        decision.add("required_artifacts", required);
        decision.addProperty("reason", ready ?
                "Validated checkpoints and output observations match; content must be revalidated before execution" :
                "Completed sample lacks a confirmed final artifact or merged result; retain all its files");
        sampleDecisions.add(decision);
    }

    /**
     * Adds a final artifact only when the stage has an output at that index and the output carries
     * a complete fingerprint; otherwise the role is silently absent.
     */
    private void finalFile(List<FinalFile> files, String sample, String role, JsonObject stages, String stage, int index) {
        JsonArray outputs = outputs(object(stages, stage));
        if (index < 0 || index >= outputs.size()) return;
        JsonObject expected = outputs.get(index).getAsJsonObject();
        if (fingerprint(expected)) files.add(new FinalFile(sample, role, absolute(Path.of(text(expected, "path"))), expected));
    }

    /**
     * Records every path that an incompatible sample in another trial produced or listed as a task
     * input, so propose() defers deleting it. The current trial is skipped because it defines the
     * reference conditions.
     */
    private void indexDifferentConditionReferences(History history) throws IOException {
        if (history.directory.equals(current)) return;
        for (var sample : object(history.state, "sample_stages").entrySet()) {
            // Compatibility is judged at the sample_counts stage, so a sample whose counting
            // signature or sample identity differs has all of its recorded outputs protected.
            if (compatible(history, sample.getKey(), "sample_counts")) continue;
            for (var stage : sample.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement output : outputs(stage.getValue().getAsJsonObject()))
                    protectDifferentConditionReference(history, output);
            }
        }
        // Task plans are scanned as well, so inputs that a different-condition task was set to
        // read are protected even when no checkpoint lists them.
        for (JsonElement value : object(history.state, "tasks").asMap().values()) {
            JsonObject definition = object(value.getAsJsonObject(), "plan");
            String sample = text(definition, "sample");
            // Tasks without a sample, tasks for compatible samples, and tasks with no inputs list
            // are skipped.
            if (sample.isEmpty() || compatible(history, sample, "sample_counts") ||
                    !definition.has("inputs")) continue;
            for (JsonElement input : definition.getAsJsonArray("inputs"))
                protectDifferentConditionReference(history, input);
        }
    }

    /**
     * Accepts either an output object with a path field or a bare path string; other shapes and
     * empty names add nothing.
     */
    private void protectDifferentConditionReference(History history, JsonElement reference) throws IOException {
        check();
        String name = reference.isJsonObject() ? text(reference.getAsJsonObject(), "path") :
                reference.isJsonPrimitive() ? reference.getAsString() : "";
        if (name.isEmpty()) return;
        differentConditionReferences.computeIfAbsent(absolute(Path.of(name)), ignored -> new LinkedHashSet<>())
                .add(history.directory);
    }

    /**
     * Plans each recorded output of a related trial that lies inside that trial's directory, using
     * a ladder of conditions in which the first failing one picks the action. Only fully confirmed
     * intermediates or byte-identical duplicates become delete candidates.
     */
    private void planRecordedOutputs(History history) throws IOException {
        JsonObject samples = object(history.state, "sample_stages");
        for (var sample : samples.entrySet()) {
            // Copied into a new list so the loop below can append while it iterates the checkpoint
            // entries.
            List<Map.Entry<String, JsonElement>> observations =
                    new ArrayList<>(sample.getValue().getAsJsonObject().entrySet());
            // Checkpoints replaced by compression still record their uncompressed outputs
            for (var stage : sample.getValue().getAsJsonObject().entrySet()) {
                JsonObject checkpoint = stage.getValue().getAsJsonObject();
                // The pre-compression checkpoint is filed under the same stage name, so the
                // intermediate and duplicate tests judge its outputs as outputs of that stage.
                if (checkpoint.has("result") &&
                        checkpoint.getAsJsonObject("result").has("compression_source_checkpoint"))
                    observations.add(Map.entry(stage.getKey(),
                            checkpoint.getAsJsonObject("result").get("compression_source_checkpoint")));
            }
            for (var stage : observations) {
                for (JsonElement element : outputs(stage.getValue().getAsJsonObject())) {
                    check();
                    JsonObject expected = element.getAsJsonObject();
                    if (!expected.has("path")) continue;
                    Path path = absolute(Path.of(text(expected, "path")));
                    // Outputs outside this trial, adopted finals and paths already planned by an
                    // earlier trial or stage are skipped, so the first decision for a path stands.
                    if (!path.startsWith(history.directory) || adopted.containsKey(path) || entries.containsKey(path))
                        continue;
                    JsonObject entry = entry(path, sample.getKey(), stage.getKey(), expected);
                    if (!completed.containsKey(sample.getKey())) {
                        preserve(entry, "Sample was excluded, invalid, unselected or not completed in this run");
                    } else if (!eligible.contains(sample.getKey())) {
                        preserve(entry, "Final retained artifacts are not confirmed for this sample");
                    } else if (!compatible(history, sample.getKey(), stage.getKey()) ||
                            !compatible(history, sample.getKey(), "sample_counts")) {
                        // Both the producing stage and sample_counts must match, so a trial whose
                        // early stages agree but whose counting conditions differ keeps
                        // everything.
                        preserve(entry, "Different input identity or analysis conditions");
                    } else if (Files.notExists(path, LinkOption.NOFOLLOW_LINKS)) {
                        // Absence is checked before ownership, so a deleted output is reported as
                        // already_absent even though owned() would reject it.
                        entry.addProperty("action", "already_absent");
                        entry.addProperty("reason", "Previously removed output; no cleanup or regeneration is needed");
                    } else if (!owned(path, expected)) {
                        preserve(entry, "Recorded file ownership or validated fingerprint is unconfirmed");
                    } else if (!matches(path, expected)) {
                        // An owned output whose size or mtime no longer matches its record is
                        // deferred rather than proposed for deletion.
                        defer(entry, "Recorded output is missing, changed, linked or unreadable");
                    } else {
                        String name = path.getFileName().toString();
                        // Intermediates by stage are: everything from gzip, FASTQ outputs of
                        // fastp, SAM files from hisat2, uncompressed Kallisto abundance tables and
                        // StringTie GTFs. && binds tighter than ||, so each name test applies only
                        // to its own stage.
                        boolean intermediate = stage.getKey().equals("gzip") ||
                                stage.getKey().equals("fastp") && name.endsWith(".fastq.gz") ||
                                stage.getKey().equals("hisat2") && name.endsWith(".sam") ||
                                stage.getKey().equals("kallisto") &&
                                        name.endsWith("abundance.tsv") ||
                                stage.getKey().equals("stringtie") &&
                                        (name.endsWith(".gtf") || name.endsWith(".gtf.gz"));
                        // A duplicate is any output whose sha256 and size equal those of a file
                        // adopted for the same sample, even when it was recorded under a different
                        // stage or path.
                        boolean duplicate = adopted.values().stream().anyMatch(file ->
                                file.sample.equals(sample.getKey()) && text(file.expected, "sha256")
                                        .equals(text(expected, "sha256")) && file.expected.get("size").equals(expected.get("size")));
                        if (!intermediate && !duplicate) {
                            preserve(entry, "Nonidentical final output or an unclassified artifact must be retained");
                        } else {
                            propose(entry, "delete_candidate", null, intermediate ?
                                    "Completed sample no longer needs this intermediate" :
                                    "Byte-identical retained final artifact is recorded elsewhere");
                            JsonArray replacements = new JsonArray();
                            // These conditions and this sample's list of adopted paths are added
                            // even when propose() has just deferred or preserved the entry.
                            entry.addProperty("requires_history_archive_complete", true);
                            entry.addProperty("requires_final_reference_update", true);
                            adopted.values().stream().filter(file -> file.sample.equals(sample.getKey()))
                                    .forEach(file -> replacements.add(file.path.toString()));
                            entry.add("requires_retained_artifacts", replacements);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks a related trial's directory tree and gives every file not yet planned an entry. Only
     * management files of other trials become archive candidates and everything else is preserved
     * or deferred, so the walk never proposes a deletion.
     */
    private void inventory(History history) throws IOException {
        try {
            // walkFileTree without FOLLOW_LINKS reports a linked file as a file instead of
            // following it, and safe() then keeps it out of the history branch.
            Files.walkFileTree(history.directory, new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attrs) throws IOException {
                    check();
                    // The root itself is checked too, so a trial directory that has turned into a
                    // link since it was read is preserved as a single entry.
                    if (!safe(directory, true)) {
                        preserve(entry(directory, "", "unsafe_directory", null), "Linked or unconfirmed directory");
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                    // Nested .work and history directories become single preserved entries and are
                    // not descended into.
                    if (!directory.equals(history.directory) && (directory.getFileName().toString().equals(".work")
                            || directory.getFileName().toString().equals("history"))) {
                        preserve(entry(directory, "", "temporary_or_archived_directory", null),
                                "Retain until workspace ownership, sample scope and reference checks are implemented");
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException {
                    check();
                    // Adopted finals and recorded outputs already planned by planRecordedOutputs()
                    // keep that decision.
                    if (entries.containsKey(path)) return FileVisitResult.CONTINUE;
                    JsonObject entry = entry(path, "", "unclassified", null);
                    Path relative = history.directory.relativize(path);
                    // Only top-level merged files are checked against an archived merge record;
                    // archivedMergeFingerprint() returns null unless the trial sits at
                    // <input>/<holder>/history/<trial>.
                    JsonObject archivedFingerprint = relative.getNameCount() == 1 && List.of("merged.tsv.gz",
                            "Merged_transcript_level.txt.gz").contains(relative.toString()) ?
                            archivedMergeFingerprint(history, path) : null;
                    boolean archivedMerge = archivedFingerprint != null;
                    if (archivedMerge) {
                        entry.addProperty("ownership_evidence", "archived_merge_task_validation_and_sha256");
                        entry.getAsJsonObject("observed").addProperty("content_hash_recomputed", true);
                        // Samples are listed only when the entire header maps to eligible samples
                        // with compatible conditions; the expected and source fields are then
                        // added for those samples.
                        JsonArray replaced = supersededMergeSamples(history, path);
                        if (!replaced.isEmpty()) {
                            entry.add("superseded_merge_samples", replaced);
                            entry.add("expected", archivedFingerprint.deepCopy());
                            entry.addProperty("source_directory", history.directory.toString());
                            entry.addProperty("source_run_id", text(history.run, "run_id"));
                            entry.addProperty("source_directory_owner", history.owner);
                        }
                    }
                    // Management files are recognised only at fixed relative paths. The
                    // conditional ones count only when the trial's state backs them: an execution
                    // record, a validated or archived merge result, a plan after
                    // FINAL_CLEANUP_PLANNED, or a known tool-versions file.
                    boolean metadata = relative.getNameCount() == 1 && List.of("run.json", "state.json", "run.log",
                            "run.log.gz", "versions.log", "summary.txt", ".subio-directory-owner")
                            .contains(relative.toString()) ||
                            relative.getNameCount() == 1 && relative.toString().equals("cleanup-execution.json") &&
                                    history.state.has("final_cleanup_execution") ||
                            relative.getNameCount() == 1 && List.of("merged.tsv.gz", "Merged_transcript_level.txt.gz")
                                    .contains(relative.toString()) &&
                                    (validatedTaskFile(history, "merge_counts", path) != null || archivedMerge) ||
                            relative.getNameCount() == 1 && relative.toString().equals("cleanup-plan.json") &&
                                    "FINAL_CLEANUP_PLANNED".equals(text(object(history.state, "final_cleanup"), "last_event")) ||
                            relative.getNameCount() == 2 && relative.getName(0).toString().equals("tool-versions") &&
                                    List.of("fastp.txt", "hisat2.txt", "stringtie.txt", "kallisto.txt", "fastp.path.txt",
                                            "hisat2.path.txt", "stringtie.path.txt", "kallisto.path.txt").contains(relative.getFileName().toString());
                    // A linked or special file that carries a management name falls through to the
                    // preserve branches.
                    if (metadata && safe(path, false)) {
                        entry.addProperty("role", "history");
                        if (history.directory.equals(current)) {
                            preserve(entry, "Current run history remains in place and must be refreshed at execution");
                        } else {
                            entry.addProperty("operation", "copy_before_any_source_removal");
                            entry.addProperty("requires_fresh_history_snapshot", true);
                            // Example: <input>/rna-seq-pipeline.A/run.log is proposed for
                            // <current>/history/rna-seq-pipeline.A/run.log, keeping each trial's
                            // files under its own folder name.
                            propose(entry, "archive_candidate",
                                    current.resolve("history")
                                            .resolve(history.directory.getFileName()).resolve(relative),
                                    "Keep each trial log and management snapshot separately; never concatenate logs");
                        }
                    } else if (history.directory.equals(current) && relative.getNameCount() == 1 &&
                            List.of("merged.tsv.gz", "summary.txt").contains(relative.toString())) {
                        // Reached for the current trial's top-level merged.tsv.gz or summary.txt
                        // when they fail the management test, for example an unvalidated merged
                        // file or a linked summary.
                        preserve(entry, "Current merged result or import summary");
                    } else {
                        preserve(entry, "Unrecorded/user-added file; no deletion or relocation is authorized");
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path path, IOException error) throws IOException {
                    check();
                    // An unreadable path is deferred with the error text, and the walk continues.
                    defer(entry(path, "", "unreadable", null), "Cannot inventory this path: " + error);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (InterruptedIOException interrupted) {
            // Cancellation is rethrown so that it ends planning instead of being recorded as an
            // incomplete inventory.
            throw interrupted;
        } catch (IOException error) {
            // Any other walk failure, including the entry cap being hit inside the visitor, leaves
            // the inventory partial, so all file operations are deferred and a warning is added.
            unresolvedReader = true;
            warn(history.directory, "Inventory incomplete: " + error);
        }
    }

    /**
     * Returns the single entry for a path, creating it on first use with a preserve default and an
     * observation of size, mtime and type that does not follow links. Later calls get the same
     * object and their sample, role and expected arguments are ignored.
     */
    private JsonObject entry(Path path, String sample, String role, JsonObject expected) throws IOException {
        check();
        path = absolute(path);
        JsonObject existing = entries.get(path);
        if (existing != null) return existing;
        // The 100,000 cap keeps the plan bounded; exceeding it fails build(), except during a
        // directory walk, where inventory() turns it into a warning.
        if (entries.size() >= 100_000)
            throw new IOException("Cleanup inventory exceeds the bounded plan size");
        JsonObject entry = new JsonObject();
        entry.addProperty("path", path.toString());
        entry.addProperty("sample", sample);
        entry.addProperty("role", role);
        entry.addProperty("action", "preserve");
        entry.addProperty("execution_enabled", false);
        // Source trial fields come from producer(), so a path outside every trial directory, such
        // as an external input file, gets none.
        History source = producer(path);
        if (source != null) {
            entry.addProperty("source_directory", source.directory.toString());
            entry.addProperty("source_run_id", text(source.run, "run_id"));
            entry.addProperty("source_directory_owner", source.owner);
            entry.add("source_state_revision", source.state.get("revision"));
        }
        if (expected != null) entry.add("expected", expected.deepCopy());
        JsonObject observation = new JsonObject();
        try {
            // NOFOLLOW_LINKS describes a link itself rather than its target, so linked_or_special
            // flags it.
            BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            observation.addProperty("exists", true);
            observation.addProperty("size", attrs.size());
            observation.addProperty("modified", attrs.lastModifiedTime().toInstant().toString());
            observation.addProperty("regular_file", attrs.isRegularFile());
            observation.addProperty("linked_or_special", attrs.isSymbolicLink() || attrs.isOther());
        } catch (IOException error) {
            // A missing or unreadable path still gets an entry; the error text takes the place of
            // size and mtime, so the path adds no logical bytes.
            observation.addProperty("unavailable", error.toString());
        }
        observation.addProperty("content_hash_recomputed", false);
        entry.add("observed", observation);
        entries.put(path, entry);
        return entry;
    }

    /**
     * Writes the proposed action, then applies guards in order; the first guard that applies
     * downgrades the entry and returns. Original inputs are preserved, archive-protected,
     * different-condition and multi-sample paths are deferred, and the destination is checked
     * last.
     */
    private void propose(JsonObject entry, String action, Path destination, String reason) throws IOException {
        Path source = Path.of(text(entry, "path"));
        // Written before the guards, so every return leaves either this proposal or a downgrade;
        // the requires_* flags stay on the entry in both cases.
        entry.addProperty("action", action);
        entry.addProperty("reason", reason);
        entry.addProperty("requires_content_revalidation", true);
        entry.addProperty("requires_fresh_reference_check", true);
        entry.addProperty("requires_saved_execution_journal", true);
        // source is parsed from the entry's absolute normalized path string, so it compares
        // directly with the keys of originalInputs.
        if (originalInputs.contains(source)) {
            preserve(entry, "Original FASTQ or reference input");
            return;
        }
        // retain is exempt because it leaves the file where it is; any other action that touches a
        // path the archive inspection protects, at either end, is deferred.
        if (!action.equals("retain") && (archiveInspection.protects(source) ||
                destination != null && archiveInspection.protects(destination))) {
            defer(entry, "Unavailable historical checkpoints may reference this recorded relocation's trial; retain its files");
            return;
        }
        // Only deletions are blocked by different-condition references; moves and archives of such
        // paths pass this guard.
        if (action.equals("delete_candidate") && differentConditionReferences.containsKey(source)) {
            JsonArray readers = new JsonArray();
            differentConditionReferences.get(source).forEach(directory -> readers.add(directory.toString()));
            entry.add("referencing_trials", readers);
            defer(entry, "A trial with different input or analysis conditions references this file; retain it for resume");
            return;
        }
        // This applies to retain as well: a path recorded by two or more samples is deferred
        // whatever the proposal.
        if (artifactSamples.getOrDefault(source, Set.of()).size() > 1) {
            defer(entry, "Multiple samples refer to this artifact; retain its location");
            return;
        }
        // A retain proposal records no destination and claims no slot in destinations.
        if (destination != null && !action.equals("retain")) {
            destination = absolute(destination);
            entry.addProperty("destination", destination.toString());
            // The destination must lie strictly inside the current trial, and every existing
            // ancestor up to the input directory must be a real directory; ancestors not yet
            // created are allowed.
            if (!destination.startsWith(current) || destination.equals(current) || !safeParents(destination)) {
                defer(entry, "Destination is outside current trial or has an unsafe parent");
                return;
            }
            // An existing destination is accepted only for an archive copy when processes are
            // verified and the destination is a regular, unlinked file, and then identical content
            // is required.
            if (Files.exists(destination, LinkOption.NOFOLLOW_LINKS) && !source.equals(destination)) {
                if (!processesVerified || !action.equals("archive_candidate") || !safe(destination, false)) {
                    defer(entry, "Destination already exists; never overwrite it");
                    return;
                }
                entry.addProperty("existing_archive_requires_identical_content", true);
            }
            // The first entry to claim a destination is stored. A second claimant defers both, so
            // the stored entry also ends up deferred although its own proposal passed.
            JsonObject other = destinations.putIfAbsent(destination, entry);
            if (other != null && other != entry) {
                defer(other, "Multiple sources would use the same destination");
                defer(entry, "Multiple sources would use the same destination");
            }
        }
    }

    /**
     * Ownership comes from the archive locations for a relocated file, from a passed output record
     * in the producing trial with the same sha256 and size, or from the resume-revalidation rule.
     * An error from ownsRelocated counts as not owned and skips the other routes.
     */
    private boolean owned(Path path, JsonObject expected) {
        if (!fingerprint(expected) || !safe(path, false)) return false;
        try {
            if (locations.ownsRelocated(path, expected)) return true;
        } catch (IOException invalid) {
            return false;
        }
        History producer = producer(path);
        if (producer == null) return false;
        // Artifact records are matched by exact path string, so the recorded path must match the
        // absolute normalized form used here.
        for (JsonElement element : object(producer.state, "artifacts").asMap().values()) {
            JsonObject artifact = element.getAsJsonObject();
            if (text(artifact, "path").equals(path.toString()) && object(artifact, "roles").has("outputs") &&
                    object(artifact, "roles").get("outputs").getAsBoolean()) {
                JsonObject checked = object(artifact, "validation");
                if ("passed".equals(text(artifact, "validation_status")) && text(checked, "sha256")
                        .equals(text(expected, "sha256")) && checked.has("size") &&
                        checked.get("size").equals(expected.get("size"))) return true;
                // Tried only for an artifact recorded as an output whose own validation did not
                // match.
                if (resumedHisatOwnership(path, expected, producer)) return true;
            }
        }
        return false;
    }

    /**
     * Proves ownership of an output that producer generated without validation and that the
     * current run reused after fully revalidating it on resume. Any completed sample's hisat2 or
     * kallisto stage may supply the proof, but every check must hold for that same sample and
     * stage.
     */
    private boolean resumedHisatOwnership(Path path, JsonObject expected, History producer) {
        for (String sample : completed.keySet()) {
            for (String stage : List.of("hisat2", "kallisto")) {
                JsonObject adoptedStage = object(object(object(latest.state, "sample_stages"), sample), stage);
                JsonObject original = object(object(object(producer.state, "sample_stages"), sample), stage);
                // The current stage must be validated_on_resume and reusable and the original
                // stage generated_unvalidated, both tied to producer's run id, task id and
                // attempt; producer's conditions must match for the stage and for sample_counts.
                if (!"validated_on_resume".equals(text(adoptedStage, "checkpoint_status")) ||
                        !adoptedStage.has("reusable") || !adoptedStage.get("reusable").getAsBoolean() ||
                        !"generated_unvalidated".equals(text(original, "checkpoint_status")) ||
                        !text(adoptedStage, "source_run_id").equals(text(producer.run, "run_id")) ||
                        !text(original, "source_run_id").equals(text(producer.run, "run_id")) ||
                        text(original, "task_id").isEmpty() || !text(original, "task_id")
                        .equals(text(adoptedStage, "task_id")) || !original.has("attempt") ||
                        !original.get("attempt").equals(adoptedStage.get("attempt")) ||
                        !compatible(producer, sample, stage) || !compatible(producer, sample,
                        "sample_counts")) continue;
                // Recorded source directories name the trial's original location, so a producer
                // archived at <input>/X/history/rna-seq-pipeline.A compares as
                // <input>/rna-seq-pipeline.A.
                String origin = input.resolve(producer.directory.getFileName()).toString();
                // The exact fingerprint (path, sha256, size and mtime) must appear in both stages'
                // outputs and in both validation file lists, and both validations must use the
                // method expected for the stage.
                if (!origin.equals(text(original, "source_directory")) ||
                        !origin.equals(text(adoptedStage, "source_directory")) ||
                        !containsFingerprint(outputs(original), path, expected) ||
                        !containsFingerprint(outputs(adoptedStage), path, expected) ||
                        !containsFingerprint(object(adoptedStage, "validation").getAsJsonArray("files"), path, expected) ||
                        !containsFingerprint(object(adoptedStage, "rechecked_validation").getAsJsonArray("files"), path, expected) ||
                        !generatedValidation(stage, object(adoptedStage, "validation")) ||
                        !generatedValidation(stage, object(adoptedStage, "rechecked_validation"))) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts one method string for kallisto and one other string for every other stage.
     */
    private static boolean generatedValidation(String stage, JsonObject validation) {
        String expected = stage.equals("kallisto") ?
                "kallisto_abundance_and_run_info_sha256_v1" : "full_format_read_sha256_v1";
        return expected.equals(text(validation, "method"));
    }

    /**
     * A null list, such as getAsJsonArray returns for an absent files key, matches nothing;
     * non-object items are skipped.
     */
    private static boolean containsFingerprint(JsonArray files, Path path, JsonObject expected) {
        if (files == null) return false;
        for (JsonElement item : files) {
            if (!item.isJsonObject()) continue;
            JsonObject file = item.getAsJsonObject();
            // All four fields are compared as JSON elements, so a size stored as a number does not
            // equal the same size stored as a string.
            if (path.toString().equals(text(file, "path")) && expected.get("sha256").equals(file.get("sha256")) &&
                    expected.get("size").equals(file.get("size")) && expected.get("modified").equals(file.get("modified")))
                return true;
        }
        return false;
    }

    /**
     * First match in insertion order. Because the current trial is inserted first, a path under
     * the current directory resolves to it even when another registered trial lies inside that
     * directory.
     */
    private History producer(Path path) {
        return histories.values().stream().filter(history -> path.startsWith(history.directory)).findFirst().orElse(null);
    }

    /**
     * Returns the recorded fingerprint for path from any succeeded attempt of a succeeded, passed
     * task of the stage, provided the file is owned and still matches in size and mtime; returns
     * null when no such record exists.
     */
    private JsonObject validatedTaskFile(History history, String stage, Path path) {
        for (JsonElement element : object(history.state, "tasks").asMap().values()) {
            JsonObject task = element.getAsJsonObject();
            if (!stage.equals(text(task, "stage")) || !"succeeded".equals(text(task, "execution_status")) ||
                    !"passed".equals(text(task, "validation_status"))) continue;
            for (JsonElement attempt : object(task, "attempts").asMap().values()) {
                JsonObject value = attempt.getAsJsonObject();
                if (!"succeeded".equals(text(value, "execution_status"))) continue;
                JsonObject validation = object(value, "validation");
                if (!validation.has("files")) continue;
                for (JsonElement file : validation.getAsJsonArray("files")) {
                    JsonObject expected = file.getAsJsonObject();
                    if (path.toString().equals(text(expected, "path")) && owned(path, expected) &&
                            matches(path, expected)) return expected;
                }
            }
        }
        return null;
    }

    /**
     * Validates a merged result of a trial archived at <input>/<holder>/history/<trial>. It looks
     * up a passed merge record under the original path, recomputes the file's hash, and returns
     * the recomputed fingerprint, or null.
     */
    private JsonObject archivedMergeFingerprint(History history, Path path) throws IOException {
        Path archiveParent = history.directory.getParent();
        // Rejects anything not directly inside such an archived trial, any other file name, and
        // any file that fails safe().
        if (!archiveParent.getFileName().toString().equals("history") ||
                archiveParent.getParent() == null || !input.equals(archiveParent.getParent().getParent()) ||
                !List.of("merged.tsv.gz", "Merged_transcript_level.txt.gz").contains(path.getFileName().toString()) ||
                !path.getParent().equals(history.directory) || !safe(path, false)) return null;
        // Archived state records paths as they were before the trial was moved into history
        String originalPath = input.resolve(history.directory.getFileName()).resolve(path.getFileName()).toString();
        // Needs a succeeded, passed merge_counts task with a succeeded attempt whose validation
        // lists the original path with a complete fingerprint.
        for (JsonElement value : object(history.state, "tasks").asMap().values()) {
            JsonObject task = value.getAsJsonObject();
            if (!"merge_counts".equals(text(task, "stage")) || !"succeeded".equals(text(task, "execution_status")) ||
                    !"passed".equals(text(task, "validation_status"))) continue;
            for (JsonElement item : object(task, "attempts").asMap().values()) {
                JsonObject attempt = item.getAsJsonObject();
                JsonObject validation = object(attempt, "validation");
                if (!"succeeded".equals(text(attempt, "execution_status")) || !validation.has("files")) continue;
                for (JsonElement file : validation.getAsJsonArray("files")) {
                    JsonObject expected = file.getAsJsonObject();
                    if (!fingerprint(expected) || !originalPath.equals(text(expected, "path"))) continue;
                    // The artifact table must also hold a passed output record for the original
                    // path with the same sha256 and size.
                    boolean recorded = false;
                    for (JsonElement artifactValue : object(history.state, "artifacts").asMap().values()) {
                        JsonObject artifact = artifactValue.getAsJsonObject();
                        JsonObject checked = object(artifact, "validation");
                        if (originalPath.equals(text(artifact, "path")) && "passed".equals(text(artifact, "validation_status")) &&
                                object(artifact, "roles").has("outputs") && object(artifact, "roles").get("outputs").getAsBoolean() &&
                                expected.get("sha256").equals(checked.get("sha256")) && expected.get("size").equals(checked.get("size")))
                            recorded = true;
                    }
                    if (!recorded) continue;
                    try {
                        // Reads the whole file to recompute its hash; only sha256 and size are
                        // compared, and the recorded mtime is not checked.
                        Map<String, Object> actual = PipelineBamValidator.fingerprint(path);
                        if (!expected.get("sha256").getAsString().equals(actual.get("sha256")) ||
                                expected.get("size").getAsLong() != ((Number) actual.get("size")).longValue()) continue;
                        return new Gson().toJsonTree(actual).getAsJsonObject();
                    } catch (InterruptedException interrupted) {
                        // The interrupt status is restored before converting to
                        // InterruptedIOException, which inventory() rethrows to stop planning.
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("Archived merge validation cancelled");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compares the current trial's resume context with history's for one stage and one sample. The
     * current signature for the stage must exist, be non-null and be equal to history's, and
     * PipelineResumeContext.sameSample must accept the two sample records; even the current trial
     * itself fails for a stage it has no signature for.
     */
    private boolean compatible(History history, String sample, String stage) {
        JsonObject context = object(latest.state, "resume_context");
        JsonObject other = object(history.state, "resume_context");
        JsonElement signature = object(context, "stage_signatures").get(stage);
        return signature != null && !signature.isJsonNull() &&
                signature.equals(object(other, "stage_signatures").get(stage)) &&
                PipelineResumeContext.sameSample(object(context, "samples").getAsJsonObject(sample),
                        object(other, "samples").getAsJsonObject(sample));
    }

    /**
     * Lists the sample names in an archived merged file's header only when every column pair
     * belongs to an eligible sample with compatible sample_counts conditions; any malformed or
     * unacceptable column empties the result.
     */
    private JsonArray supersededMergeSamples(History history, Path path) throws IOException {
        JsonArray samples = new JsonArray();
        try (BufferedReader reader = PipelineTextIO.reader(path)) {
            String header = reader.readLine();
            if (header == null) return samples;
            // The -1 limit keeps trailing empty columns, so a header ending in a tab gains an
            // extra empty column and fails the even-count test.
            String[] columns = header.split("\t", -1);
            boolean transcript = path.getFileName().toString().equals("Merged_transcript_level.txt.gz");
            int annotationColumns = transcript ? 3 : 2;
            // Example: gene_id, gene_name, A_tpm, A_count, B_tpm, B_count gives 6 columns, 2
            // annotation columns and 4 sample columns, which yields samples A and B.
            if (columns.length < annotationColumns + 2 || (columns.length - annotationColumns) % 2 != 0 ||
                    !(transcript ? columns[0].equals("transcript_id") && columns[1].equals("gene_id") &&
                            columns[2].equals("gene_name") : columns[0].equals("gene_id") && columns[1].equals("gene_name")))
                return samples;
            Set<String> names = new LinkedHashSet<>();
            // Each sample contributes a "<sample>_tpm" and "<sample>_count" column pair
            for (int i = annotationColumns; i < columns.length; i += 2) {
                if (!columns[i].endsWith("_tpm")) return new JsonArray();
                String sample = columns[i].substring(0, columns[i].length() - 4);
                // An empty or repeated sample name, a mismatched count column, or a sample that is
                // ineligible or incompatible rejects the whole header.
                if (sample.isEmpty() || !columns[i + 1].equals(sample + "_count") || !names.add(sample) ||
                        !eligible.contains(sample) || !compatible(history, sample, "sample_counts"))
                    return new JsonArray();
                samples.add(sample);
            }
        }
        return samples;
    }

    private boolean related(History history) {
        return baseRelated(history) || preparationAncestor(history);
    }

    /**
     * A trial is directly related when it holds an adopted file, or when its sample_counts
     * conditions match the current trial for at least one completed sample.
     */
    private boolean baseRelated(History history) {
        if (adopted.keySet().stream().anyMatch(path -> path.startsWith(history.directory))) return true;
        for (String sample : completed.keySet())
            if (compatible(history, sample, "sample_counts")) return true;
        return false;
    }

    /**
     * Breadth-first walk from the current trial and the directly related trials along each run's
     * requested_source_directory, collecting original locations into resumeAncestors. The set
     * check stops both cycles and repeated visits.
     */
    private void findResumeAncestors() {
        Map<Path, History> originalLocations = new LinkedHashMap<>();
        // Keyed by original location <input>/<folder name>, the same form in which requested
        // sources are compared, so archived trials are found as well.
        for (History history : histories.values())
            originalLocations.put(input.resolve(history.directory.getFileName()), history);
        List<History> pending = new ArrayList<>();
        for (History history : histories.values())
            if (history.directory.equals(current) || baseRelated(history)) pending.add(history);
        // Follow the recorded resume sources from each related trial
        for (int index = 0; index < pending.size(); index++) {
            History history = pending.get(index);
            Path origin = input.resolve(history.directory.getFileName());
            if (!resumeAncestors.add(origin)) continue;
            String source = text(object(history.run, "configuration"), "requested_source_directory");
            if (source.isEmpty()) continue;
            try {
                Path path = absolute(Path.of(source));
                // Only sources that are direct children of the input directory and carry the trial
                // prefix are followed; an unparsable source string is ignored.
                if (!input.equals(path.getParent()) || !path.getFileName().toString().startsWith("rna-seq-pipeline."))
                    continue;
                History previous = originalLocations.get(path);
                // A source that has no loaded trial in histories ends that chain.
                if (previous != null && !resumeAncestors.contains(path)) pending.add(previous);
            } catch (InvalidPathException ignored) { }
        }
    }

    /**
     * A preparation ancestor is a trial in the resume chain that never reached sample processing:
     * no resume context, no sample stages, only setup task classes (or no tasks), and the same
     * tool, index and annotation settings as the current run. Such a trial counts as related even
     * though baseRelated() rejects it.
     */
    private boolean preparationAncestor(History history) {
        if (!resumeAncestors.contains(input.resolve(history.directory.getFileName())) ||
                history.state.has("resume_context") ||
                !object(history.state, "sample_stages").isEmpty()) return false;
        for (JsonElement value : object(history.state, "tasks").asMap().values()) {
            if (!List.of("CreateWorkingDirectoryTask", "RecordRunVersionsTask", "ResumePlanningTask")
                    .contains(text(value.getAsJsonObject(), "task_class"))) return false;
        }
        JsonObject config = object(history.run, "configuration");
        JsonObject currentConfig = object(latest.run, "configuration");
        // Objects.equals on Gson elements compares structure, and a key absent from both
        // configurations counts as equal.
        for (String key : List.of("processing_method", "paired_end", "fastp_options", "fastp_executable",
                "hisat2_executable", "hisat2_index_files", "stringtie_executable", "annotation")) {
            if (!Objects.equals(config.get(key), currentConfig.get(key))) return false;
        }
        return true;
    }

    /**
     * Loads one trial after confirming that the directory is a real directory under input, that
     * its owner marker is a small regular file holding a UUID, and that run.json and state.json
     * agree on schema, run id, folder name and input directory.
     */
    private History history(Path directory) throws IOException {
        if (!safe(directory, true)) throw new IOException("Unsafe trial directory: " + directory);
        Path marker = directory.resolve(".subio-directory-owner");
        // Files.size is reached only after safe() has confirmed a regular file, and the 128-byte
        // cap bounds the read that follows.
        if (!safe(marker, false) || Files.size(marker) > 128) throw new IOException("Trial ownership is unconfirmed: " + directory);
        String owner = Files.readString(marker).trim();
        try {
            UUID.fromString(owner);
        } catch (IllegalArgumentException error) {
            throw new IOException("Invalid trial owner", error);
        }
        JsonObject run = read(directory.resolve("run.json"));
        JsonObject state = read(directory.resolve("state.json"));
        // A missing schema_version or run_id fails with a runtime exception rather than an
        // IOException; build() catches both kinds for sibling trials.
        if (run.get("schema_version").getAsInt() != 1 || state.get("schema_version").getAsInt() != 1 ||
                !run.get("run_id").equals(state.get("run_id")) ||
                !directory.getFileName().toString().equals(text(run, "run_folder")) ||
                !directory.getFileName().toString().equals(text(state, "run_folder")) ||
                !input.equals(absolute(Path.of(text(object(run, "configuration"), "input_directory")))))
            throw new IOException("Inconsistent trial identity: " + directory);
        return new History(directory, run, state, owner);
    }

    /**
     * Reads a management JSON file of at most 64 MiB that passes safe(). Parse errors, a root that
     * is not an object, and runtime failures inside locations.rewrite all become IOException.
     */
    private JsonObject read(Path path) throws IOException {
        check();
        if (!safe(path, false) || Files.size(path) > 64L * 1024 * 1024)
            throw new IOException("Unsafe or oversized management file: " + path);
        try {
            JsonObject result = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            locations.rewrite(result);
            return result;
        } catch (RuntimeException error) {
            throw new IOException("Malformed management JSON: " + path, error);
        }
    }

    /**
     * True only for an existing file or directory, as requested, that is neither linked nor
     * special, lies strictly inside input, and has only real directories as existing ancestors;
     * any attribute read failure, including a missing path, gives false. The containment test
     * compares path names only.
     */
    private boolean safe(Path path, boolean directory) {
        if (!path.startsWith(input) || path.equals(input) || !safeParents(path)) return false;
        try {
            BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            return !attrs.isSymbolicLink() && !attrs.isOther() && (directory ? attrs.isDirectory() : attrs.isRegularFile());
        } catch (IOException error) {
            return false;
        }
    }

    private boolean safeParents(Path path) {
        if (!path.startsWith(input)) return false;
        // The loop includes input itself, since input.startsWith(input) holds, and stops above it.
        for (Path parent = path.getParent(); parent != null && parent.startsWith(input); parent = parent.getParent()) {
            // Ancestors not yet created are skipped, so a destination folder such as
            // <current>/alignment can be planned before it exists.
            if (!Files.exists(parent, LinkOption.NOFOLLOW_LINKS)) continue;
            try {
                BasicFileAttributes attrs = Files.readAttributes(parent, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                if (!attrs.isDirectory() || attrs.isSymbolicLink() || attrs.isOther()) return false;
            } catch (IOException error) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares only the size and the mtime as rendered by Instant.toString against the recorded
     * values; a recorded mtime in any other text form, such as different fractional-second digits,
     * does not match.
     */
    private boolean matches(Path path, JsonObject expected) {
        if (!fingerprint(expected) || !safe(path, false)) return false;
        try {
            BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            return attrs.size() == expected.get("size").getAsLong() &&
                    attrs.lastModifiedTime().toInstant().toString().equals(text(expected, "modified"));
        } catch (IOException error) {
            return false;
        }
    }

    /**
     * A trial may still read unless one of the following holds: processes are verified and
     * PipelineCleanupGuard reports it stopped; its status is succeeded or
     * completed_with_exclusions; cleanup_complete is true; or it is paused, stopped, closed,
     * failed or waiting for retry with a confirmed process stop. For example, paused without
     * process_stop_confirmed still counts.
     */
    private boolean mayStillRead(History history) {
        if (processesVerified && PipelineCleanupGuard.stopped(history.run, history.state)) return false;
        String status = text(history.state, "execution_status");
        if (List.of("succeeded", "completed_with_exclusions").contains(status))
            return false;
        if (history.state.has("cleanup_complete") && history.state.get("cleanup_complete").getAsBoolean()) return false;
        JsonObject interruption = object(history.state, "last_interruption");
        return !List.of("paused", "stopped", "closed", "failed", "waiting_for_retry").contains(status) ||
                !interruption.has("process_stop_confirmed") || !interruption.get("process_stop_confirmed").getAsBoolean();
    }

    /**
     * A null configuration, as from a run.json without one, adds nothing.
     */
    private void protectInputs(JsonObject configuration) {
        if (configuration == null) return;
        for (String key : List.of("samples", "annotation", "hisat2_index_files", "fastp_executable", "hisat2_executable",
                "stringtie_executable", "kallisto_executable", "kallisto_index"))
            collectPaths(configuration.get(key));
    }

    /**
     * An object with a path field contributes that path and is not searched further; other objects
     * and arrays are searched recursively, and bare strings and numbers are ignored.
     */
    private void collectPaths(JsonElement element) {
        if (element == null || element.isJsonNull()) return;
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) collectPaths(child);
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("path")) {
                try {
                    // An unparsable path string is skipped rather than failing the plan.
                    originalInputs.add(absolute(Path.of(text(object, "path"))));
                } catch (RuntimeException ignored) { }
            } else {
                for (var entry : object.entrySet()) collectPaths(entry.getValue());
            }
        }
    }

    /**
     * A usable fingerprint has a path, a sha256 of 64 lowercase hex digits, a non-negative size,
     * and non-empty modified text; uppercase hex is rejected.
     */
    private static boolean fingerprint(JsonObject value) {
        return value != null && value.has("path") && text(value, "sha256").matches("[0-9a-f]{64}") &&
                value.has("size") && value.get("size").getAsLong() >= 0 && !text(value, "modified").isEmpty();
    }
    /**
     * Returns a fresh empty object for a missing, null or non-object value, so lookups can chain
     * without null checks; anything added to that fallback object is lost.
     */
    private static JsonObject object(JsonObject parent, String key) {
        return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : new JsonObject();
    }
    /**
     * Returns a fresh empty array when outputs is missing or is not an array.
     */
    private static JsonArray outputs(JsonObject checkpoint) {
        return checkpoint.has("outputs") && checkpoint.get("outputs").isJsonArray() ? checkpoint.getAsJsonArray("outputs") : new JsonArray();
    }
    /**
     * Resolves against the working directory and removes . and .. segments without following
     * links; the link checks in safe() and safeParents() handle links.
     */
    private static Path absolute(Path path) { return path.toAbsolutePath().normalize(); }
    /**
     * Missing and JSON-null values read as empty text.
     */
    private static String text(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }
    /**
     * Polled throughout planning; either the cancel supplier or the thread's interrupt flag stops
     * planning, and the flag is left set.
     */
    private void check() throws InterruptedIOException {
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted())
            throw new InterruptedIOException("Final cleanup planning cancelled");
    }
    /**
     * Any warning makes the plan status planned_with_deferrals.
     */
    private void warn(Path path, String reason) {
        JsonObject warning = new JsonObject();
        warning.addProperty("path", path.toString());
        warning.addProperty("reason", reason);
        warnings.add(warning);
    }
    /**
     * Removes any proposed destination, so a preserved entry carries no move target.
     */
    private static void preserve(JsonObject entry, String reason) {
        entry.addProperty("action", "preserve");
        entry.addProperty("reason", reason);
        entry.remove("destination");
    }
    /**
     * Unlike preserve(), this leaves any destination already written on the entry in place.
     */
    private static void defer(JsonObject entry, String reason) {
        entry.addProperty("action", "defer");
        entry.addProperty("reason", reason);
    }
}
