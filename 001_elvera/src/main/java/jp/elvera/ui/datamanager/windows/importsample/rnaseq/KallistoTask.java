/*
 * Runs Kallisto quant for one sample and reports its pseudoalignment rate. It builds the command
 * line, using wsl --exec on Windows, and starts the process with stderr merged into stdout. Each
 * output line goes into diagnostics and to listeners. After a zero exit it parses run_info JSON
 * for the rate and version. The constructor rejects bad read counts, single-end fragment
 * parameters and strand names. The thread count can change between attempts, and each new command
 * line picks it up.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.io.BufferedReader;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.WslUtils;
import jp.elvera.framework.rnaseq.external.IPipelineProcessBuilder;
import jp.elvera.framework.rnaseq.external.PipelineProcessLocale;
import jp.elvera.framework.rnaseq.task.AlignmentTask;
import jp.elvera.framework.rnaseq.task.ProcessFailureDiagnostics;
import jp.elvera.framework.rnaseq.task.ThreadedPipelineTask;

public class KallistoTask extends AlignmentTask implements ThreadedPipelineTask {

    /**
     * Defaults to one fewer than the core count but at least 1, e.g. 8 cores give 7 and 1 core
     * gives 1.
     */
    private int threads = Math.max(1, IPipelineProcessBuilder.getCoreCount() - 1);
    private final ProcessFailureDiagnostics diagnostics = new ProcessFailureDiagnostics();

    private final Path executable;
    private final Path index;
    private final Path abundance;
    private final Path info;
    private final List<Path> reads;
    private final boolean single;
    private final double mean;
    private final double sd;
    private final String strand;

    @Override public int plannedThreadCount() { return threads; }
    /**
     * The new value takes effect the next time command() is built.
     */
    public void setThreadsForNextAttempt(int value) {
        if (value < 1) throw new IllegalArgumentException("Thread count must be positive");
        threads = value;
    }

    public java.util.List<String> failureDiagnostics() { return diagnostics.snapshot(); }

    /**
     * Takes the executable and index paths from the preference's getHisat2Executable and
     * getHisat2Index, as the comparison dialog does.
     */
    public KallistoTask(String sample, KallistoPreference settings, List<Path> reads, Path abundance, Path info) {
        this(sample, Path.of(settings.getHisat2Executable()), Path.of(settings.getHisat2Index()), reads, abundance, info, settings.mean(), settings.sd(), settings.strand());
    }

    public KallistoTask(String sample, Path executable, Path index, List<Path> reads, Path abundance, Path info, double mean, double sd, String strand) {
        super(sample);
        this.executable = executable;
        this.index = index;
        // The reads are copied, so later changes to the caller's list do not reach the command.
        this.reads = List.copyOf(reads);
        this.abundance = abundance;
        this.info = info;
        this.single = reads.size() == 1;
        this.mean = mean;
        this.sd = sd;
        this.strand = strand;
        // Only one or two FASTQs are accepted; the checks run after assignment but still prevent
        // the object from being used.
        if (reads.size() < 1 || reads.size() > 2) throw new IllegalArgumentException("Expected one or two FASTQs");
        // Fragment mean and sd are checked only for single-end, the only case where command passes
        // them.
        if (single && (!Double.isFinite(mean) || !Double.isFinite(sd) || mean <= 0 || sd <= 0)) throw new IllegalArgumentException("Invalid fragment length parameters");
        if (!java.util.List.of("Unstranded", "FR", "RF").contains(strand)) throw new IllegalArgumentException("Unknown strand: " + strand);
    }

    public List<String> command() {
        return command(KallistoTask::nativePath, System.getProperty("os.name").startsWith("Windows"));
    }

    /**
     * Example for a pair with FR on Windows: wsl --exec exe quant -i index -o dir --plaintext -t 7
     * --fr-stranded r1 r2, where dir is the parent of abundance.
     */
    java.util.List<String> command(java.util.function.Function<Path, String> nativePaths, boolean windows) {
        java.util.List<String> command = new java.util.ArrayList<>();
        if (windows) {
            command.add("wsl");
            command.add("--exec");
        }
        command.add(nativePaths.apply(executable));
        command.add("quant");
        java.util.Collections.addAll(command, "-i", nativePaths.apply(index), "-o", nativePaths.apply(abundance.getParent()),
                "--plaintext", "-t", Integer.toString(plannedThreadCount()));
        if (single) java.util.Collections.addAll(command, "--single", "-l", Double.toString(mean), "-s", Double.toString(sd));
        if (strand.equals("FR")) command.add("--fr-stranded");
        if (strand.equals("RF")) command.add("--rf-stranded");
        reads.forEach(path -> command.add(nativePaths.apply(path)));
        return command;
    }

    private static String nativePath(Path path) {
        return System.getProperty("os.name").startsWith("Windows") ? WslUtils.wslPath(path.toAbsolutePath()) : path.toAbsolutePath().toString();
    }

    @Override
    public Map<String, Object> call() throws Exception {
        // A cancellation requested before start prevents the process from launching.
        if (cancellationRequested()) throw new InterruptedException("Kallisto cancelled");
        ProcessBuilder builder = new ProcessBuilder(command()).redirectErrorStream(true);
        PipelineProcessLocale.configure(builder);
        process = startLogged(builder);
        // Diagnostics are cleared per attempt, so failure output describes only this run.
        diagnostics.clear();
        try (BufferedReader reader = process.inputReader()) {
            for (String line; (line = reader.readLine()) != null; ) {
                diagnostics.add(line); notifyPublished(line);
                // This sentinel line aborts reading with an error.
                if (line.equals("SUBIO_NATIVE_PARENT_EXITED_WITH_LIVE_CHILDREN")) throw new java.io.IOException("Native Kallisto parent exited with background processes still running");
            }
        } catch (java.io.IOException failure) { throw diagnostics.readFailure("Kallisto", failure); }
        if (process.waitFor() != 0) {
            String details = String.join("\n", diagnostics.snapshot());
            // Adds index-compatibility advice when the merged output mentions "incompatible
            // indices".
            String advice = details.toLowerCase(java.util.Locale.ROOT).contains("incompatible indices") ? "\nThe selected Kallisto executable cannot read this index. Select a compatible executable or rebuild the index." : "";
            throw new java.io.IOException("Kallisto failed (exit " + process.exitValue() + ")." + advice + (details.isBlank() ? "" : "\n" + details));
        }
        var report = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(info)).getAsJsonObject();
        // p_pseudoaligned is a percent, so 87.3 becomes 0.873; anything outside 0 to 1 is
        // rejected.
        double rate = report.get("p_pseudoaligned").getAsDouble() / 100.0;
        if (!Double.isFinite(rate) || rate < 0 || rate > 1) throw new java.io.IOException("Invalid Kallisto pseudoalignment rate");
        return Map.of("class", getClass(), "sampleName", sampleName, "alignmentRate", rate, "summary", info, "destination", abundance, "kallistoVersion", report.get("kallisto_version").getAsString(), "runInfo", report.deepCopy());
    }

    public void cleanup() {}
}
