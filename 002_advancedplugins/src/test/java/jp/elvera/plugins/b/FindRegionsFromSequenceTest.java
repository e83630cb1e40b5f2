/*
 * Checks that Find Regions from Sequence searches both strands, opens from main without a table
 * manager, and keeps run disabled while the query is empty.
 */
package jp.elvera.plugins.b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.framework.model.DefaultBiologicalTableManager;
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
		// GGTT appears forward at 9-12 and its reverse complement AACC at 1-4, hence two hits.
		Files.writeString(dir.resolve("chr1.fa"), ">chr1\nAACCGTTAGGTTATCG\n");
		// The settings are written before the plugin is created.
		PluginConfigWrapper config = TestData.settings();
		config.setProperty("findregionfromsequence.directory", dir.toString());
		config.setProperty("findregionfromsequence.query", "GGTT");
		FindRegionsFromSequence plugin = TestData.plugin(FindRegionsFromSequence.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			((JButton) TestData.field(plugin, "runButton")).doClick();
		});
		JLabel result = (JLabel) TestData.field(plugin, "resultLabel");
		// Waits for the background search to report its count.
		TestData.await(() -> result.getText().endsWith("found"));
		assertEquals("2 found", result.getText());
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void opensStandaloneThroughMain() throws Exception {
		// run alone, there is no program and so no table manager
		TestData.setPlatformField("biologicalTableManager", null);
		try {
			FindRegionsFromSequence.main(new String[0]);
			// The test waits until a frame with the plugin's title is showing, then disposes every
			// such frame.
			TestData.await(() -> Arrays.stream(Frame.getFrames())
					.anyMatch(f -> f.isShowing() && FindRegionsFromSequence.PLUGIN_NAME.equals(f.getTitle())));
			SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames())
					.filter(f -> FindRegionsFromSequence.PLUGIN_NAME.equals(f.getTitle())).forEach(Frame::dispose));
		} finally {
			// Later tests need a table manager, so a fresh one is put back even when this test
			// fails.
			TestData.setPlatformField("biologicalTableManager", new DefaultBiologicalTableManager());
		}
	}

	@Test
	void keepsRunDisabledWithoutAQueryWhenTheFilterChanges() throws Exception {
		TestData.settings().setProperty("findregionfromsequence.query", "");
		FindRegionsFromSequence plugin = TestData.plugin(FindRegionsFromSequence.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			((JComboBox<?>) TestData.field(plugin, "filterKindComboBox")).setSelectedIndex(1);
		});
		// Changing the filter must not enable run while the query is empty.
		assertFalse(((JButton) TestData.field(plugin, "runButton")).isEnabled());
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
