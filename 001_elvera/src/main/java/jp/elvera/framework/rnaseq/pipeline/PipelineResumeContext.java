/*
 * Records what a trial's results depend on, so resume planning can tell which earlier outputs
 * still fit the current run. capture fingerprints every sample's reads and each configured tool or
 * reference file, then builds one signature per stage. Each signature nests a deep copy of the
 * signature before it, so the stages form a chain: a change to fastp options also changes the
 * HISAT2, sam_to_bam, stringtie and sample_counts signatures. A JSON null anywhere in the chain
 * makes every later stage null. sameSample compares the read lists of two captured samples, and
 * rank gives how far a stage takes a sample.
 */
package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The identities resume planning compares between trials: the checksums of every sample's reads
 * and of the tools and references, and for every stage a signature of everything its output
 * depends on. A stage whose signature cannot be formed (a reference without checksum) is never
 * reused.
 */
public final class PipelineResumeContext {
	/** The checkpoint stages, in pipeline order. */
	public static final List<String> STAGES = List.of("gzip", "fastp", "hisat2", "kallisto", "sam_to_bam",
			"stringtie", "sample_counts");

	private PipelineResumeContext() {
	}

	/**
	 * How far a checkpoint of the stage takes a sample: gzip 0, fastp 1, hisat2 or kallisto 2,
	 * sam_to_bam 3, stringtie 4, sample_counts 5; -1 for no checkpoint.
	 */
	public static int rank(String stage) {
		// hisat2 and kallisto share rank 2 because capture signs only one of them for a given
		// processing method. Any other name maps to -1, including merge_counts and validate_input,
		// which PipelineRunLog.stage also returns.
		return switch (stage) {
		case "gzip" -> 0;
		case "fastp" -> 1;
		case "hisat2", "kallisto" -> 2;
		case "sam_to_bam" -> 3;
		case "stringtie" -> 4;
		case "sample_counts" -> 5;
		default -> -1;
		};
	}

	/**
	 * Fingerprints the reads and references of a run configuration and forms the stage signatures.
	 */
	public static JsonObject capture(JsonObject configuration, Consumer<String> progress) throws IOException {
		JsonObject context = new JsonObject();
		// Schema version 1 of the context object; state.json and run.json use the same number for
		// their own schemas.
		context.addProperty("schema_version", 1);
		String method = PipelineRunLog.text(configuration, "processing_method");
		// Any method text other than "kallisto" takes the HISAT2 branch below. That includes the
		// empty text PipelineRunLog.text returns when processing_method is absent.
		boolean kallisto = method.equals("kallisto");
		context.addProperty("processing_method", method);
		if (configuration.has("requested_source_directory")) {
			// The requested directory is stored under a different key, preferred_source_directory.
			context.add("preferred_source_directory", configuration.get("requested_source_directory"));
		}
		JsonObject samples = new JsonObject();
		// The configuration must carry a samples array, and each sample needs a reads_in_order
		// array and a sample name; a missing one fails with an exception here.
		for (JsonElement element : configuration.getAsJsonArray("samples")) {
			JsonObject sample = element.getAsJsonObject();
			JsonArray reads = new JsonArray();
			// Reads keep their configured order, because sameSample compares them by position.
			for (JsonElement read : sample.getAsJsonArray("reads_in_order")) {
				reads.add(identity(read.getAsJsonObject(), progress));
			}
			JsonObject identity = new JsonObject();
			identity.add("reads", reads);
			// Gson's JsonObject.add replaces an existing key, so when two samples share a name,
			// the later one wins.
			samples.add(sample.get("sample").getAsString(), identity);
		}
		context.add("samples", samples);
		JsonObject references = new JsonObject();
		// Only the keys the configuration has are fingerprinted; each must be an object with a
		// path.
		for (String key : List.of("fastp_executable", "hisat2_executable", "stringtie_executable", "annotation",
				"kallisto_executable", "kallisto_index")) {
			if (configuration.has(key)) {
				references.add(key, identity(configuration.getAsJsonObject(key), progress));
			}
		}
		if (configuration.has("hisat2_index_files")) {
			JsonArray files = new JsonArray();
			for (JsonElement file : configuration.getAsJsonArray("hisat2_index_files")) {
				JsonObject recorded = file.getAsJsonObject();
				// Small indexes have fewer than eight parts; only the parts that exist belong to it.
				if (recorded.has("exists") && recorded.get("exists").getAsBoolean()) {
					files.add(identity(recorded, progress));
				}
			}
			// Only the index parts marked as existing are listed, in configuration order.
			references.add("hisat2_index_files", files);
		}
		context.add("references", references);

		JsonObject signatures = new JsonObject();
		JsonObject gzip = new JsonObject();
		gzip.addProperty("stage", "gzip");
		// The gzip signature has no previous stage and no reference, so it is never null; only
		// this fixed method label identifies it.
		gzip.addProperty("method", "java_gzip_v1");
		signatures.add("gzip", gzip);
		JsonElement fastp = signature("fastp", gzip, checksum(references, "fastp_executable"),
				Map.of("fastp_options", value(configuration, "fastp_options"), "paired_end", value(configuration, "paired_end")));
		signatures.add("fastp", fastp);
		if (kallisto) {
			// kallisto is signed only when both the executable and the index have a checksum.
			JsonElement quant = signature("kallisto", fastp, checksums(references, "kallisto_executable", "kallisto_index"),
					Map.of("kallisto_parameters", value(configuration, "kallisto_parameters")));
			signatures.add("kallisto", quant);
			// The stages that a kallisto run does not perform are JSON null, so their checkpoints
			// never match.
			signatures.add("hisat2", JsonNull.INSTANCE);
			signatures.add("sam_to_bam", JsonNull.INSTANCE);
			signatures.add("stringtie", JsonNull.INSTANCE);
			signatures.add("sample_counts", signature("sample_counts", quant, checksum(references, "annotation"),
					Map.of("gene_aggregation", value(configuration, "gene_aggregation"))));
		} else {
			JsonArray index = new JsonArray();
			JsonElement executable = checksum(references, "hisat2_executable");
			// The index identity is the executable checksum followed by each part's checksum, in
			// part order.
			index.add(executable);
			JsonArray parts = references.has("hisat2_index_files") ? references.getAsJsonArray("hisat2_index_files")
					: new JsonArray();
			for (JsonElement part : parts) {
				index.add(part.getAsJsonObject().has("sha256") ? part.getAsJsonObject().get("sha256") : JsonNull.INSTANCE);
			}
			// With three parts where one has no sha256, index contains a JSON null, complete is
			// false, and hisat2 becomes null, which in turn nulls sam_to_bam, stringtie and
			// sample_counts. An empty part list also counts as incomplete.
			boolean complete = !parts.isEmpty() && !index.contains(JsonNull.INSTANCE);
			JsonElement hisat2 = signature("hisat2", fastp, complete ? index : JsonNull.INSTANCE, Map.of());
			signatures.add("hisat2", hisat2);
			signatures.add("kallisto", JsonNull.INSTANCE);
			// No external file is involved here, so a fixed method label stands in the references
			// slot.
			JsonElement bam = signature("sam_to_bam", hisat2, new com.google.gson.JsonPrimitive(
					"htsjdk_coordinate_sort_compression_9_v1"), Map.of());
			signatures.add("sam_to_bam", bam);
			JsonElement stringtie = signature("stringtie", bam, checksums(references, "stringtie_executable",
					"annotation"), Map.of());
			signatures.add("stringtie", stringtie);
			signatures.add("sample_counts", signature("sample_counts", stringtie, new com.google.gson.JsonPrimitive(
					"stringtie_coverage_counts_v1"), Map.of()));
		}
		context.add("stage_signatures", signatures);
		return context;
	}

	/**
	 * Same reads in the same order: equal checksums and sizes where both sides have them, equal
	 * paths otherwise.
	 */
	public static boolean sameSample(JsonObject current, JsonObject recorded) {
		// A sample absent from either side, or without a reads array, never matches.
		if (current == null || recorded == null || !current.has("reads") || !recorded.has("reads")) {
			return false;
		}
		JsonArray a = current.getAsJsonArray("reads");
		JsonArray b = recorded.getAsJsonArray("reads");
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			JsonObject x = a.get(i).getAsJsonObject();
			JsonObject y = b.get(i).getAsJsonObject();
			// A read that was missing at capture has no sha256 (identity removes it), so the
			// comparison falls back to the path text for that pair.
			if (x.has("sha256") && y.has("sha256")) {
				if (!x.get("sha256").equals(y.get("sha256")) || !x.get("size").equals(y.get("size"))) {
					return false;
				}
			} else if (!PipelineRunLog.text(x, "path").equals(PipelineRunLog.text(y, "path"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The recorded file with its current fingerprint, or as recorded (without checksum) when it
	 * is gone.
	 */
	private static JsonObject identity(JsonObject recorded, Consumer<String> progress) throws IOException {
		Path path = Path.of(recorded.get("path").getAsString());
		// With NOFOLLOW_LINKS, a symbolic link counts as missing even when it points to a regular
		// file; it is then kept as recorded, without a checksum.
		if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
			JsonObject missing = recorded.deepCopy();
			missing.remove("sha256");
			return missing;
		}
		progress.accept("Checking identity of " + path);
		try {
			return PipelineRunLog.tree(PipelineBamValidator.fingerprint(path)).getAsJsonObject();
		} catch (InterruptedException e) {
			// The interrupt flag is set again before the interruption is turned into an
			// InterruptedIOException, which satisfies the IOException-only signature.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Input identity check interrupted");
		}
	}

	private static JsonElement value(JsonObject configuration, String key) {
		return configuration.has(key) ? configuration.get(key) : JsonNull.INSTANCE;
	}

	private static JsonElement checksum(JsonObject references, String key) {
		// object returns an empty object for an absent key, so a reference missing from the
		// configuration yields JSON null here.
		JsonObject file = PipelineRunLog.object(references, key);
		return file.has("sha256") ? file.get("sha256") : JsonNull.INSTANCE;
	}

	private static JsonElement checksums(JsonObject references, String... keys) {
		JsonArray values = new JsonArray();
		for (String key : keys) {
			JsonElement value = checksum(references, key);
			// A single missing checksum makes the whole list null rather than a shorter list,
			// which keeps the signature from matching with fewer references.
			if (value.isJsonNull()) {
				return JsonNull.INSTANCE;
			}
			values.add(value);
		}
		return values;
	}

	/**
	 * A stage signature, or JSON null when the previous stage or a reference has none.
	 */
	private static JsonElement signature(String stage, JsonElement previous, JsonElement references,
			Map<String, JsonElement> settings) {
		// Null propagation: a null previous stage or a null references value gives a null
		// signature, which ends the chain for every later stage.
		if (previous == null || previous.isJsonNull() || references == null || references.isJsonNull()) {
			return JsonNull.INSTANCE;
		}
		JsonObject signature = new JsonObject();
		signature.addProperty("stage", stage);
		// The previous signature and references are deep-copied, so changing them later does not
		// alter this signature.
		signature.add("previous", previous.deepCopy());
		signature.add("references", references.deepCopy());
		settings.forEach((key, value) -> signature.add(key, value == null ? JsonNull.INSTANCE : value.deepCopy()));
		return signature;
	}
}
