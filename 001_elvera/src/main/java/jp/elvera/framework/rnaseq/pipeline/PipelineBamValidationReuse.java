package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reuses a saved full BAM/BAI validation when both files still have the checksums it recorded,
 * instead of reading the BAM again.
 */
public final class PipelineBamValidationReuse {
	private PipelineBamValidationReuse() {
	}

	/**
	 * The saved validation, marked as reused, when the current fingerprints (already computed) of
	 * the BAM and BAI match the files it recorded; null otherwise.
	 */
	public static Map<String, Object> fromChecked(Path bam, Path bai, JsonObject saved,
			List<Map<String, Object>> current) {
		if (saved == null || !saved.has("files") || !saved.has("bam_records") || current.size() != 2
				|| current.stream().anyMatch(m -> m == null)) {
			return null;
		}
		var files = saved.getAsJsonArray("files");
		if (files.size() != 2) {
			return null;
		}
		Path[] paths = {bam.toAbsolutePath().normalize(), bai.toAbsolutePath().normalize()};
		for (int i = 0; i < 2; i++) {
			JsonObject recorded = files.get(i).getAsJsonObject();
			Map<String, Object> actual = current.get(i);
			if (!paths[i].toString().equals(String.valueOf(actual.get("path")))
					|| !recorded.get("sha256").getAsString().equals(actual.get("sha256"))
					|| recorded.get("size").getAsLong() != ((Number) actual.get("size")).longValue()) {
				return null;
			}
		}
		Map<String, Object> validation = new LinkedHashMap<>();
		validation.put("method", "sha256_pair_match_saved_full_bam_validation_v1");
		validation.put("files", List.copyOf(current));
		validation.put("bam_records", saved.get("bam_records").getAsLong());
		validation.put("reused_from", new Gson().fromJson(saved, Map.class));
		return validation;
	}

	/**
	 * Fingerprints the BAM and BAI; reuses the saved validation when they match it, and reads the
	 * BAM in full otherwise.
	 */
	public static Map<String, Object> validate(Path bam, Path bai, JsonObject saved) throws IOException {
		try {
			List<Map<String, Object>> current = List.of(PipelineBamValidator.fingerprint(bam),
					PipelineBamValidator.fingerprint(bai));
			Map<String, Object> reused = fromChecked(bam, bai, saved, current);
			if (reused != null) {
				return new LinkedHashMap<>(reused);
			}
			Map<String, Object> fresh = PipelineBamValidator.validateExisting(bam, bai);
			JsonElement records = saved == null ? null : saved.get("bam_records");
			if (records != null && records.getAsLong() != ((Number) fresh.get("bam_records")).longValue()) {
				throw new IOException("BAM record count differs from the saved validation: " + bam);
			}
			return fresh;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new java.io.InterruptedIOException("BAM validation interrupted");
		}
	}
}
