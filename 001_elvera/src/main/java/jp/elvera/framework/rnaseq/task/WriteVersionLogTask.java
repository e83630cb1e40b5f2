/*
 * Writes a plain-text log of "key: value" lines. The version entries come first, each with outer
 * whitespace stripped and inner newlines joined by " / ". Then comes one fastp options line, and
 * then the analysis settings in their insertion order. The task publishes a title and a finish
 * message, and returns its class, the destination and the versions as they were when it ran.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.BufferedWriter;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.elvera.framework.rnaseq.PipelineTextIO;

/**
 * Writes the versions of the tools used, the fastp options and the analysis settings.
 */
public class WriteVersionLogTask extends PublishableTask {
	private final Map<String, String> versions;
	private final Path destination;
	private final String fastpOptions;
	private final Map<String, String> analysisInformation;

	/**
	 * The version map is read when the task runs, so a task that fills it may run in between.
	 */
	public WriteVersionLogTask(Map<String, String> versions, Path destination, String fastpOptions,
			Map<String, String> analysisInformation) {
		// Kept by reference, while the settings map is copied, so entries added between
		// construction and call still get written.
		this.versions = versions;
		this.destination = destination;
		this.fastpOptions = fastpOptions;
		this.analysisInformation = new LinkedHashMap<>(analysisInformation);
	}

	@Override
	public Map<String, Object> call() throws Exception {
		notifyTitlePublished("Writing the version list");
		try (BufferedWriter writer = PipelineTextIO.writer(destination, StandardOpenOption.CREATE_NEW)) {
			for (Map.Entry<String, String> entry : versions.entrySet()) {
				// For example, "v1.2\nbuild 3\n" is written as "v1.2 / build 3". A null value
				// throws a NullPointerException here and the log stays incomplete.
				writer.write(entry.getKey() + ": " + entry.getValue().strip().replace("\n", " / "));
				writer.newLine();
			}
			writer.write("fastp options: " + fastpOptions);
			writer.newLine();
			for (Map.Entry<String, String> entry : analysisInformation.entrySet()) {
				writer.write(entry.getKey() + ": " + entry.getValue());
				writer.newLine();
			}
		}
		notifyPublished(String.format("Finished writing %s.", destination), "");
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("class", getClass());
		result.put("destination", destination);
		// Copied, so the returned result no longer follows later changes to the shared map.
		result.put("versions", new LinkedHashMap<>(versions));
		return result;
	}

	@Override
	public void cleanup() {
	}
}
