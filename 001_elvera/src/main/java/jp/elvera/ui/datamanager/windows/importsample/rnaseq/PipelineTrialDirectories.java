/*
 * Builds, without creating it, a new trial directory path under the input directory, named from a
 * fixed prefix, a millisecond local timestamp and a random UUID.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/** Names unique, timestamped trial directories under an input directory. */
final class PipelineTrialDirectories {
    private PipelineTrialDirectories() {
    }

    static Path next(Path inputDirectory) {
        // The timestamp keeps names in time order when sorted; the UUID separates calls within the
        // same millisecond.
        return inputDirectory.resolve("rna-seq-pipeline."
                + DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS").format(LocalDateTime.now())
                + "-" + UUID.randomUUID());
    }
}
