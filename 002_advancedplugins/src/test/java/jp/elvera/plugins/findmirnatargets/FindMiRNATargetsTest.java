package jp.elvera.plugins.findmirnatargets;

import static jp.elvera.advancedplugins.TestData.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.advancedplugins.TestSeries;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.plugins.common.PluginConfigWrapper;
import jp.elvera.ui.datamanager.windows.ProgramDriver;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Find miRNA Targets correlates, over the sample groups, each gene's mean signal with the
 * score of its miRNA in the region list associated with the group, for the pairs of the target
 * database, and saves the measurements of the pairs beyond the thresholds.
 */
class FindMiRNATargetsTest {

	@TempDir
	Path dir;

	@Test
	void savesTheTargetsCorrelatedWithTheirMiRNA() throws Exception {
		writeSettings();
		float[][] scores = { { 1, 2, 3 }, { 5, 4, 1 } };
		for (int g = 0; g < 3; g++) {
			TestData.region("R" + (g + 1), true, entry("hsa-miR-1", 100, 120, scores[0][g], Strand.PLUS),
					entry("hsa-miR-2", 300, 320, scores[1][g], Strand.PLUS));
		}
		new TestSeries(new float[][] { { 1, 2, 3 }, { 3, 2, 1 }, { 2, 1, 2 } },
				Map.of("Gene Symbol", new String[] { "PTEN", "TP53", "MYC" }), 1, 1, 1);

		FindMiRNATargets plugin = TestData.plugin(FindMiRNATargets.class);
		IMeasurementList saved = runAndSave(plugin);
		assertEquals("miRNA Targets(<-0.9 or >0.9)", saved.getName());
		assertEquals(Set.of("M1", "M2"), TestData.ids(saved));
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void skipsTheMiRNAMissingFromARegionList() throws Exception {
		PluginConfigWrapper config = writeSettings();
		config.setProperty("findMiRNATargets.correlationsMethod", "Spearman Correlation");
		try {
			// hsa-miR-2 has no entry in R3
			TestData.region("R1", true, entry("hsa-miR-1", 100, 120, 1, Strand.PLUS), entry("hsa-miR-2", 300, 320, 5, Strand.PLUS));
			TestData.region("R2", true, entry("hsa-miR-1", 100, 120, 2, Strand.PLUS), entry("hsa-miR-2", 300, 320, 4, Strand.PLUS));
			TestData.region("R3", true, entry("hsa-miR-1", 100, 120, 3, Strand.PLUS));
			new TestSeries(new float[][] { { 1, 2, 3 }, { 3, 2, 1 }, { 2, 1, 3 } },
					Map.of("Gene Symbol", new String[] { "PTEN", "TP53", "MYC" }), 1, 1, 1);

			FindMiRNATargets plugin = TestData.plugin(FindMiRNATargets.class);
			IMeasurementList saved = runAndSave(plugin);
			assertEquals(Set.of("M1", "M2"), TestData.ids(saved));
			SwingUtilities.invokeAndWait(plugin::dispose);
		} finally {
			config.setProperty("findMiRNATargets.correlationsMethod", "Pearson Correlation");
		}
	}

	@Test
	void calculatesTheCorrelationsOffTheEventThread() throws Exception {
		writeSettings();
		boolean[] readOnEventThread = { false };
		float[][] scores = { { 1, 2, 3 }, { 5, 4, 1 } };
		for (int g = 0; g < 3; g++) {
			BiologicalEntry[] entries = new BiologicalEntry[2];
			for (int m = 0; m < 2; m++) {
				entries[m] = new BiologicalEntry("hsa-miR-" + (m + 1), "chr1", 100, 120, "hsa-miR-" + (m + 1), scores[m][g],
						Strand.PLUS, new Block[0]) {
					@Override
					public float getScore() {
						readOnEventThread[0] |= SwingUtilities.isEventDispatchThread();
						return super.getScore();
					}
				};
			}
			TestData.region("R" + (g + 1), true, entries);
		}
		new TestSeries(new float[][] { { 1, 2, 3 }, { 3, 2, 1 }, { 2, 1, 2 } },
				Map.of("Gene Symbol", new String[] { "PTEN", "TP53", "MYC" }), 1, 1, 1);

		FindMiRNATargets plugin = TestData.plugin(FindMiRNATargets.class);
		assertEquals(Set.of("M1", "M2"), TestData.ids(runAndSave(plugin)));
		// the miRNA scores are read by the calculation, which must leave the window responsive
		assertFalse(readOnEventThread[0]);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void closingTheWindowDuringTheCalculationLeavesNoMouseBlock() throws Exception {
		writeSettings();
		CountDownLatch closed = new CountDownLatch(1);
		boolean[] running = { false };
		for (int g = 0; g < 3; g++) {
			TestData.region("R" + (g + 1), true, new BiologicalEntry("hsa-miR-1", "chr1", 100, 120, "hsa-miR-1", g,
					Strand.PLUS, new Block[0]) {
				@Override
				public float getScore() {
					try {
						// the calculation waits until the window is closed
						closed.await(running[0] ? 10 : 0, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					return super.getScore();
				}
			});
		}
		new TestSeries(new float[][] { { 1, 2, 3 }, { 3, 2, 1 }, { 2, 1, 2 } },
				Map.of("Gene Symbol", new String[] { "PTEN", "TP53", "MYC" }), 1, 1, 1);

		FindMiRNATargets plugin = TestData.plugin(FindMiRNATargets.class);
		openAndArrange(plugin);
		SwingUtilities.invokeAndWait(() -> {
			running[0] = true;
			ProgramDriver.button(plugin.window, "Run").doClick();
			plugin.window.dispatchEvent(new WindowEvent(plugin.window, WindowEvent.WINDOW_CLOSING));
		});
		closed.countDown();
		TestData.awaitMouseUnblocked();
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	/** Writes the miRecords file and the settings of the window's last use; returns the settings. */
	private PluginConfigWrapper writeSettings() throws Exception {
		Path miRecords = Files.writeString(dir.resolve("mirecords.txt"), "miRNA_mature_ID\tTarget gene_name\n"
				+ "hsa-miR-1\tPTEN\nhsa-miR-1\tTP53\nhsa-miR-2\tMYC\n");
		PluginConfigWrapper config = TestData.settings();
		config.setProperty("miRecords.selected", true);
		config.setProperty("miRecords.filePath", miRecords.toString());
		config.setProperty("findMiRNATargets.lowerThreshold", "-0.9");
		config.setProperty("findMiRNATargets.upperThresholds", "0.9");
		// the sample groups associated with region lists (of miRNA scores) when the window was last used
		config.setProperty("findMiRNATargets.selectedSampleGroups", "G1,G2,G3");
		config.setProperty("findMiRNATargets.selectedRegions", "R1,R2,R3");
		return config;
	}

	/** Opens the window, saves the pairs, runs and returns the list that Save List saves. */
	private static IMeasurementList runAndSave(FindMiRNATargets plugin) throws Exception {
		openAndArrange(plugin);
		SwingUtilities.invokeAndWait(() -> ProgramDriver.button(plugin.window, "Run").doClick());
		TestData.await(() -> ProgramDriver.button(plugin.window, "Save List").isEnabled());
		return TestData.savedList(() -> ProgramDriver.button(plugin.window, "Save List").doClick());
	}

	/** Opens the window and saves the pairs of the selected database, which enables Run. */
	private static void openAndArrange(FindMiRNATargets plugin) throws Exception {
		SwingUtilities.invokeAndWait(() -> plugin.execute(null));
		TestData.await(() -> plugin.window != null && plugin.window.isShowing());
		// Arrange Pairs... > Save Pairs takes the pairs of the selected database
		SwingUtilities.invokeLater(() -> ProgramDriver.button(plugin.window, "Arrange Pairs...").doClick());
		Window arrange = TestData.window("jp.elvera.plugins.correlation.findmirnatargets.window.ArrangPairsWindow");
		SwingUtilities.invokeAndWait(() -> ProgramDriver.button(arrange, "Save Pairs").doClick());
		TestData.await(() -> !arrange.isShowing() && ProgramDriver.button(plugin.window, "Run").isEnabled());
	}
}
