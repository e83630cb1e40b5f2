package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Keeps the last lines a tool printed, to explain a failure.
 */
public final class ProcessFailureDiagnostics {
	private static final int LIMIT = 200;
	private final Deque<String> lines = new ArrayDeque<>();

	public synchronized void add(String line) {
		if (lines.size() == LIMIT) {
			lines.removeFirst();
		}
		lines.addLast(line);
	}

	public synchronized void clear() {
		lines.clear();
	}

	public synchronized List<String> snapshot() {
		return List.copyOf(lines);
	}

	/**
	 * The failure to read a tool's output, with the lines read so far.
	 */
	public IOException readFailure(String tool, IOException cause) {
		List<String> seen = snapshot();
		return new IOException("Cannot read the output of " + tool + ": " + cause.getMessage()
				+ (seen.isEmpty() ? "" : "\n" + String.join("\n", seen)), cause);
	}
}
