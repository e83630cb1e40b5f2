package jp.elvera.plugins.b;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.plugins.common.PluginConfigWrapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 43: Get Sequence writes the sequences of a region list's entries from the chromosome files
 * of the chosen directory.
 */
class GetSequenceTest {

	@TempDir
	Path dir;

	@Test
	void writesEntriesReverseComplementedOnMinusAndBlocksJoined() throws Exception {
		Files.writeString(dir.resolve("chr1.fa"), ">chr1\nAACCGTTAGG\nCATCGA\n");
		PluginConfigWrapper config = new PluginConfigWrapper(dir.resolve("settings.prefs").toString());
		config.setProperty("getsequence.directory", dir.toString());
		GetSequence plugin = new GetSequence(new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)), config);
		RegionImpl region = new RegionImpl("r1", "regions");
		region.setEntries(new IBiologicalEntry[] {
				new BiologicalEntry("e1", "chr1", 1, 4, "plus", Float.NaN, Strand.PLUS, new Block[0]),
				new BiologicalEntry("e2", "chr1", 5, 8, "minus", Float.NaN, Strand.MINUS, new Block[0]),
				new BiologicalEntry("e3", "chr1", 9, 16, "spliced", Float.NaN, Strand.PLUS,
						new Block[] { new Block(0, 1), new Block(6, 7) }) });
		Path out = dir.resolve("out.fa");
		SwingUtilities.invokeAndWait(() -> {
			plugin.trackLabel.setTrack(region);
			plugin.blocksRadioButton.setSelected(true);
			plugin.run(out.toFile());
		});
		assertEquals(3, plugin.worker.get());
		assertEquals(">plus chr1:1-4(+)\naacc\n>minus chr1:5-8(-)\ntaac\n>spliced chr1:9-16(+)\nggga\n",
				Files.readString(out));
	}
}
