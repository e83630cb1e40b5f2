/*
 * Gathers version strings for fastp, HISAT2, StringTie and Subio Platform into a caller-supplied
 * map and returns a summary map. call runs the work on an executor from newTaskExecutor, publishes
 * a message before and after each lookup, and blocks until the work ends. cleanup cancels the
 * stored future to interrupt it. version either delegates to IPipelineProcessBuilder.getVersion
 * or, when managed resources are attached, runs the executable with --version through probe. On
 * Windows that path first translates the executable's path with wslpath.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq.task;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.elvera.Subio;
import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.rnaseq.external.IPipelineProcessBuilder;
import jp.elvera.framework.rnaseq.task.PublishableTask;

import org.apache.commons.lang3.Validate;

public class CollectVersionInformationTask extends PublishableTask {

    private final Path fastpExecutable;

    private final Path hisat2Executable;

    private final Path stringTieExecutable;

    /**
     * The caller's map is written to directly, so the caller sees the results and the map must
     * accept put.
     */
    private final Map<String, String> versions;

    /**
     * Volatile so the future assigned inside call is visible to a thread that later calls cleanup.
     */
    private volatile Future<Map<String, Object>> future;

    public CollectVersionInformationTask(
            Path fastpExecutable,
            Path hisat2Executable,
            Path stringTieExecutable,
            Map<String, String> versions
    ) {
        Validate.notNull(fastpExecutable, "fastpExecutable is null");
        Validate.isTrue(PathUtils.isValidExecutableFile(fastpExecutable.toString()), "fastpExecutable is not executable: %s", fastpExecutable);
        Validate.notNull(hisat2Executable, "hisat2Executable is null");
        Validate.isTrue(PathUtils.isValidExecutableFile(hisat2Executable.toString()), "hisat2Executable is not executable: %s", hisat2Executable);
        Validate.notNull(stringTieExecutable, "stringTieExecutable is null");
        Validate.isTrue(PathUtils.isValidExecutableFile(stringTieExecutable.toString()), "stringTieExecutable is not executable: %s", stringTieExecutable);
        Validate.notNull(versions, "versions is null");
        this.fastpExecutable = fastpExecutable;
        this.hisat2Executable = hisat2Executable;
        this.stringTieExecutable = stringTieExecutable;
        this.versions = versions;
    }

    @Override
    public Map<String, Object> call() throws Exception {
        ExecutorService es = newTaskExecutor();
        // The future is kept in a local as well as the field. The get below then still works if
        // cleanup sets the field to null meanwhile.
        Future<Map<String, Object>> submitted = future = es.submit(() -> {
            notifyTitlePublished("Collecting Version Information");

            notifyPublished("Started getting the version of fastp.");
            versions.put("fastp", version(fastpExecutable));
            notifyPublished("Finished getting the version of fastp.");

            notifyPublished("Started getting the version of HISAT2.");
            versions.put("HISAT2", version(hisat2Executable));
            notifyPublished("Finished getting the version of HISAT2.");

            notifyPublished("Started getting the version of StringTie.");
            versions.put("StringTie", version(stringTieExecutable));
            notifyPublished("Finished getting the version of StringTie.");

            notifyPublished("Started getting the version of Subio Platform.");
            versions.put("Subio Platform", Subio.VERSION.toString());
            notifyPublished("Finished getting the version of Subio Platform.", "");

            // LinkedHashMap keeps the result entries in insertion order.
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("class", getClass());
            result.put("fastpExecutable", fastpExecutable);
            result.put("hisat2Executable", hisat2Executable);
            result.put("stringTieExecutable", stringTieExecutable);
            result.put("versions", versions);
            return result;
        });
        try {
            // Blocks until the lambda ends. A failure inside it arrives wrapped in
            // ExecutionException, and cancellation through cleanup makes get throw
            // CancellationException. The finally block shuts the executor down in every case.
            return submitted.get();
        } finally {
            es.shutdown();
        }
    }

    private String version(Path executable) throws Exception {
        // Without managed resources, the version lookup is left entirely to
        // IPipelineProcessBuilder.getVersion.
        if (! managedResourcesAttached()) {
            return IPipelineProcessBuilder.getVersion(executable);
        }
        String nativePath = executable.toAbsolutePath().toString();
        if (System.getProperty("os.name").startsWith("Windows")) {
            // wslpath -a -u turns the Windows path into an absolute Unix path. The result is
            // stripped and rejected unless it starts with "/" and is a single line, because it
            // becomes the program argument of the next wsl call.
            nativePath = probe(List.of("wsl", "--exec", "wslpath", "-a", "-u", nativePath)).strip();
            if (!nativePath.startsWith("/") || nativePath.contains("\n") || nativePath.contains("\r")) {
                throw new IOException("Invalid executable path returned by WSL");
            }
            return probe(List.of("wsl", "--exec", nativePath, "--version"));
        }
        return probe(List.of(nativePath, "--version"));
    }

    private String probe(List<String> command) throws Exception {
        // Checked before every process start, so a cancellation request stops the remaining
        // probes. A Windows lookup starts two processes.
        if (cancellationRequested()) {
            throw new InterruptedException("Version collection cancelled");
        }
        // stderr is merged into stdout, so the version text is captured whichever stream the tool
        // writes to.
        process = startLogged(new ProcessBuilder(command).redirectErrorStream(true));
        // Waits at most 10 seconds. If the process is still running then, an IOException is thrown
        // and no output is read.
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            throw new IOException("Version collection timed out; managed process shutdown required");
        }
        try (InputStream stream = process.getInputStream()) {
            // Reached only after the process has exited. Exit code 0 yields up to 32,768 bytes
            // decoded as UTF-8, trailing newline included. Any other exit code yields "Unknown".
            return process.exitValue() == 0
                ? new String(stream.readNBytes(32_768), StandardCharsets.UTF_8)
                : "Unknown";
        }
    }

    public void cleanup() {
        // cancel(true) interrupts the worker running the lookups. Clearing the field makes later
        // calls do nothing.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

}
