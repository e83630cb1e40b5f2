/*
 * Gzip-compresses one native tool output after checking it against its saved checkpoint. call()
 * reads the sample's checkpoint for the stage and requires its first output to be the source. It
 * registers and verifies every listed output as an expected input, compresses the source, and
 * optionally copies the second output to infoDestination. The returned map is the checkpoint's
 * saved result plus the new paths and the whole checkpoint. Nothing written is removed on failure.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;
import jp.elvera.framework.rnaseq.task.PostAlignmentTask;

/** Compresses one completed, checkpointed native tool output. */
abstract class PipelineNativeCompressionTask extends PostAlignmentTask {
    final PipelineRunLog journal;

    final String stage;

    final Path source;

    final Path destination;

    final Path infoDestination;

    PipelineNativeCompressionTask(String sample, PipelineRunLog journal,
            String stage, Path source, Path destination, Path infoDestination) {
        super(sample);
        this.journal = journal;
        this.stage = stage;
        this.source = source;
        this.destination = destination;
        this.infoDestination = infoDestination;
    }

    @Override
    public Map<String, Object> call() throws Exception {
        JsonObject checkpoint = journal.sampleCheckpoint(sampleName, stage);
        JsonArray outputs = checkpoint.getAsJsonArray("outputs");
        // Output 0 must be the file being compressed. A checkpoint whose path no longer matches
        // stops the task before anything is written.
        if (!Path.of(outputs.get(0).getAsJsonObject().get("path")
                .getAsString()).equals(source)) {
            throw new IOException(
                    "Native checkpoint no longer matches compression input");
        }
        List<JsonObject> expected = new ArrayList<>();
        outputs.forEach(file -> expected.add(file.getAsJsonObject()));
        // Inputs are registered first and verified second, so verification checks exactly the
        // files the checkpoint listed.
        journal.expectInputs(this, expected);
        journal.verifyExpectedInputs(this);
        notifyTitlePublished("Compressing completed " + stage + " output: "
                + sampleName);
        compress();
        if (infoDestination != null) {
            // Output 1 of the checkpoint is taken as the summary file. Files.copy without options
            // fails if infoDestination already exists.
            Files.copy(Path.of(outputs.get(1).getAsJsonObject().get("path")
                    .getAsString()), infoDestination);
        }
        Map<String, Object> result = new LinkedHashMap<>(
                new Gson().fromJson(checkpoint.get("result"), Map.class));
        result.put("destination", destination);
        if (infoDestination != null) {
            result.put("summary", infoDestination);
        }
        result.put("compression_source_checkpoint", checkpoint);
        return result;
    }

    /**
     * CREATE_NEW makes the call fail rather than overwrite an existing destination, including a
     * partial file left by a cancelled earlier run. Cancellation and interrupts are checked before
     * writing each 64 KiB chunk and raise InterruptedIOException. Closing the streams still
     * finishes the gzip stream, leaving a shorter file in place.
     */
    void compress() throws IOException {
        try (InputStream input = Files.newInputStream(source);
                OutputStream file = Files.newOutputStream(destination,
                        StandardOpenOption.CREATE_NEW);
                GZIPOutputStream output = new GZIPOutputStream(file, 65_536)) {
            byte[] buffer = new byte[65_536];
            int size;
            while ((size = input.read(buffer)) != -1) {
                if (cancellationRequested()
                        || Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException(
                            "Native output compression cancelled");
                }
                output.write(buffer, 0, size);
            }
        }
    }

    @Override
    public void cleanup() {
        // Leaves the source and any partial destination in place.
    }
}
