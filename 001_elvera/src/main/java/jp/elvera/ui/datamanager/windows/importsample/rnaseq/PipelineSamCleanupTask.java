/*
 * Deletes a SAM file left by a resumed sample once the reused BAM and BAI are revalidated against
 * the saved sam_to_bam checkpoint. call checks BAM/BAI fingerprints and saved record counts, logs
 * the revalidation and hands off to remove. remove re-hashes the SAM and the BAM/BAI, confirms SAM
 * ownership and that no other trial reads it, rechecks size and modification time, and logs a
 * start event before deleting. A failed check keeps the SAM, and most failures log
 * SAM_DELETE_DEFERRED; results read deleted, retained or already_absent.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.elvera.framework.rnaseq.pipeline.PipelineArtifactValidator;
import jp.elvera.framework.rnaseq.pipeline.PipelineBamValidationReuse;
import jp.elvera.framework.rnaseq.pipeline.PipelineBamValidator;
import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;
import jp.elvera.framework.rnaseq.task.PublishableTask;
import jp.elvera.framework.rnaseq.task.SampleTask;

/** Revalidates the reused BAM/BAI and the SAM before deleting the obsolete SAM. */
final class PipelineSamCleanupTask extends SampleTask {
  private final PipelineRunLog journal;
  private final JsonObject checkpoint;

  PipelineSamCleanupTask(String sample, PipelineRunLog journal, JsonObject checkpoint) {
    super(sample);
    this.journal = journal;
    // A deep copy, so later edits to the caller's record cannot change what this task validates.
    this.checkpoint = checkpoint.deepCopy();
  }

  @Override
  public Map<String, Object> call() throws Exception {
    JsonObject validation = checkpoint.getAsJsonObject("validation");
    @SuppressWarnings("unchecked")
    Map<String, Object> sam = new Gson().fromJson(
        validation.get("source_sam"), Map.class);
    Path samPath = Path.of(sam.get("path").toString());
    // A missing SAM counts as done; because links are not followed, a dangling symbolic link still
    // counts as present.
    if (!Files.exists(samPath, LinkOption.NOFOLLOW_LINKS)) {
      return Map.of("sam_cleanup", "already_absent");
    }
    try {
      JsonArray outputs = checkpoint.getAsJsonArray("outputs");
      // The checkpoint's first two outputs are taken as BAM and then BAI.
      Path bam = Path.of(outputs.get(0).getAsJsonObject().get("path").getAsString());
      Path bai = Path.of(outputs.get(1).getAsJsonObject().get("path").getAsString());
      if (!journal.managedArtifactPath(bam) || !journal.managedArtifactPath(bai)) {
        throw new IOException("BAM/BAI is outside managed trial storage");
      }
      if (cancellationRequested()) {
        // InterruptedException is not caught below, so cancellation here ends call with an
        // exception rather than a retained result.
        throw new InterruptedException("SAM cleanup cancelled");
      }
      notifyPublished("Checking reusable BAM/BAI before removing obsolete SAM: " + samPath);
      Map<String, Object> checked = PipelineBamValidationReuse.validate(
          bam,
          bai,
          validation);
      List<Map<String, Object>> expected = new ArrayList<>();
      for (JsonElement element : outputs) {
        @SuppressWarnings("unchecked")
        Map<String, Object> fingerprint = new Gson().fromJson(
            element, Map.class);
        expected.add(fingerprint);
      }
      PipelineArtifactValidator.verifyGeneratedFingerprints(expected, checked);
      // Both saved counts must exist and must agree with each other and with the count just read
      // from the BAM. For example, saved 500 and 500 with a fresh 499 throws and keeps the SAM.
      if (!validation.has("sam_records")
          || !validation.has("bam_records")
          || validation.get("sam_records").getAsLong()
          != validation.get("bam_records").getAsLong()
          || validation.get("bam_records").getAsLong()
          != ((Number) checked.get("bam_records")).longValue()) {
        throw new IOException("Saved SAM/BAM correspondence cannot be confirmed");
      }
      checked.put("source_sam", sam);
      // Deletion is attempted only if the journal reports that the revalidation event was
      // recorded.
      if (!journal.event("SAM_CLEANUP_BAM_VALIDATED", this, checked)) {
        throw new IOException("Cannot persist BAM/BAI revalidation");
      }
      return Map.of(
          "sam_cleanup",
          remove(journal, this, samPath, checked, this::cancellationRequested));
    } catch (IOException | RuntimeException reason) {
      journal.event("SAM_DELETE_DEFERRED", this, Map.of(
          "path", samPath,
          "reason", reason.toString()));
      return Map.of("sam_cleanup", "retained");
    }
  }

  /**
   * Deletes the SAM only after every gate passes, re-asking ownership and re-reading metadata just
   * before deletion so changes made during hashing are caught. I/O and runtime failures become a
   * deferral event and "retained" instead of an exception.
   */
  static String remove(
      PipelineRunLog journal,
      PublishableTask task,
      Path samPath,
      Map<String, Object> revalidation,
      BooleanSupplier cancelled) {
    try {
      if (!Files.exists(samPath, LinkOption.NOFOLLOW_LINKS)) {
        return "already_absent";
      }
      @SuppressWarnings("unchecked")
      Map<String, Object> sam = (Map<String, Object>) revalidation.get("source_sam");
      if (sam == null || !journal.managedSam(samPath, sam)) {
        throw new IOException("SAM ownership/provenance is not confirmed");
      }
      if (journal.referencedByAnotherTrial(samPath)) {
        throw new IOException("A live or unconfirmed trial may still read this SAM");
      }
      Map<String, Object> checkedSam = check(samPath, sam);
      @SuppressWarnings("unchecked")
      List<Map<String, Object>> expectedBamFiles =
          (List<Map<String, Object>>) revalidation.get("files");
      // Exactly two validated entries, BAM and BAI, are required.
      if (expectedBamFiles == null || expectedBamFiles.size() != 2) {
        throw new IOException("Validated BAM/BAI pair is missing");
      }
      List<Map<String, Object>> checked = new ArrayList<>();
      for (Map<String, Object> expected : expectedBamFiles) {
        Path path = Path.of(expected.get("path").toString());
        if (!journal.managedArtifactPath(path)) {
          throw new IOException("BAM/BAI is outside managed trial storage");
        }
        checked.add(check(path, expected));
      }
      if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
        throw new IOException("SAM cleanup cancelled");
      }
      // Ownership and reader status are asked again because hashing can take long enough for them
      // to change.
      if (!journal.managedSam(samPath, sam)
          || journal.referencedByAnotherTrial(samPath)) {
        throw new IOException("SAM ownership or live-reader status changed");
      }
      BasicFileAttributes current = Files.readAttributes(
          samPath, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
      // Size and modification time, formatted as an Instant string, must equal what check
      // recorded, which catches writes made after hashing.
      if (!current.isRegularFile()
          || current.size() != ((Number) checkedSam.get("size")).longValue()
          || !current.lastModifiedTime().toInstant().toString()
          .equals(checkedSam.get("modified"))) {
        throw new IOException("SAM changed after checksum verification");
      }
      for (Map<String, Object> fingerprint : checked) {
        Path path = Path.of(fingerprint.get("path").toString());
        BasicFileAttributes metadata = Files.readAttributes(
            path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        if (!metadata.isRegularFile()
            || metadata.size() != ((Number) fingerprint.get("size")).longValue()
            || !metadata.lastModifiedTime().toInstant().toString()
            .equals(fingerprint.get("modified"))) {
          throw new IOException("BAM/BAI changed after checksum verification");
        }
      }
      // If the start event is not recorded, the SAM is kept without a deferral event.
      if (!journal.event("SAM_DELETE_STARTED", task, Map.of(
          "path", samPath,
          "source_sam", checkedSam,
          "bam_bai", expectedBamFiles))) {
        return "retained";
      }
      if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
        return "retained";
      }
      Files.delete(samPath);
      // The result of this final event is not checked, since the file is already gone.
      journal.event("SAM_DELETED", task, Map.of(
          "path", samPath,
          "source_sam", checkedSam,
          "bam_bai", expectedBamFiles));
      return "deleted";
    } catch (IOException | RuntimeException reason) {
      journal.event("SAM_DELETE_DEFERRED", task, Map.of(
          "path", samPath,
          "reason", reason.toString()));
      return "retained";
    }
  }

  /**
   * Hashes the file and requires its sha256 and size to match the expected entry, then returns the
   * fresh fingerprint whose modified value remove compares later. An interrupt restores the
   * thread's flag and becomes an InterruptedIOException, which the caller's IOException handler
   * turns into a retained SAM.
   */
  private static Map<String, Object> check(Path path, Map<String, Object> expected)
      throws IOException {
    try {
      Map<String, Object> actual = PipelineBamValidator.fingerprint(path);
      if (!actual.get("sha256").equals(expected.get("sha256"))
          || ((Number) actual.get("size")).longValue()
          != ((Number) expected.get("size")).longValue()) {
        throw new IOException("File checksum changed: " + path);
      }
      return actual;
    } catch (InterruptedException reason) {
      Thread.currentThread().interrupt();
      throw new InterruptedIOException("SAM cleanup checksum interrupted");
    }
  }

  public void cleanup() {
  }
}
