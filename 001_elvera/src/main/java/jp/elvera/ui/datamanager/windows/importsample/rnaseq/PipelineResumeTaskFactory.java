/*
 * Turns a resume plan for one sample into an ordered list of scheduler tasks that redo only the
 * stages past the plan's reuse rank, and reports the gene-count file and transcript-table paths
 * for the rest of the import. build queues recovery tasks for support files named in saved stage
 * records first. Then come input validation and gzip, then fastp, and then either the kallisto
 * chain or the hisat2, BAM, StringTie and count-export chain. Each stage either takes its paths
 * from the plan or stages fresh outputs in a PipelineTaskWorkspace, and the chosen paths become
 * the next stage's inputs. register attaches expected input fingerprints to most produced tasks.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.pipeline.KallistoGeneCountsTask;
import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;
import jp.elvera.framework.rnaseq.pipeline.PipelineTaskWorkspace;
import jp.elvera.framework.rnaseq.pipeline.PipelineValidateInputTask;
import jp.elvera.framework.rnaseq.pipeline.TranscriptExpressionTable;
import jp.elvera.framework.rnaseq.task.FastpTask;
import jp.elvera.framework.rnaseq.task.GzipTask;
import jp.elvera.framework.rnaseq.task.Hisat2Task;
import jp.elvera.framework.rnaseq.task.PublishableTask;
import jp.elvera.framework.rnaseq.task.Sam2BamTask;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.PipelineResumePlanner.Plan;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.task.ExportCountAndTpmTask;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.task.StringTieTask;

/** Builds the scheduler tasks for a resumed sample, with recovery tasks before reused outputs. */
final class PipelineResumeTaskFactory {
  private PipelineResumeTaskFactory() {
  }

  /**
   * Result of build: the tasks in the order they were added, the gene-count file and the
   * transcript table that sits beside it; both paths are null when the sample is excluded.
   */
  record Work(
      List<PublishableTask> tasks,
      Path counts,
      Path transcripts) {
  }

  /**
   * Uses the same flag for general parallelism and for hisat2 threading.
   */
  static Work build(
      Path gzip,
      Path directory,
      String prefix,
      String sample,
      List<Path> rawReads,
      Plan plan,
      JsonObject allowlist,
      RnaSeqPipelinePreference preference,
      boolean parallel,
      PipelineRunLog log) {
    return build(
        gzip,
        directory,
        prefix,
        sample,
        rawReads,
        plan,
        allowlist,
        preference,
        parallel,
        parallel,
        log);
  }

  /**
   * plan.rank() says how far saved outputs are reused: below 0 nothing, 0 gzip, 1 fastp, 2 the
   * hisat2 or kallisto run, 3 the BAM, 4 StringTie, 5 the sample counts. Each stage at or below
   * the rank reads its paths from the plan, and each later stage gets a new task.
   */
  static Work build(
      Path gzip,
      Path directory,
      String prefix,
      String sample,
      List<Path> rawReads,
      Plan plan,
      JsonObject allowlist,
      RnaSeqPipelinePreference preference,
      boolean parallel,
      boolean hisatThreading,
      PipelineRunLog log) {
    List<PublishableTask> tasks = new ArrayList<>();
    // Excluded samples get no tasks and null result paths.
    if (plan.excluded()) {
      return new Work(tasks, null, null);
    }
    int reusedBoundary = plan.rank();
    // Recovery tasks are queued ahead of every other task, so files rebuilt from a saved record
    // are in place before later stages are scheduled.
    for (String stage : List.of("fastp", "hisat2", "kallisto")) {
      JsonObject record = plan.record(stage);
      if (record == null) {
        continue;
      }
      JsonArray outputs = record.getAsJsonArray("outputs");
      for (int index = 0; index < outputs.size(); index++) {
        JsonObject output = outputs.get(index).getAsJsonObject();
        if (!output.has("recovery_kind")) {
          continue;
        }
        String recovery = output.get("recovery_kind").getAsString();
        String bucket = stage.equals("fastp") ? "pre-alignment" : "alignment";
        // The file suffix follows the recovery kind. For example, fastp_json from the fastp record
        // lands at pre-alignment/ with the sample name plus .json, while a hisat2 output of any
        // kind other than the three named ones lands at alignment/ with the sample name plus .txt.
        Path target = directory.resolve(bucket).resolve(sample + (recovery.equals("kallisto_summary")
            ? ".run_info.json"
            : recovery.equals("fastp_json")
                ? ".json"
                : recovery.equals("fastp_html") ? ".html" : ".txt"));
        PipelineTaskWorkspace workspace =
            new PipelineTaskWorkspace(gzip, prefix + "-recover-" + stage + "-" + index);
        tasks.add(log.describe(
            new PipelineRecoverSupportTask(sample, workspace.stage(target), stage, index, recovery, record),
            sample,
            List.of(),
            workspace));
        // The output entry in the record object returned by the plan is rewritten to point at the
        // recovered file, and its old checksum is dropped. Anything reading this record later
        // therefore sees the new location and no stale sha256.
        output.addProperty("path", target.toAbsolutePath().normalize().toString());
        output.remove("sha256");
      }
    }
    List<Path> substitutedReads = new ArrayList<>();
    List<Path> missingInputs = new ArrayList<>();
    List<Path> missingInputOutputs = new ArrayList<>();
    // Saved gzip outputs are consulted only when gzip itself is the reused stage.
    List<Path> gzippedInputs =
        reusedBoundary == 0 ? plan.paths("gzip") : List.of();
    int nextGzip = 0;
    // Each read that already ends in .gz is kept. Every other read is swapped for its gzip output,
    // taken in order from the plan at rank 0 (so the plan must list one per uncompressed read) or
    // planned under gzip/ otherwise. Example: at rank -1, reads a.fq.gz and b.fq become a.fq.gz
    // and gzip/b.fq.gz, with b.fq queued for compression.
    for (Path input : rawReads) {
      if (input.getFileName().toString().endsWith(".gz")) {
        substitutedReads.add(input);
      } else if (reusedBoundary == 0) {
        substitutedReads.add(gzippedInputs.get(nextGzip++));
      } else {
        Path output =
            directory.resolve("gzip").resolve(input.getFileName() + ".gz");
        substitutedReads.add(output);
        missingInputs.add(input);
        missingInputOutputs.add(output);
      }
    }
    // Validation runs only when fastp is not reused; at rank 0 it checks the reused gzip files,
    // and below that the raw reads.
    if (reusedBoundary < 1) {
      List<Path> checkedReads =
          reusedBoundary == 0 ? substitutedReads : rawReads;
      PipelineValidateInputTask validation =
          new PipelineValidateInputTask(sample, checkedReads);
      log.describe(validation, sample, checkedReads, List.of(), List.of());
      // Expected fingerprints are the plan's entries for the checked reads plus any allowlisted
      // read with a sha256 whose path is among them; unlike register, no reference files are
      // added.
      List<JsonObject> expectedInputs =
          plan.fingerprintsFor(checkedReads);
      // Requires the allowlist to hold a samples entry for this sample with a reads array;
      // otherwise the chained lookup fails.
      JsonObject processedSample = allowlist.getAsJsonObject("samples")
          .getAsJsonObject(sample);
      for (JsonElement read : processedSample.getAsJsonArray("reads")) {
        JsonObject read2 = read.getAsJsonObject();
        if (read2.has("sha256")
            && checkedReads.contains(
            Path.of(read2.get("path").getAsString()))) {
          expectedInputs.add(read2);
        }
      }
      log.expectInputs(validation, expectedInputs);
      tasks.add(validation);
    }
    // Gzip runs only when nothing is reused. At rank 0 the saved gzip files stand in, and from
    // rank 1 on fastp's saved outputs make compressed reads unnecessary.
    if (reusedBoundary < 0 && !missingInputs.isEmpty()) {
      PipelineTaskWorkspace workspace =
          new PipelineTaskWorkspace(gzip, prefix + "-gzip");
      // Only the uncompressed reads are inputs; their gzip/ outputs are staged in this workspace.
      tasks.add(register(
          log,
          new GzipTask(
              sample,
              missingInputs,
              workspace.stage(missingInputOutputs)),
          sample,
          missingInputs,
          workspace,
          plan,
          allowlist));
    }

    List<Path> processedReads;
    Path fastpJson;
    // A reused fastp output list ends with the JSON report and then the HTML report. For example,
    // [r1, r2, json, html] yields processed reads [r1, r2] and fastpJson json.
    if (reusedBoundary >= 1) {
      List<Path> processedOutputs = plan.paths("fastp");
      processedReads =
          processedOutputs.subList(0, processedOutputs.size() - 2);
      fastpJson = processedOutputs.get(processedOutputs.size() - 2);
    } else {
      // Processed reads keep the substituted reads' file names, moved under pre-alignment/.
      processedReads = substitutedReads.stream()
          .map(path -> directory.resolve("pre-alignment").resolve(path.getFileName()))
          .toList();
      fastpJson = directory.resolve("pre-alignment").resolve(sample + ".json");
      Path html = directory.resolve("pre-alignment").resolve(sample + ".html");
      PipelineTaskWorkspace workspace =
          new PipelineTaskWorkspace(gzip, prefix + "-fastp");
      tasks.add(register(
          log,
          new FastpTask(
              sample,
              Path.of(preference.getFastpExecutable()),
              preference.getFastpOptions(),
              substitutedReads,
              workspace.stage(processedReads),
              workspace.stage(fastpJson),
              workspace.stage(html),
              parallel),
          sample,
          substitutedReads,
          workspace,
          plan,
          allowlist));
    }

    // The kallisto chain returns from inside this branch, so hisat2, BAM and StringTie tasks are
    // built only for other preferences.
    if (preference instanceof KallistoPreference kallistoPreference) {
      Path transcript;
      if (reusedBoundary >= 2) {
        transcript = plan.paths("kallisto").get(0);
      } else {
        // The directory task lists the kallisto output directory as its output and is queued ahead
        // of the kallisto run that writes abundance.tsv and run_info.json there.
        Path kallistoDirectory =
            directory.resolve("alignment").resolve(prefix);
        tasks.add(log.describe(
            new KallistoOutputDirectoryTask(kallistoDirectory),
            sample,
            List.of(),
            List.of(kallistoDirectory),
            List.of()));
        transcript = kallistoDirectory.resolve("abundance.tsv");
        Path kallistoInfo = kallistoDirectory.resolve("run_info.json");
        PipelineTaskWorkspace workspace =
            new PipelineTaskWorkspace(gzip, prefix + "-kallisto");
        tasks.add(register(
            log,
            new KallistoTask(
                sample,
                kallistoPreference,
                processedReads,
                workspace.stage(transcript),
                workspace.stage(kallistoInfo)),
            sample,
            processedReads,
            workspace,
            plan,
            allowlist));
      }
      // Compression is skipped once counts are reused or when the table already ends in .gz. When
      // kallisto itself was reused, the directory task has not been queued yet, so it is added
      // here.
      if (reusedBoundary < 5 && !transcript.toString().endsWith(".gz")) {
        if (reusedBoundary >= 2) {
          tasks.add(log.describe(
              new KallistoOutputDirectoryTask(
                  directory.resolve("alignment").resolve(prefix)),
              sample,
              List.of(),
              List.of(directory.resolve("alignment").resolve(prefix)),
              List.of()));
        }
        Path transcriptGz =
            directory.resolve("alignment").resolve(prefix).resolve("abundance.tsv.gz");
        Path infoGz =
            directory.resolve("alignment").resolve(prefix).resolve("compressed.run_info.json");
        PipelineTaskWorkspace workspace =
            new PipelineTaskWorkspace(gzip, prefix + "-compress-kallisto");
        // The run_info source is listed only as an input for fingerprint checks. It is the second
        // saved kallisto path when reused, otherwise the file beside the new abundance.tsv.
        Path infoSource = reusedBoundary >= 2
            ? plan.paths("kallisto").get(1)
            : transcript.resolveSibling("run_info.json");
        tasks.add(register(
            log,
            new KallistoCompressionTask(
                sample,
                log,
                transcript,
                workspace.stage(transcriptGz),
                workspace.stage(infoGz)),
            sample,
            List.of(transcript, infoSource),
            workspace,
            plan,
            allowlist));
        // Later stages read the compressed table.
        transcript = transcriptGz;
      }
      Path geneCounts;
      if (reusedBoundary >= 5) {
        geneCounts = plan.paths("sample_counts").get(0);
      } else {
        // The annotation file is passed as an input so its fingerprint and the allowlisted
        // annotation reference are both expected.
        geneCounts =
            directory.resolve("post-alignment").resolve(sample + "_gene.txt.gz");
        Path excluded = directory.resolve("post-alignment")
            .resolve(sample + ".excluded-transcripts.tsv");
        PipelineTaskWorkspace workspace =
            new PipelineTaskWorkspace(gzip, prefix + "-gene-counts");
        tasks.add(register(
            log,
            new KallistoGeneCountsTask(
                sample,
                transcript,
                Path.of(kallistoPreference.getStringTieAnnotation()),
                workspace.stage(geneCounts),
                workspace.stage(excluded),
                workspace.stage(
                    TranscriptExpressionTable.besideGeneTable(geneCounts))),
            sample,
            List.of(transcript, Path.of(kallistoPreference.getStringTieAnnotation())),
            workspace,
            plan,
            allowlist));
      }
      // With reused counts the transcript table is the third saved sample_counts path; the hisat2
      // chain below takes the second.
      return new Work(
          tasks,
          geneCounts,
          reusedBoundary >= 5
              ? plan.paths("sample_counts").get(2)
              : TranscriptExpressionTable.besideGeneTable(geneCounts));
    }

    // Only non-kallisto preferences reach this point.
    Path hisat2Sam;
    if (reusedBoundary >= 2) {
      hisat2Sam = plan.paths("hisat2").get(0);
    } else {
      hisat2Sam = directory.resolve("alignment").resolve(sample + ".sam");
      Path hisat2Summary =
          directory.resolve("alignment").resolve(sample + ".txt");
      PipelineTaskWorkspace workspace =
          new PipelineTaskWorkspace(gzip, prefix + "-hisat2");
      tasks.add(register(
          log,
          new Hisat2Task(
              sample,
              Path.of(preference.getHisat2Executable()),
              Path.of(preference.getHisat2Index()),
              processedReads,
              workspace.stage(hisat2Sam),
              workspace.stage(hisat2Summary),
              hisatThreading,
              true),
          sample,
          processedReads,
          workspace,
          plan,
          allowlist));
    }
    Path bam;
    // A saved BAM is used as is only when the plan does not ask for a rebuilt index. With
    // rebuildIndex at rank 3 or above, the saved BAM is handed to PipelineReindexTask with staged
    // BAM and BAI targets; below rank 3 a new BAM is made from the SAM.
    if (reusedBoundary >= 3 && !plan.rebuildIndex()) {
      bam = plan.paths("sam_to_bam").get(0);
    } else {
      // BAM and BAI are staged in one workspace, though Sam2BamTask receives only the staged BAM.
      bam = directory.resolve("alignment").resolve(sample + ".bam");
      Path bai = directory.resolve("alignment").resolve(sample + ".bai");
      PipelineTaskWorkspace workspace =
          new PipelineTaskWorkspace(gzip, prefix + "-bam");
      Path stagedBam = workspace.stage(bam);
      Path stagedBai = workspace.stage(bai);
      if (reusedBoundary >= 3) {
        Path reusedBam = plan.paths("sam_to_bam").get(0);
        tasks.add(register(
            log,
            new PipelineReindexTask(
                sample,
                reusedBam,
                stagedBam,
                stagedBai),
            sample,
            List.of(reusedBam),
            workspace,
            plan,
            allowlist));
      } else {
        tasks.add(register(
            log,
            new Sam2BamTask(sample, hisat2Sam, stagedBam, false),
            sample,
            List.of(hisat2Sam),
            workspace,
            plan,
            allowlist));
      }
    }
    // SAM cleanup is queued only when the saved BAM is reused without reindexing, the record names
    // a source SAM that is a regular file (links not followed), and a regular
    // .subio-directory-owner file sits two directories above that SAM.
    if (reusedBoundary >= 3 && !plan.rebuildIndex()) {
      try {
        JsonObject bamRecord = plan.record("sam_to_bam");
        if (bamRecord != null
            && bamRecord.has("validation")
            && bamRecord.getAsJsonObject("validation").has("source_sam")) {
          JsonObject source =
              bamRecord.getAsJsonObject("validation").getAsJsonObject("source_sam");
          Path path = Path.of(source.get("path").getAsString());
          if (Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
              && Files.isRegularFile(
              path.getParent().getParent().resolve(".subio-directory-owner"),
              LinkOption.NOFOLLOW_LINKS)) {
            tasks.add(log.describe(
                new PipelineSamCleanupTask(sample, log, bamRecord),
                sample,
                List.of(),
                List.of(),
                List.of(path)));
          }
        }
      } catch (RuntimeException reason) {
        // A malformed checkpoint, such as a missing path field or a SAM path without two parent
        // directories, only logs a deferral with no task and leaves the task list intact.
        log.event("SAM_DELETE_DEFERRED", null, Map.of(
            "sample", sample,
            "reason", "Cannot interpret optional SAM cleanup checkpoint: " + reason));
      }
    }
    Path annotationTarget;
    // StringTie output is reused from rank 4.
    if (reusedBoundary >= 4) {
      annotationTarget = plan.paths("stringtie").get(0);
    } else {
      annotationTarget = directory.resolve("post-alignment").resolve(sample + ".gtf");
      PipelineTaskWorkspace workspace =
          new PipelineTaskWorkspace(gzip, prefix + "-stringtie");
      // The annotation is listed as an input so its fingerprint and the StringTie references are
      // checked.
      tasks.add(register(
          log,
          new StringTieTask(
              preference,
              sample,
              bam,
              workspace.stage(annotationTarget),
              parallel),
          sample,
          List.of(bam, Path.of(preference.getStringTieAnnotation())),
          workspace,
          plan,
          allowlist));
    }
    // Like the kallisto table, the GTF is compressed unless counts are reused or it already ends
    // in .gz, and count export then reads the gzipped copy.
    if (reusedBoundary < 5 && !annotationTarget.toString().endsWith(".gz")) {
      Path gzippedAnnotation =
          directory.resolve("post-alignment").resolve(sample + ".gtf.gz");
      PipelineTaskWorkspace workspace =
          new PipelineTaskWorkspace(gzip, prefix + "-compress-stringtie");
      tasks.add(register(
          log,
          new StringTieCompressionTask(
              sample,
              log,
              annotationTarget,
              workspace.stage(gzippedAnnotation)),
          sample,
          List.of(annotationTarget),
          workspace,
          plan,
          allowlist));
      annotationTarget = gzippedAnnotation;
    }
    Path sampleCounts;
    if (reusedBoundary >= 5) {
      sampleCounts = plan.paths("sample_counts").get(0);
    } else {
      // Uses the same file name as the kallisto gene counts: post-alignment/ with the sample name
      // plus _gene.txt.gz.
      sampleCounts =
          directory.resolve("post-alignment").resolve(sample + "_gene.txt.gz");
      PipelineTaskWorkspace workspace =
          new PipelineTaskWorkspace(gzip, prefix + "-counts");
      // The fastp JSON, saved or new, is an input to count export alongside the annotation.
      tasks.add(register(
          log,
          new ExportCountAndTpmTask(
              sample,
              annotationTarget,
              workspace.stage(sampleCounts),
              fastpJson,
              workspace.stage(
                  TranscriptExpressionTable.besideGeneTable(sampleCounts))),
          sample,
          List.of(annotationTarget, fastpJson),
          workspace,
          plan,
          allowlist));
    }
    // With reused counts the transcript table here is the second saved sample_counts path.
    return new Work(
        tasks,
        sampleCounts,
        reusedBoundary >= 5
            ? plan.paths("sample_counts").get(1)
            : TranscriptExpressionTable.besideGeneTable(sampleCounts));
  }

  /**
   * Describes the task with its workspace and attaches the fingerprints it must see on its inputs.
   * These are the plan's fingerprints for those inputs, allowlisted reads among them that carry a
   * sha256, and reference files picked by task class. The same task is returned, so calls can nest
   * inside tasks.add.
   */
  @SuppressWarnings("unchecked")
  private static <T extends PublishableTask> T register(
      PipelineRunLog log,
      T task,
      String sample,
      List<Path> inputs,
      PipelineTaskWorkspace workspace,
      Plan plan,
      JsonObject allowlist) {
    log.describe(task, sample, inputs, workspace);
    List<JsonObject> expected = plan.fingerprintsFor(inputs);
    JsonObject processedSample =
        allowlist.getAsJsonObject("samples").getAsJsonObject(sample);
    for (JsonElement read : processedSample.getAsJsonArray("reads")) {
      JsonObject read2 = read.getAsJsonObject();
      if (read2.has("sha256")
          && inputs.contains(Path.of(read2.get("path").getAsString()))) {
        expected.add(read2);
      }
    }
    JsonObject references = allowlist.getAsJsonObject("references");
    // Matching is by simple class name, so any other class, including a subclass of a listed one,
    // gets no reference checks. For example, a Hisat2Task adds the hisat2 executable and each
    // index file entry.
    List<String> keys = switch (task.getClass().getSimpleName()) {
      case "FastpTask" -> List.of("fastp_executable");
      case "Hisat2Task" -> List.of("hisat2_executable", "hisat2_index_files");
      case "KallistoTask" -> List.of("kallisto_executable", "kallisto_index");
      case "KallistoGeneCountsTask" -> List.of("annotation");
      case "StringTieTask" -> List.of("stringtie_executable", "annotation");
      default -> List.of();
    };
    for (String key : keys) {
      JsonElement reference = references.get(key);
      if (reference == null) {
        continue;
      }
      // A reference may be one object or an array of them; a missing key is ignored and entries
      // without a sha256 are skipped.
      List<JsonElement> files = reference.isJsonArray()
          ? reference.getAsJsonArray().asList()
          : List.of(reference);
      for (JsonElement file : files) {
        if (file.getAsJsonObject().has("sha256")) {
          expected.add(file.getAsJsonObject());
        }
      }
    }
    log.expectInputs(task, expected);
    return task;
  }
}
