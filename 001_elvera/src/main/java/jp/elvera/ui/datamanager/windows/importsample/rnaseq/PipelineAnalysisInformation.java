/*
 * Turns a pipeline run configuration JSON into an ordered map of display labels to values. The
 * annotation file name is always included. The transcriptome index name, strand and gene
 * aggregation are added only when processing_method is kallisto, and the fragment mean and SD only
 * when that run is also single-end.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extracts analysis metadata from a pipeline run configuration.
 */
final class PipelineAnalysisInformation {

  static Map<String, String> from(JsonObject configuration) {
    // LinkedHashMap keeps insertion order, so the labels come out in the order they are put here.
    Map<String, String> info = new LinkedHashMap<>();
    boolean kallisto = configuration.get("processing_method").getAsString()
      .equals("kallisto");
    boolean single = !configuration.get("paired_end").getAsBoolean();
    info.put("Reference Annotation",
      Path.of(configuration.getAsJsonObject("annotation").get("path")
        .getAsString()).getFileName().toString());
    if (kallisto) {
      info.put("Reference Transcriptome Index",
        Path.of(configuration.getAsJsonObject("kallisto_index").get("path")
          .getAsString()).getFileName().toString());
      JsonObject parameters = configuration
        .getAsJsonObject("kallisto_parameters");
      info.put("Strand", parameters.get("strand").getAsString());
      info.put("Gene Aggregation",
        configuration.get("gene_aggregation").getAsString());
      // Fragment settings are read only when paired_end is false; in that case a missing
      // fragment_mean or fragment_sd makes get return null and the getAsString call throw.
      if (single) {
        info.put("Fragment Mean (bp)",
          parameters.get("fragment_mean").getAsString());
        info.put("Fragment SD (bp)",
          parameters.get("fragment_sd").getAsString());
      }
    }
    return info;
  }
}
