package jp.elvera.framework.rnaseq.ui;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.elvera.framework.rnaseq.PipelineTextIO;

/**
 * Named fastp option sets, kept as a JSON object (name to options) in one file.
 */
public class FastpPresetStore {
	private final Path file;

	public FastpPresetStore(Path file) {
		this.file = file;
	}

	/**
	 * fastp-presets.json in the user's settings folder.
	 */
	public static Path defaultPath() {
		return Path.of(System.getProperty("user.home"), ".elvera", "fastp-presets.json");
	}

	/**
	 * The presets in saved order; none when the file does not exist.
	 */
	public LinkedHashMap<String, String> load() throws IOException {
		LinkedHashMap<String, String> presets = new LinkedHashMap<>();
		if (!Files.exists(file)) {
			return presets;
		}
		try {
			JsonObject value = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : value.entrySet()) {
				presets.put(entry.getKey(), entry.getValue().getAsString());
			}
		} catch (RuntimeException e) {
			throw new IOException("Invalid fastp preset file: " + file, e);
		}
		return presets;
	}

	public void save(Map<String, String> presets) throws IOException {
		JsonObject value = new JsonObject();
		presets.forEach(value::addProperty);
		Files.createDirectories(file.toAbsolutePath().getParent());
		PipelineTextIO.replace(file, new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(value));
	}
}
