package jp.elvera.framework.rnaseq.external;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.elvera.framework.rnaseq.WslUtils;

import org.apache.commons.lang3.SystemUtils;

/**
 * Builds the command line of one external tool run.
 */
public interface IPipelineProcessBuilder {

	List<String> getCommand();

	Path getWorkingDirectory();

	/**
	 * A process builder for the command, run in the working directory.
	 */
	default ProcessBuilder createBuilder() {
		ProcessBuilder builder = new ProcessBuilder(getCommand());
		builder.directory(getWorkingDirectory().toFile());
		PipelineProcessLocale.configure(builder);
		return builder;
	}

	/**
	 * The path as the tool sees it: a WSL path on Windows, the path itself elsewhere.
	 */
	default String transformPath(Path path) {
		return SystemUtils.IS_OS_WINDOWS ? WslUtils.wslPath(path) : path.toString();
	}

	static int getCoreCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * The first line that "executable --version" prints (stdout and stderr), or "Unknown".
	 */
	static String getVersion(Path executable) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>();
		if (SystemUtils.IS_OS_WINDOWS) {
			command.add("wsl");
			command.add(WslUtils.wslPath(executable.toAbsolutePath()));
		} else {
			command.add(executable.toAbsolutePath().toString());
		}
		command.add("--version");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (InputStream output = process.getInputStream()) {
			String text = new String(output.readNBytes(32_768), StandardCharsets.UTF_8).strip();
			if (!process.waitFor(10, TimeUnit.SECONDS)) {
				throw new IOException("Version collection timed out: " + executable);
			}
			return process.exitValue() == 0 && !text.isEmpty() ? text.lines().findFirst().orElse(text) : "Unknown";
		} finally {
			process.destroy();
		}
	}
}
