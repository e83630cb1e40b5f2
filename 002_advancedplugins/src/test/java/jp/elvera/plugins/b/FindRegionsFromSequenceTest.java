package jp.elvera.plugins.b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.plugins.common.PluginConfigWrapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Find Regions from Sequence searches the whole genome on both strands.
 */
class FindRegionsFromSequenceTest {

	@TempDir
	Path dir;

	@Test
	void findsTheQueryOnBothStrandsOfTheGenome() throws Exception {
		Files.writeString(dir.resolve("chr1.fa"), ">chr1\nAACCGTTAGGTTATCG\n");
		PluginConfigWrapper config = TestData.settings();
		config.setProperty("findregionfromsequence.directory", dir.toString());
		config.setProperty("findregionfromsequence.query", "GGTT");
		FindRegionsFromSequence plugin = TestData.plugin(FindRegionsFromSequence.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			((JButton) TestData.field(plugin, "runButton")).doClick();
		});
		JLabel result = (JLabel) TestData.field(plugin, "resultLabel");
		TestData.await(() -> result.getText().endsWith("found"));
		assertEquals("2 found", result.getText());
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void keepsRunDisabledWithoutAQueryWhenTheFilterChanges() throws Exception {
		TestData.settings().setProperty("findregionfromsequence.query", "");
		FindRegionsFromSequence plugin = TestData.plugin(FindRegionsFromSequence.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			((JComboBox<?>) TestData.field(plugin, "filterKindComboBox")).setSelectedIndex(1);
		});
		assertFalse(((JButton) TestData.field(plugin, "runButton")).isEnabled());
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
