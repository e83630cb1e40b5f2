/*
 * Writes a substitute support report when the original is unavailable, built only from a saved
 * checkpoint record. The record is deep-copied at construction, so the caller's later changes to
 * it don't affect the output. The kind picks the format: a fastp JSON summary, a fastp HTML page,
 * a Kallisto run summary, or, for any other kind, a plain-text HISAT2 summary. Each carries a
 * recovery notice. The file is written once as new UTF-8 and the task returns its path, stage,
 * output index and kind.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.Map;

import jp.elvera.framework.rnaseq.task.SampleTask;

/** Writes a replacement for an unavailable support report, rebuilt from the
 * saved checkpoint record and marked as recovered. */
final class PipelineRecoverSupportTask extends SampleTask {

    private final Path destination;

    private final String stage;

    private final int outputIndex;

    private final String kind;

    private final JsonObject record;

    PipelineRecoverSupportTask(String sample, Path destination,
            String stage, int outputIndex, String kind, JsonObject record) {
        super(sample);
        this.destination = destination;
        this.stage = stage;
        this.outputIndex = outputIndex;
        this.kind = kind;
        this.record = record.deepCopy();
    }

    @Override
    public Map<String, Object> call() throws Exception {
        // Cancellation is checked only once, before any work, because the rest is a single small
        // write.
        if (cancellationRequested()) {
            throw new InterruptedException("Report recovery cancelled");
        }
        JsonObject result = record.getAsJsonObject("result");
        String contents;
        if (kind.equals("fastp_json")) {
            JsonObject report = new JsonObject();
            // Copies only the validated summary from the record, not the original detailed report.
            report.add("summary", record.getAsJsonObject("validation")
                    .get("fastp_summary").deepCopy());
            report.addProperty("subio_recovery", "Restored summary from "
                    + "validated checkpoint; original detailed report is "
                    + "unavailable");
            contents = new GsonBuilder().setPrettyPrinting().create()
                    .toJson(report);
        } else if (kind.equals("fastp_html")) {
            // escape replaces "&" first, so the entities it adds stay intact: "a<b" becomes
            // "a&lt;b", not "a&amp;lt;b".
            contents = "<!doctype html><html><head><meta charset=\"UTF-8\">"
                    + "<title>Recovered fastp summary</title></head><body>"
                    + "<h1>Recovered fastp summary</h1>"
                    + "<p>The original HTML report is unavailable. These "
                    + "values were restored from the saved execution "
                    + "record.</p><pre>" + escape(result.toString())
                    + "</pre></body></html>";
        } else if (kind.equals("kallisto_summary")) {
            // Starts from the saved runInfo object when one is present.
            JsonObject report = result.has("runInfo")
                    && result.get("runInfo").isJsonObject()
                    ? result.getAsJsonObject("runInfo").deepCopy()
                    : new JsonObject();
            // alignmentRate is stored as a fraction and scaled to a percentage, so 0.8734 becomes
            // 87.34.
            report.addProperty("p_pseudoaligned",
                    result.get("alignmentRate").getAsDouble() * 100D);
            report.addProperty("kallisto_version",
                    result.get("kallistoVersion").getAsString());
            report.addProperty("subio_recovery", "Restored from saved "
                    + "execution metadata; original run_info.json is "
                    + "unavailable");
            contents = new GsonBuilder().setPrettyPrinting().create()
                    .toJson(report);
        } else {
            // Locale.ROOT keeps a '.' decimal separator, and %% prints a literal percent sign. A
            // rate of 0.8734 gives "87.340000% overall alignment rate" followed by the platform
            // line separator.
            double rate = result.get("alignmentRate").getAsDouble() * 100D;
            contents = "Recovered HISAT2 summary from saved execution "
                    + "metadata.\nThe original detailed report is "
                    + "unavailable.\n"
                    + String.format(Locale.ROOT,
                            "%.6f%% overall alignment rate%n", rate);
        }
        // CREATE_NEW makes the write fail if a report already exists at the destination.
        Files.writeString(destination, contents, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE_NEW);
        return Map.of("destination", destination,
                "support_stage", stage, "support_output_index", outputIndex,
                "recovery_kind", kind);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    @Override
    public void cleanup() {
        // Nothing to release.
    }
}
