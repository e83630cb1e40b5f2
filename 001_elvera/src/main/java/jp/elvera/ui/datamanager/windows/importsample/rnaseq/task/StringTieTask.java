/*
 * Runs the external StringTie program on one aligned input file to produce one output file, as a
 * task whose call() returns a summary map. call() checks the preference and the paths.
 * prepareAnnotation then turns a .gz reference annotation into a temporary .gtf beside the
 * destination. Next, assemble starts the process through createBuilder, streams its error output
 * into the published log and the failure diagnostics, and checks the exit code. The
 * temporaryAnnotation field and the inherited process field are shared by call(), assemble and
 * cleanup(), and together they decide when the temporary file may be deleted.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.rnaseq.task.PostAlignmentTask;
import jp.elvera.framework.rnaseq.task.ProcessFailedException;
import jp.elvera.framework.rnaseq.task.ProcessFailureDiagnostics;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.RnaSeqPipelinePreference;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.external.StringTieProcessBuilder;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;

public class StringTieTask extends PostAlignmentTask {

    private static final Logger LOGGER = Logger.getLogger(StringTieTask.class.getName());
    private final RnaSeqPipelinePreference preference;
    private final Path source;
    private final Path destination;
    private final boolean parallel;
    /**
     * Holds every stderr line of the current run so that a failure can report them.
     */
    private final ProcessFailureDiagnostics failureDiagnostics = new ProcessFailureDiagnostics();
    /**
     * Non-null only while a copy of a .gz annotation exists. Null means the configured annotation
     * is used directly and there is nothing to delete.
     */
    private Path temporaryAnnotation;

    public StringTieTask(RnaSeqPipelinePreference preference, String sampleName, Path source, Path destination,
            boolean parallel) {
        super(sampleName);
        Validate.notNull(preference, "preference is null.");
        Validate.notEmpty(sampleName, "sampleName is null or empty.");
        Validate.notNull(source, "source is null.");
        Validate.notNull(destination, "destination is null.");
        this.preference = preference;
        this.source = source;
        this.destination = destination;
        this.parallel = parallel;
    }

    @Override
    public Map<String, Object> call() throws Exception {
        // Clearing first keeps lines from an earlier run out of this run's failure report.
        failureDiagnostics.clear();
        Validate.validState(preference.allValuesSetCorrectly(), "preference is not configured correctly.");
        Validate.validState(java.nio.file.Files.exists(source), "source doesn't exist: %s", source);
        Validate.validState(java.nio.file.Files.isRegularFile(source), "source is not a file: %s", source);
        Validate.validState(java.nio.file.Files.isReadable(source), "source cannot be read: %s", source);
        // The destination must be new, and its parent must exist because it also receives the
        // temporary annotation and is scanned by cleanup().
        Validate.validState(java.nio.file.Files.notExists(destination), "destination already exists: %s", destination);
        Validate.validState(java.nio.file.Files.exists(destination.getParent()), "The parent of destination doesn't exist: %s", destination.getParent());
        Path executable = Path.of(preference.getStringTieExecutable());
        Path annotation = Path.of(preference.getStringTieAnnotation());
        try {
            return assemble(executable, annotation, prepareAnnotation(annotation));
        } finally {
            // The temporary annotation is deleted here only when no managed resources are attached
            // and no process is running. On success assemble sets process to null, and after a
            // non-zero exit waitFor has already ended it, so both paths delete the file. A process
            // still alive, for example after the marker line, leaves deletion to cleanup().
            if (!managedResourcesAttached() && (process == null || !process.isAlive())) {
                deleteTemporaryAnnotation();
            }
        }
    }

    private Path prepareAnnotation(Path annotation) throws IOException, InterruptedException {
        // The suffix check ignores case through Locale.ROOT, so "genes.GTF.GZ" is copied to a
        // temporary file while "genes.gtf" is returned unchanged.
        if (!annotation.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".gz")) {
            return annotation;
        }
        if (cancellationRequested()) {
            throw new InterruptedException("Annotation decompression cancelled");
        }
        notifyPublished("Decompressing reference annotation: " + annotation);
        // The copy goes into the destination's parent with a "reference-annotation-" prefix and a
        // .gtf suffix. The field is set before copying, so a cancellation or read error still
        // leaves the file reachable for deletion.
        temporaryAnnotation = java.nio.file.Files.createTempFile(
                destination.getParent(), "reference-annotation-", ".gtf");
        try (InputStream input = PathUtils.createInputStream(annotation);
             OutputStream output = java.nio.file.Files.newOutputStream(temporaryAnnotation)) {
            // Copies in 64 KiB chunks and checks for cancellation before each write, so a cancel
            // request stops the copy within one chunk.
            byte[] buffer = new byte[65536];
            int count;
            while ((count = input.read(buffer)) != -1) {
                if (cancellationRequested()) {
                    throw new InterruptedException("Annotation decompression cancelled");
                }
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // Adds the annotation path to read and write failures. The InterruptedException thrown
            // inside the loop is not an IOException, so it passes through unchanged.
            throw new IOException("Cannot decompress reference annotation: " + annotation, e);
        }
        // A final check catches a cancel that arrives after the last chunk, before the file is
        // handed to StringTie.
        if (cancellationRequested()) {
            throw new InterruptedException("Annotation decompression cancelled");
        }
        return temporaryAnnotation;
    }

    /**
     * Resets the field after deleting, so a second call from call() or cleanup() does nothing.
     */
    private void deleteTemporaryAnnotation() throws IOException {
        if (temporaryAnnotation != null) {
            java.nio.file.Files.deleteIfExists(temporaryAnnotation);
            temporaryAnnotation = null;
        }
    }

    private Map<String, Object> assemble(Path executable, Path annotation, Path preparedAnnotation) throws Exception {
        notifyTitlePublished(String.format("Sample: %s", sampleName));
        notifyPublished(String.format("Started assembling %s.", source));
        ProcessBuilder builder = createBuilder(executable, preparedAnnotation);
        String command = String.join(" ", builder.command());
        process = startLogged(builder);
        // Only the error stream is read. Each line goes to the diagnostics and to the published
        // log, and the loop ends when the process closes that stream.
        try (var reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                failureDiagnostics.add(line);
                notifyPublished(line);
                // This marker line fails the run at once. The IOException is caught just below and
                // rethrown as a RuntimeException that carries the collected diagnostics.
                if (line.equals("SUBIO_NATIVE_PARENT_EXITED_WITH_LIVE_CHILDREN")) {
                    throw new IOException("Native StringTie parent exited with background processes still running");
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(failureDiagnostics.readFailure("StringTie", e));
        }
        // Waiting after the stream ends gives the real exit code. A non-zero code throws with the
        // space-joined command line and the collected stderr lines.
        process.waitFor();
        int exitValue = process.exitValue();
        notifyPublished("Process exit code: " + exitValue);
        if (exitValue != 0) {
            throw new ProcessFailedException(exitValue, command, failureDiagnostics.snapshot());
        }
        // Clearing process only on success tells call()'s finally block and cleanup() that nothing
        // is running.
        process = null;
        notifyPublished(String.format("Finished assembling %s.", source));
        notifyPublished("");

        Map<String, Object> result = new HashMap<>();
        result.put("class", this.getClass());
        result.put("executable", executable);
        // Records the configured annotation path, not the temporary decompressed copy.
        result.put("annotation", annotation);
        result.put("source", source);
        result.put("destination", destination);
        result.put("parallel", parallel);
        return result;
    }

    /**
     * Receives the prepared annotation, which is the temporary .gtf when the configured file was
     * gzipped. It is protected so the command construction can be replaced.
     */
    protected ProcessBuilder createBuilder(Path executable, Path annotation) throws IOException {
        return new StringTieProcessBuilder(
                executable, annotation, source, destination, parallel).createBuilder();
    }

    /**
     * Stops a running process, then removes the temporary annotation, the destination file and any
     * directories in the destination's parent whose names start with "tmp.". Each failure is
     * logged and does not stop the remaining steps.
     */
    public void cleanup() {
        if (process != null && process.isAlive()) {
            process.destroy();
        }
        // destroy() does not wait, so if the process is still alive here the temporary annotation
        // is kept rather than deleted underneath it.
        if (process == null || !process.isAlive()) {
            try {
                deleteTemporaryAnnotation();
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to delete temporary annotation", e);
            }
        }
        try {
            java.nio.file.Files.deleteIfExists(destination);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, String.format("Failed to delete %s.", destination), e);
        }
        // Matching directories are collected into a list first, so the deletions run after the
        // listing has finished.
        try (var entries = java.nio.file.Files.list(destination.getParent())) {
            for (Path path : entries
                    .filter(path -> java.nio.file.Files.isDirectory(path) &&
                                    path.getFileName().toString().startsWith("tmp."))
                    .collect(Collectors.toList())) {
                FileUtils.deleteDirectory(path.toFile());
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "An error has occurred", e);
        }
    }
}
