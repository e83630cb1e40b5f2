/*
 * Collects trial directories of an input directory: top-level entries with the pipeline prefix
 * that are real directories and not registered as retired, in sorted order, followed by the
 * prefixed subdirectories of each one's history folder. The retired registry comes from
 * PipelineArtifactLocations; if reading it fails, no directory counts as retired. directory
 * rejects symbolic links, special files and unreadable paths, without following links.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import jp.elvera.framework.rnaseq.pipeline.PipelineArtifactLocations;

/** Lists non-retired trial directories, followed by the archived trials in their history folders. */
final class PipelineTrialHistory {
    /**
     * Archived trials are gathered separately and appended after every top-level trial, each
     * history folder sorted on its own.
     */
    static List<Path> directories(Path input) throws IOException {
        List<Path> result = new ArrayList<>();
        List<Path> archived = new ArrayList<>();
        Map<Path, Path> retired;
        try {
            // Retired entries are matched by key against the exact paths Files.list yields under
            // input.
            retired = new PipelineArtifactLocations(input).retiredDirectories();
        } catch (IOException | RuntimeException invalidRegistry) {
            // Incomplete or malformed owner metadata must not hide recoverable run directories.
            retired = Map.of();
        }
        try (Stream<Path> paths = Files.list(input)) {
            // Sorting by Path ordering puts the timestamped trial names in creation order.
            for (Path trial : paths.sorted().toList()) {
                if (trial.getFileName().toString().startsWith("rna-seq-pipeline.")
                        && directory(trial)
                        && !retired.containsKey(trial)) {
                    result.add(trial);
                    Path history = trial.resolve("history");
                    if (directory(history)) {
                        try (Stream<Path> children = Files.list(history)) {
                            // History entries are not checked against the retired registry.
                            archived.addAll(children
                                    .filter(path -> path.getFileName().toString()
                                            .startsWith("rna-seq-pipeline.") && directory(path))
                                    .sorted()
                                    .toList());
                        }
                    }
                }
            }
        }
        result.addAll(archived);
        return result;
    }

    static boolean directory(Path path) {
        try {
            // NOFOLLOW_LINKS makes a link to a directory report as a symbolic link, so it is
            // excluded; any IOException, including a missing path, yields false.
            BasicFileAttributes attrs = Files.readAttributes(
                    path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            return attrs.isDirectory() && !attrs.isSymbolicLink() && !attrs.isOther();
        } catch (IOException error) {
            return false;
        }
    }
}
