/*
 * Compresses each source file into the destination at the same index with GZIP, in Java and
 * without an external tool. Data is copied through a 64 KiB buffer, and cancellation is checked
 * before each chunk is written. The sources and destinations are returned in a map, and cleanup
 * deletes the destinations.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses the uncompressed FASTQ files of one sample, each into its own .gz file.
 */
public class GzipTask extends PreAlignmentTask {
	private final List<Path> sources;
	private final List<Path> destinations;

	public GzipTask(String sampleName, List<Path> sources, List<Path> destinations) {
		super(sampleName);
		if (sources.size() != destinations.size()) {
			throw new IllegalArgumentException("Each source needs one destination");
		}
		this.sources = List.copyOf(sources);
		this.destinations = List.copyOf(destinations);
	}

	@Override
	public Map<String, Object> call() throws Exception {
		notifyTitlePublished(String.format("Sample: %s", sampleName));
		byte[] buffer = new byte[1 << 16];
		for (int i = 0; i < sources.size(); i++) {
			notifyPublished(String.format("Compressing %s.", sources.get(i)));
			try (InputStream input = Files.newInputStream(sources.get(i));
					OutputStream output = new GZIPOutputStream(
							Files.newOutputStream(destinations.get(i), StandardOpenOption.CREATE_NEW), 1 << 16)) {
				for (int read; (read = input.read(buffer)) >= 0;) {
					// Checked once per chunk of up to 64 KiB. The exception closes both streams
					// through try-with-resources and leaves a partial .gz file, which cleanup
					// deletes.
					if (cancellationRequested()) {
						throw new InterruptedIOException("Compression cancelled");
					}
					output.write(buffer, 0, read);
				}
			}
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("class", getClass());
		result.put("sampleName", sampleName);
		result.put("sources", sources);
		result.put("destinations", destinations);
		return result;
	}

	@Override
	public void cleanup() {
		// Deletes every destination, including those that were completed before the failure.
		for (Path destination : destinations) {
			try {
				Files.deleteIfExists(destination);
			} catch (IOException ignored) {
				// Left for the workspace cleanup.
			}
		}
	}
}
