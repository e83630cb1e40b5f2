package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.elvera.framework.rnaseq.WslUtils;


/**
 * Asks the operating system whether any process outside this program still uses a folder, with a
 * bash probe that inspects /proc (inside WSL on Windows). Cleanup goes on only when the probe
 * answers that the folder is quiescent.
 */
public final class PipelineProcessUsage {
	private static final String QUIESCENT = "SUBIO_CLEANUP_QUIESCENT";

	private PipelineProcessUsage() {
	}

	/**
	 * Runs the probe script with the folder as its argument, through the task's process starter.
	 *
	 * @param managed whether the starter stops the probe with the task (otherwise it is stopped
	 *                here on timeout or cancellation)
	 */
	public static void verify(Path root, String probe, PipelineRunLog.ProcessStarter starter, boolean managed,
			BooleanSupplier cancelled) throws IOException, InterruptedException {
		List<String> command = WslUtils.newToolCommand();
		command.add("bash");
		command.add("-c");
		command.add(probe);
		command.add("bash");
		command.add(WslUtils.toolPath(root));
		Process process = starter.start(new ProcessBuilder(command).redirectErrorStream(true));
		try {
			long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
			while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
				if (cancelled.getAsBoolean()) {
					throw new InterruptedException("Process inspection cancelled");
				}
				if (System.nanoTime() > deadline) {
					throw new IOException("Process inspection timed out");
				}
			}
			String output;
			try (InputStream stream = process.getInputStream()) {
				output = new String(stream.readNBytes(65_536), StandardCharsets.UTF_8).strip();
			}
			if (process.exitValue() != 0 || !output.endsWith(QUIESCENT)) {
				throw new IOException("Another process may still use " + root + ": " + output);
			}
		} finally {
			if (!managed && process.isAlive()) {
				process.destroyForcibly();
			}
		}
	}
}
