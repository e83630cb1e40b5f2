/*
 * Checks Get Sequence on plus, minus and blocked entries of a 16-base chr1.
 */
package jp.elvera.plugins.b;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.IChrom.Strand;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Get Sequence writes the sequences of a region list's entries from the chromosome files
 * of the chosen directory.
 */
class GetSequenceTest {

	@TempDir
	Path dir;

	@Test
	void writesEntriesReverseComplementedOnMinusAndBlocksJoined() throws Exception {
		// The two lines join into AACCGTTAGGCATCGA, numbered from 1.
		Files.writeString(dir.resolve("chr1.fa"), ">chr1\nAACCGTTAGG\nCATCGA\n");
		TestData.settings().setProperty("getsequence.directory", dir.toString());
		GetSequence plugin = TestData.plugin(GetSequence.class);
		Path out = dir.resolve("out.fa");
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			// e1 takes 1-4, AACC; e2 takes 5-8, GTTA, reverse complemented to TAAC; e3's blocks at
			// offsets 0-1 and 6-7 take 9-10 and 15-16, GG and GA; the output is lower case.
			plugin.trackLabel.setTrack(TestData.region("r1", false,
					new BiologicalEntry("e1", "chr1", 1, 4, "plus", Float.NaN, Strand.PLUS, new Block[0]),
					new BiologicalEntry("e2", "chr1", 5, 8, "minus", Float.NaN, Strand.MINUS, new Block[0]),
					new BiologicalEntry("e3", "chr1", 9, 16, "spliced", Float.NaN, Strand.PLUS,
							new Block[] { new Block(0, 1), new Block(6, 7) })));
			plugin.blocksRadioButton.setSelected(true);
			// run is given the output file directly.
			plugin.run(out.toFile());
		});
		// worker.get waits for the background writer and gives the count of entries written.
		assertEquals(3, plugin.worker.get());
		assertEquals(">plus chr1:1-4(+)\naacc\n>minus chr1:5-8(-)\ntaac\n>spliced chr1:9-16(+)\nggga\n",
				Files.readString(out));
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
