/*
 * Collects version strings for fastp, the Kallisto executable and the platform into the caller's
 * map and returns that same map. Each probe runs its executable with a version argument, through
 * wsl --exec on Windows. It waits up to ten seconds for the process.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.nio.file.Path;
import java.util.Map;

import jp.elvera.Subio;
import jp.elvera.framework.rnaseq.WslUtils;
import jp.elvera.framework.rnaseq.task.PublishableTask;

final class KallistoVersionsTask extends PublishableTask {
    private final KallistoPreference preference;
    private final Map<String, String> versions;

    KallistoVersionsTask(KallistoPreference preference, Map<String, String> versions) {
        this.preference = preference;
        // The map is written in place, so the caller sees the versions without reading the result.
        this.versions = versions;
    }
    @Override public Map<String, Object> call() throws Exception {
        versions.put("fastp", probe(Path.of(preference.getFastpExecutable()), "--version"));
        versions.put("Kallisto", probe(Path.of(preference.getHisat2Executable()), "version"));
        versions.put("Subio Platform", Subio.VERSION.toString());
        return Map.of("class", getClass(), "versions", versions);
    }
    private String probe(Path executable, String argument) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>();
        if (System.getProperty("os.name").startsWith("Windows")) java.util.Collections.addAll(command, "wsl", "--exec", WslUtils.wslPath(executable.toAbsolutePath()));
        else command.add(executable.toAbsolutePath().toString());
        command.add(argument); process = startLogged(new ProcessBuilder(command).redirectErrorStream(true));
        // A probe that has not exited within ten seconds fails the whole task.
        if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) throw new java.io.IOException("Version collection timed out");
        try (var stream = process.getInputStream()) {
            // Reads at most 32768 bytes of merged output; a nonzero exit or blank output yields
            // "Unknown".
            String value = new String(stream.readNBytes(32768), java.nio.charset.StandardCharsets.UTF_8).strip();
            return process.exitValue() == 0 && !value.isBlank() ? value : "Unknown";
        }
    }
    public void cleanup() {}
}
