package jp.elvera.basicplugins.anova;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.basicplugins.TestSeries;
import jp.elvera.basicplugins.clustering.MatrixReader;
import jp.elvera.basicplugins.clustering.SampleDataLoader;
import jp.elvera.basicplugins.clustering.SampleDataSet;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.SubioTreeNode;

class TreeClusteringPluginTest {

	/** Group means rise for M1 and M2 (1:2) and fall for M3 and M4 (1:2). */
	private static final float[][] SIGNALS = {
			{ 1, 2, 3 },
			{ 2, 4, 6 },
			{ 3, 2, 1 },
			{ 6, 4, 2 } };

	private static Set<String> leaves(SubioTreeNode node) {
		Set<String> names = new HashSet<>();
		for (Enumeration<?> e = node.depthFirstEnumeration(); e.hasMoreElements();) {
			SubioTreeNode n = (SubioTreeNode) e.nextElement();
			if (n.isLeaf()) {
				names.add(n.getName());
			}
		}
		return names;
	}

	@Test
	void clustersTheMeasurementsAndSavesTheTree() throws Exception {
		new TestSeries(SIGNALS, 1, 1, 1);
		TreeClusteringPlugin plugin = TestSeries.plugin(TreeClusteringPlugin.class);
		SwingUtilities.invokeAndWait(() -> plugin.execute(null));
		// Run with the uncentered correlation; the worker opens the save window when done.
		ClusteredTree tree = (ClusteredTree) TestSeries.saved(plugin.runButton::doClick,
				"jp.elvera.framework.ui.SaveTreeWindow", w -> TestSeries.field(w, "clusteredTree"));
		SubioTreeNode root = tree.getMeasurementTreeNode();
		// the two pairs correlate fully; across them (1,2,3)·(3,2,1) / 14 = 10/14 for every pair
		assertEquals(10f / 14, root.getCorrelation(), 1e-5);
		Set<Set<String>> pairs = Set.of(leaves((SubioTreeNode) root.getChildAt(0)), leaves((SubioTreeNode) root.getChildAt(1)));
		assertEquals(Set.of(Set.of("M1", "M2"), Set.of("M3", "M4")), pairs);
		assertEquals(1f, ((SubioTreeNode) root.getChildAt(0)).getCorrelation(), 1e-5);
		assertEquals(Set.of("G1", "G2", "G3"), leaves(tree.getSampleTreeNode()));
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void sampleDataLoaderReportsAMissingFile(@TempDir Path dir) {
		assertThrows(FileNotFoundException.class, () -> new SampleDataLoader(dir.resolve("none.txt").toString()));
	}

	@Test
	void matrixReaderReadsAShortRowAsMissingValues(@TempDir Path dir) throws Exception {
		// g2 ends in an empty cell, and the file ends in a blank line
		Path file = Files.writeString(dir.resolve("m.txt"), "id\tA\tB\ng1\t1\t2\ng2\t3\t\n\n");
		MatrixReader reader = new MatrixReader();
		reader.load(file.toString());
		assertArrayEquals(new String[] { "g1", "g2" }, reader.getRowNames());
		assertArrayEquals(new float[][] { { 1, 2 }, { 3, Float.NaN } }, reader.getValues());
	}

	@Test
	void sampleDataLoaderReadsAShortRowAsMissingValues(@TempDir Path dir) throws Exception {
		// two header lines and an ignored line; p2 ends in an empty cell, and the file ends in a blank line
		Path file = Files.writeString(dir.resolve("s.txt"), "c\tc\tc\tc\tL1\tL2\nn\tn\tn\tn\tS1\tS2\nskip\n"
				+ "p1\tg1\tx\tx\t1\t2\np2\tg2\tx\tx\t3\t\n\n");
		SampleDataSet data = new SampleDataLoader(file.toString()).getSampleData();
		assertArrayEquals(new String[] { "p1", "p2" }, data.getMeasurementIds());
		assertArrayEquals(new float[][] { { 1, 2 }, { 3, Float.NaN } }, data.getData());
	}
}
