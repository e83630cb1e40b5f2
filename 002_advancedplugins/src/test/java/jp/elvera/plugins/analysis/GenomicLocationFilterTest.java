/*
 * Checks the overlapping, upstream and downstream filters of Genomic Location Filter, each with
 * one reference entry, reading the kept/total count the plugin shows.
 */
package jp.elvera.plugins.analysis;

import static jp.elvera.advancedplugins.TestData.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IRegion;

import org.junit.jupiter.api.Test;

/**
 * Genomic Location Filter keeps the query entries that the reference entries contain and
 * offers them for saving as a region.
 */
class GenomicLocationFilterTest {

	@Test
	void extractsTheQueryEntriesOverlappingTheReference() throws Exception {
		GenomicLocationFilter plugin = TestData.plugin(GenomicLocationFilter.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			plugin.filterKindBox.setSelectedItem(FilterKind.OVERLAPPING);
			// Reference A covers 100-200; q1 and q3 lie inside it and q2 does not, and q3 is kept
			// though it is on the minus strand.
			plugin.referenceTrack.setTrack(TestData.region("genes", false, entry("A", 100, 200, Float.NaN, Strand.PLUS)));
			plugin.queryTrack.setTrack(TestData.region("peaks", true, entry("q1", 150, 160, 2, Strand.PLUS),
					entry("q2", 900, 950, 4, Strand.PLUS), entry("q3", 120, 130, 1, Strand.MINUS)));
			((JButton) TestData.field(plugin, "runButton")).doClick();
		});
		JLabel count = (JLabel) TestData.field(plugin, "resultCountLabel");
		// The label shows kept over total entries; waiting for "2/3" also waits out the background
		// run.
		TestData.await(() -> count.getText().equals("2/3"));
		IRegion region = TestData.savedRegion(((JButton) TestData.field(plugin, "extractButton"))::doClick);
		List<String> names = Arrays.stream(region.getEntries()).map(IBiologicalEntry::getName).sorted()
				.collect(Collectors.toList());
		assertEquals(List.of("q1", "q3"), names);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void upstreamOfTheLastMinusStrandEntryWithinTheDistance() throws Exception {
		GenomicLocationFilter plugin = TestData.plugin(GenomicLocationFilter.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			plugin.filterKindBox.setSelectedItem(FilterKind.UPSTREAM);
			plugin.referenceTrack.setTrack(TestData.region("genes2", false, entry("A", 100, 200, Float.NaN, Strand.MINUS)));
			// Upstream of a minus-strand entry lies past its end: q1 at 300-400 falls in that
			// window and q2 at 5000 lies far beyond it.
			plugin.queryTrack.setTrack(TestData.region("peaks2", true, entry("q1", 300, 400, 2, Strand.PLUS),
					entry("q2", 5000, 5100, 4, Strand.PLUS)));
			((JButton) TestData.field(plugin, "runButton")).doClick();
		});
		JLabel count = (JLabel) TestData.field(plugin, "resultCountLabel");
		// Waits for the label to leave its running text before the count is read.
		TestData.await(() -> !count.getText().equals(GenomicLocationFilter.LABLE_STRING_WHILE_RUNNING));
		// The default distance of 1000 takes 200..1200 past the minus-strand entry's end: q1 only.
		assertEquals("1/2", count.getText());
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void downstreamOfAPlusStrandEntryByBlocks() throws Exception {
		GenomicLocationFilter plugin = TestData.plugin(GenomicLocationFilter.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			plugin.filterKindBox.setSelectedItem(FilterKind.DOWNSTREAM);
			((JRadioButton[]) TestData.field(plugin, "searchModeButtons"))[1].doClick();
			// The one block, offsets 0 to 200 from the start, spans 1000..1200 of the entry.
			plugin.referenceTrack.setTrack(TestData.region("genes3", false, new BiologicalEntry("A", "chr1", 1000, 1200, "A",
					Float.NaN, Strand.PLUS, new Block[] { new Block(0, 200) })));
			// q1 and q2 lie within 1000 bases after the block's end; q3 lies before the entry,
			// which on the plus strand is not downstream.
			plugin.queryTrack.setTrack(TestData.region("peaks3", true, entry("q1", 1500, 1600, 2, Strand.PLUS),
					entry("q2", 1700, 1800, 4, Strand.PLUS), entry("q3", 400, 500, 1, Strand.PLUS)));
			((JButton) TestData.field(plugin, "runButton")).doClick();
		});
		JLabel count = (JLabel) TestData.field(plugin, "resultCountLabel");
		TestData.await(() -> !count.getText().equals(GenomicLocationFilter.LABLE_STRING_WHILE_RUNNING));
		// The block ends at 1200, so the default distance of 1000 takes 1200..2200 downstream: q1 and q2.
		assertEquals("2/3", count.getText());
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
