package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.elvera.framework.rnaseq.PipelineTextIO;

/**
 * The thread reductions of one tool in an input folder (.rna-seq-pipeline-threads-TOOL.json), so
 * later trials on the same folder start with the reduced count. Without a folder the reductions
 * are kept in memory only.
 */
final class ThreadModeHistory {
	/** Lines of tool output and error messages that show a failed thread creation. */
	private static final List<String> THREAD_FAILURES = List.of("pthread_create", "resource temporarily unavailable",
			"failed to create thread", "could not create thread", "cannot create thread",
			"unable to create native thread", "unable to create new native thread", "std::system_error",
			"thread creation failed");

	private final Path file;
	/** Sample ("" for the whole folder) to thread limit. */
	private final Map<String, Integer> limits = new LinkedHashMap<>();
	private JsonObject last = new JsonObject();

	ThreadModeHistory(Path folder, String tool) {
		this.file = folder == null ? null : folder.resolve(".rna-seq-pipeline-threads-" + tool + ".json");
	}

	/**
	 * Reads the folder history again; a missing file means no reduction.
	 */
	synchronized void refresh() throws IOException {
		if (file == null || !Files.exists(file, LinkOption.NOFOLLOW_LINKS)) {
			return;
		}
		JsonObject value = PipelineArtifactLocations.read(file);
		limits.clear();
		for (Map.Entry<String, JsonElement> entry : PipelineRunLog.object(value, "limits").entrySet()) {
			limits.put(entry.getKey(), entry.getValue().getAsInt());
		}
		last = PipelineRunLog.object(value, "last_reduction");
	}

	synchronized Integer limit(String sample) {
		Integer own = limits.get(sample);
		Integer folder = limits.get("");
		if (own == null || folder == null) {
			return own == null ? folder : own;
		}
		return Math.min(own, folder);
	}

	/**
	 * The requested count, capped at the stored limit of the sample ("" for all).
	 */
	int threadCount(String sample, int requested) {
		Integer limit = limit(sample);
		return limit == null ? requested : Math.min(requested, limit);
	}

	/**
	 * Two thirds of the previous count (at least 1), kept for the sample ("" for all).
	 */
	synchronized int reduce(Path trial, String sample, String reason, int previous) throws IOException {
		if (previous <= 1) {
			throw new IllegalStateException("Thread creation failed with a single thread: " + reason);
		}
		int next = Math.max(1, previous * 2 / 3);
		limits.put(sample, next);
		last = new JsonObject();
		last.addProperty("sample", sample);
		last.addProperty("previous_threads", previous);
		last.addProperty("next_threads", next);
		last.addProperty("reason", reason);
		last.addProperty("trial", String.valueOf(trial));
		last.addProperty("recorded_at", Instant.now().toString());
		if (file != null) {
			JsonObject value = new JsonObject();
			value.addProperty("schema_version", 1);
			JsonObject saved = new JsonObject();
			limits.forEach(saved::addProperty);
			value.add("limits", saved);
			value.add("last_reduction", last);
			PipelineTextIO.replace(file, new GsonBuilder().setPrettyPrinting().create().toJson(value));
		}
		return next;
	}

	synchronized Map<String, Object> snapshot(String tool) {
		Map<String, Object> snapshot = new LinkedHashMap<>();
		snapshot.put("tool", tool);
		snapshot.put("history", file == null ? "memory" : file.toString());
		snapshot.put("limits", new LinkedHashMap<>(limits));
		snapshot.put("last_reduction", last.toString());
		return snapshot;
	}

	/**
	 * The first line of the lines or of the failure's messages that shows a failed thread creation.
	 */
	static String threadFailure(List<String> lines, Throwable failure) {
		for (String line : lines) {
			if (isThreadFailure(line)) {
				return line.strip();
			}
		}
		for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
			if (isThreadFailure(String.valueOf(cause.getMessage()))) {
				return cause.toString();
			}
		}
		return null;
	}

	private static boolean isThreadFailure(String line) {
		String text = line.toLowerCase(Locale.ROOT);
		return THREAD_FAILURES.stream().anyMatch(text::contains);
	}
}
