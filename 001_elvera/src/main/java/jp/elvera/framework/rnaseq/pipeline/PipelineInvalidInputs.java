package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import jp.elvera.framework.rnaseq.task.PublishableTask;
import jp.elvera.framework.rnaseq.task.SampleTask;

/**
 * The invalid-input history of an input folder: samples whose FASTQ files failed validation in an
 * earlier trial stay blocked while the same files (path, size and modification time) are there.
 */
public final class PipelineInvalidInputs {
	private PipelineInvalidInputs() {
	}

	/**
	 * The recorded invalid inputs of the selected samples whose files are still the ones that
	 * failed, with their proof.
	 */
	public static Map<String, JsonObject> find(Path input, LinkedHashMap<String, List<Path>> selected) throws IOException {
		Map<String, JsonObject> found = new LinkedHashMap<>();
		List<JsonObject> history = history(input);
		for (Map.Entry<String, List<Path>> sample : selected.entrySet()) {
			JsonObject proof = match(history, sample.getKey(), PipelineRunLog.files(sample.getValue()));
			if (proof != null) {
				found.put(sample.getKey(), proof);
			}
		}
		return found;
	}

	/**
	 * Every invalid-input record in the trials of the input folder and their histories; trials
	 * whose state cannot be read are skipped.
	 */
	public static List<JsonObject> history(Path input) throws IOException {
		List<JsonObject> records = new ArrayList<>();
		List<Path> trials = new ArrayList<>();
		try (Stream<Path> children = Files.list(input)) {
			for (Path child : children.sorted().toList()) {
				if (child.getFileName().toString().startsWith("rna-seq-pipeline.")
						&& Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS)) {
					trials.add(child);
					Path archive = child.resolve("history");
					if (Files.isDirectory(archive, LinkOption.NOFOLLOW_LINKS)) {
						try (Stream<Path> archived = Files.list(archive)) {
							archived.filter(path -> path.getFileName().toString().startsWith("rna-seq-pipeline."))
									.sorted().forEach(trials::add);
						}
					}
				}
			}
		}
		for (Path trial : trials) {
			JsonObject state;
			try {
				state = PipelineArtifactLocations.read(trial.resolve("state.json"));
			} catch (IOException unreadable) {
				continue;
			}
			for (Map.Entry<String, JsonElement> entry : PipelineRunLog.object(state, "invalid_inputs").entrySet()) {
				JsonObject record = entry.getValue().getAsJsonObject().deepCopy();
				record.addProperty("sample", entry.getKey());
				records.add(record);
			}
		}
		return records;
	}

	/**
	 * The recorded invalid inputs that apply to the samples of a resume context.
	 */
	public static Map<String, JsonObject> inContext(List<JsonObject> history, JsonObject context) {
		Map<String, JsonObject> found = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> sample : PipelineRunLog.object(context, "samples").entrySet()) {
			JsonObject proof = match(history, sample.getKey(), sample.getValue().getAsJsonObject().getAsJsonArray("reads"));
			if (proof != null) {
				found.put(sample.getKey(), proof);
			}
		}
		return found;
	}

	/**
	 * Drops a sample's queued tasks and result; without any result left, the merge goes too.
	 */
	public static void removeSample(Deque<PublishableTask> deque, Map<String, ?> results, String sample,
			Predicate<PublishableTask> merge) {
		deque.removeIf(task -> task instanceof SampleTask sampleTask && sample.equals(sampleTask.getSampleName()));
		results.remove(sample);
		if (results.isEmpty()) {
			deque.removeIf(merge);
		}
	}

	/**
	 * A line such as "3 samples completed. 1 sample had invalid input. 1 sample was excluded."
	 */
	public static String summary(int completed, int invalid, int excluded) {
		StringBuilder text = new StringBuilder(count(completed) + " completed.");
		if (invalid > 0) {
			text.append(' ').append(count(invalid)).append(" had invalid input.");
		}
		if (excluded > 0) {
			text.append(' ').append(count(excluded)).append(excluded == 1 ? " was" : " were").append(" excluded.");
		}
		return text.toString();
	}

	private static String count(int samples) {
		return samples + (samples == 1 ? " sample" : " samples");
	}

	/**
	 * The newest record of the sample whose failed files are these files unchanged.
	 */
	private static JsonObject match(List<JsonObject> history, String sample, JsonArray reads) {
		JsonObject found = null;
		for (JsonObject record : history) {
			if (!sample.equals(PipelineRunLog.text(record, "sample")) || !record.has("reads")) {
				continue;
			}
			JsonArray failed = record.getAsJsonArray("reads");
			if (failed.size() != reads.size()) {
				continue;
			}
			boolean same = true;
			for (int i = 0; i < failed.size() && same; i++) {
				JsonObject a = failed.get(i).getAsJsonObject();
				JsonObject b = reads.get(i).getAsJsonObject();
				same = PipelineRunLog.text(a, "path").equals(PipelineRunLog.text(b, "path"))
						&& a.has("size") && a.get("size").equals(b.get("size"))
						&& PipelineRunLog.text(a, "modified").equals(PipelineRunLog.text(b, "modified"));
			}
			if (same) {
				found = record.deepCopy();
				found.remove("sample");
			}
		}
		return found;
	}
}
