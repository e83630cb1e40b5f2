package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.PipelineTextIO;

/**
 * The relocation registry of an input folder (.rna-seq-pipeline-locations.json): files that final
 * cleanup moved, with the fingerprint they had, and trial folders retired into another trial's
 * history. Management files of earlier trials are read through rewrite, so recorded paths point
 * at where the files are now.
 */
public final class PipelineArtifactLocations {
	static final String FILENAME = ".rna-seq-pipeline-locations.json";
	private static final long MAX_SIZE = 64L * 1024 * 1024;

	/**
	 * The state of the archived histories: problems name retired trials whose archive cannot be
	 * read; while there is one, cleanup must not move or delete what those trials may refer to.
	 */
	public record ArchiveInspection(boolean blocking, List<Map<String, String>> problems, List<Path> protectedDirectories) {
		public boolean protects(Path path) {
			Path absolute = path.toAbsolutePath().normalize();
			return protectedDirectories.stream().anyMatch(absolute::startsWith);
		}
	}

	private final Path registry;
	private final JsonArray relocations;
	private final Map<Path, Path> retired = new LinkedHashMap<>();

	public PipelineArtifactLocations(Path input) throws IOException {
		registry = input.toAbsolutePath().normalize().resolve(FILENAME);
		JsonObject value = Files.exists(registry, LinkOption.NOFOLLOW_LINKS) ? read(registry) : new JsonObject();
		if (value.has("schema_version") && value.get("schema_version").getAsInt() != 1) {
			throw new IOException("Unknown relocation registry version: " + registry);
		}
		relocations = value.has("relocations") ? value.getAsJsonArray("relocations") : new JsonArray();
		for (JsonElement relocation : relocations) {
			JsonObject item = relocation.getAsJsonObject();
			if (!item.has("source") || !item.has("destination") || !item.has("sha256") || !item.has("size")) {
				throw new IOException("Incomplete relocation record in " + registry);
			}
		}
		JsonObject directories = PipelineRunLog.object(value, "retired_directories");
		for (Map.Entry<String, JsonElement> entry : directories.entrySet()) {
			retired.put(Path.of(entry.getKey()), Path.of(entry.getValue().getAsString()));
		}
	}

	/**
	 * A management JSON file: a plain regular file of at most 64 MiB holding an object.
	 */
	public static JsonObject read(Path path) throws IOException {
		if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) || Files.size(path) > MAX_SIZE) {
			throw new IOException("Missing, linked or oversized management file: " + path);
		}
		try {
			return JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new IOException("Malformed management file: " + path, e);
		}
	}

	/**
	 * Retired trial folders and the history folders they were archived into.
	 */
	public Map<Path, Path> retiredDirectories() {
		return new LinkedHashMap<>(retired);
	}

	/**
	 * Replaces, anywhere in the value, a recorded path of a moved file by its new path and a path
	 * in a retired trial folder by the same path in its archive.
	 */
	public void rewrite(JsonObject value) {
		if (relocations.isEmpty() && retired.isEmpty()) {
			return;
		}
		for (Map.Entry<String, JsonElement> entry : value.entrySet()) {
			entry.setValue(rewrite(entry.getValue()));
		}
	}

	private JsonElement rewrite(JsonElement element) {
		if (element.isJsonObject()) {
			rewrite(element.getAsJsonObject());
		} else if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				array.set(i, rewrite(array.get(i)));
			}
		} else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			String text = element.getAsString();
			for (JsonElement relocation : relocations) {
				JsonObject item = relocation.getAsJsonObject();
				if (item.get("source").getAsString().equals(text)) {
					return item.get("destination");
				}
			}
			for (Map.Entry<Path, Path> entry : retired.entrySet()) {
				String prefix = entry.getKey().toString();
				if (text.equals(prefix) || text.startsWith(prefix + java.io.File.separator)) {
					return new com.google.gson.JsonPrimitive(entry.getValue() + text.substring(prefix.length()));
				}
			}
		}
		return element;
	}

	/**
	 * Checks that every retired trial still has its archive with readable management files.
	 */
	public ArchiveInspection inspectArchives() {
		List<Map<String, String>> problems = new ArrayList<>();
		List<Path> protectedDirectories = new ArrayList<>();
		for (Map.Entry<Path, Path> entry : retired.entrySet()) {
			String reason = null;
			try {
				read(entry.getValue().resolve("run.json"));
				read(entry.getValue().resolve("state.json"));
			} catch (IOException e) {
				reason = e.getMessage();
			}
			if (reason != null) {
				problems.add(Map.of("source_directory", entry.getKey().toString(),
						"archive_directory", entry.getValue().toString(), "reason", reason));
				protectedDirectories.add(entry.getKey());
				protectedDirectories.add(entry.getValue());
			}
		}
		return new ArchiveInspection(!problems.isEmpty(), List.copyOf(problems), List.copyOf(protectedDirectories));
	}

	/**
	 * True when cleanup moved a file to this path and recorded the fingerprint expected here.
	 */
	public boolean ownsRelocated(Path path, JsonObject expected) throws IOException {
		String name = path.toAbsolutePath().normalize().toString();
		for (JsonElement relocation : relocations) {
			JsonObject item = relocation.getAsJsonObject();
			if (item.get("destination").getAsString().equals(name)) {
				return expected.has("sha256") && item.get("sha256").equals(expected.get("sha256"))
						&& expected.has("size") && item.get("size").getAsLong() == expected.get("size").getAsLong();
			}
		}
		return false;
	}

	/**
	 * Records a moved file and saves the registry (written atomically).
	 */
	public void recordRelocation(Path source, Path destination, Map<String, Object> fingerprint, String runId)
			throws IOException {
		JsonObject item = new JsonObject();
		item.addProperty("source", source.toAbsolutePath().normalize().toString());
		item.addProperty("destination", destination.toAbsolutePath().normalize().toString());
		item.addProperty("sha256", (String) fingerprint.get("sha256"));
		item.addProperty("size", ((Number) fingerprint.get("size")).longValue());
		item.addProperty("run_id", runId);
		item.addProperty("recorded_at", Instant.now().toString());
		relocations.add(item);
		JsonObject value = new JsonObject();
		value.addProperty("schema_version", 1);
		value.add("relocations", relocations);
		JsonObject directories = new JsonObject();
		retired.forEach((from, to) -> directories.addProperty(from.toString(), to.toString()));
		value.add("retired_directories", directories);
		PipelineTextIO.replace(registry, new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(value));
	}
}
