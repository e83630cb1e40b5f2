/*
 * Follows PipelineTaskWorkspace from staging outputs into a private area, through prepare and
 * publish to their final paths, to cleanupIncomplete. The order here is stage, prepare, write the
 * staged files, then publish. Publish fails while a staged file is missing, and it will not
 * replace a file already at a final path.
 */
package jp.elvera.framework.rnaseq.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipelineTaskWorkspaceTest {

	@Test
	void outputsArePublishedUnderTheirFinalNamesWithoutOverwritingAndWithdrawnOnlyWhileUnchanged(@TempDir Path trial)
			throws IOException {
		Path bam = Files.createDirectories(trial.resolve("alignment")).resolve("S1.bam");
		Path bai = trial.resolve("alignment/S1.bai");
		PipelineTaskWorkspace workspace = new PipelineTaskWorkspace(trial, "sample-1-bam");
		Path stagedBam = workspace.stage(bam);
		// The index is found beside its BAM, so both keep their names in the private area.
		assertEquals(stagedBam.resolveSibling("S1.bai"), workspace.stage(bai));
		workspace.prepare();
		Files.writeString(stagedBam, "bam");
		// With the index not yet written, publish fails and the final BAM is not created.
		assertThrows(IOException.class, workspace::publish);
		assertFalse(Files.exists(bam));
		Files.writeString(stagedBam.resolveSibling("S1.bai"), "bai");
		workspace.publish();
		// finalPaths maps staged paths back to their final ones, inside maps and lists alike.
		assertEquals(Map.of("destination", bam, "files", List.of(bai)),
				workspace.finalPaths(Map.of("destination", stagedBam, "files", List.of(stagedBam.resolveSibling("S1.bai")))));
		// Changing the published index's modification time makes cleanup withdraw nothing and
		// return false, and both files stay.
		Files.setLastModifiedTime(bai, FileTime.fromMillis(0));
		assertFalse(workspace.cleanupIncomplete());
		assertTrue(Files.exists(bam) && Files.exists(bai));

		PipelineTaskWorkspace again = new PipelineTaskWorkspace(trial, "sample-1-bam-retry");
		Path staged = again.stage(bam);
		again.prepare();
		Files.writeString(staged, "other");
		// A second workspace for the same BAM cannot overwrite the published file, which keeps its
		// content; its cleanup succeeds and removes its own folder under .work.
		assertThrows(IOException.class, again::publish);
		assertEquals("bam", Files.readString(bam));
		assertTrue(again.cleanupIncomplete());
		assertFalse(Files.exists(trial.resolve(".work/sample-1-bam-retry")));
	}
}
