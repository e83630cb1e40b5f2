/*
 * The IOException thrown when a tool exits with a non-zero code; its message holds the exit code,
 * the joined command and at most the last 20 diagnostic lines.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.util.List;

/**
 * An external tool ended with a non-zero exit code.
 */
public class ProcessFailedException extends IOException {
	private static final long serialVersionUID = 1L;

	public ProcessFailedException(int exitValue, String command, List<String> diagnostics) {
		// Example: with 200 lines kept, subList(180, 200) is shown; with fewer than 20 lines, all
		// of them.
		super("The process failed (exit " + exitValue + "): " + command
				+ (diagnostics.isEmpty() ? "" : "\n" + String.join("\n",
						diagnostics.subList(Math.max(0, diagnostics.size() - 20), diagnostics.size()))));
	}
}
