package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.util.List;

/**
 * An external tool ended with a non-zero exit code.
 */
public class ProcessFailedException extends IOException {
	private static final long serialVersionUID = 1L;

	private final int exitValue;
	private final List<String> diagnostics;

	public ProcessFailedException(int exitValue, String command, List<String> diagnostics) {
		super("The process failed (exit " + exitValue + "): " + command
				+ (diagnostics.isEmpty() ? "" : "\n" + String.join("\n",
						diagnostics.subList(Math.max(0, diagnostics.size() - 20), diagnostics.size()))));
		this.exitValue = exitValue;
		this.diagnostics = List.copyOf(diagnostics);
	}

	public int getExitValue() {
		return exitValue;
	}

	public List<String> getDiagnostics() {
		return diagnostics;
	}
}
