package jp.elvera.ui.trashcan;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.RegionDao;
import jp.elvera.dao.TreeDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.DefaultProfileCoefficient;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SubioTreeNode;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.Organism;
import jp.elvera.model.SampleGroupImpl;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.RegionPanel;
import jp.elvera.ui.analysis.AnalysisTestData;
import jp.elvera.ui.datamanager.PlatformPanelFacade;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.datamanager.windows.ProgramDriver;
import jp.elvera.ui.series.LoadedSeriesTable;
import jp.elvera.ui.series.SeriesPanel;

/**
 * A removed platform is recovered from the Trash Can window, and a region list
 * removed in the region panel is deleted from it for good; a measurement list, a profile and a tree
 * removed in the series panel stay out of the series' tree after a reload, and are recovered from it
 * into the series' tree; a data set comes back with its sample groups and its trees.
 */
class TrashCanTest {

	@TempDir
	Path dir;

	@Test
	void removedPlatformAndSeriesItemsAreRecoveredAndRemovedRegionListDeleted() throws Exception {
		ProgramDriver.startProgram();
		Organism organism = onEdt(() -> DataManagerTestData.selectOrganism("dm-trash"));
		String name = "dm-trash " + System.nanoTime();
		String platformID = DataManagerTestData.createPlatform(name, DataManagerTestData.write(dir, "pl.txt", "ID", "P1"), 1, organism.getID());
		PlatformPanelFacade platforms = new PlatformPanelFacade();
		platforms.removePlatform(platformID);
		assertTrue(Arrays.stream(platforms.setTableData(organism.getID())).noneMatch(r -> name.equals(r[0])));

		TrashCanWindow trashCan = onEdt(TrashCanWindow::new);
		TrashCanTab platformTab = find(trashCan, TrashCanPlatformTab.class, t -> true);
		onEdt(() -> select(platformTab, name));
		onEdt(() -> {
			button(platformTab, "Recover").doClick();
			return null;
		});
		waitFor(() -> Arrays.stream(platforms.setTableData(organism.getID())).anyMatch(r -> name.equals(r[0])));

		// A region list saved in the region tree, as Save Region does, then removed in the region panel.
		RegionPanel regionPanel = (RegionPanel) SubioPlatform.getInstance().getComponentMap().get("regionPanel");
		RegionImpl region = new RegionImpl();
		region.setName(name);
		region.setEntries(new IBiologicalEntry[] { new BiologicalEntry("chr1", 10, 20) });
		onEdt(() -> {
			regionPanel.getModel().add(region, RegionItemTreeNode.REGION_ROOT_NAME);
			return ProgramDriver.selectRegion(regionPanel, name);
		});
		Thread answer = ProgramDriver.answerNextDialog(null);
		AbstractButton remove = tip(regionPanel, "Remove");
		SwingUtilities.invokeLater(remove::doClick);
		answer.join();
		waitFor(() -> regionPanel.getModel().getRegionTreeNode().getChildCount() == 0
				|| Collections.list(regionPanel.getModel().getRegionTreeNode().children()).stream().noneMatch(n -> name.equals(((RegionItemTreeNode) n).getName())));

		TrashCanWindow second = onEdt(TrashCanWindow::new);
		TrashCanTab regionTab = find(second, TrashCanRegionTab.class, t -> true);
		onEdt(() -> select(regionTab, name));
		answer = ProgramDriver.answerNextDialog(null);
		SwingUtilities.invokeLater(() -> button(regionTab, "Delete").doClick());
		answer.join();
		waitFor(() -> regions(organism).stream().noneMatch(r -> r.getRegionID().equals(region.getID())));

		ISeries series = AnalysisTestData.series(dir, "dm-trash-items " + System.nanoTime(), "No Normalization*", new float[][] { { 1, 2 }, { 2, 3 } });
		SeriesItemTreeNode dataset = (SeriesItemTreeNode) series.getDatasetTreeNode().getChildAt(0);
		// A measurement list, a profile and a tree stored in the series' tree, as their Save windows do, and a
		// data set of two sample groups with two trees, as Setup DataSet's Create and Save A Tree do.
		String ds = onEdt(() -> {
			DefaultMeasurementList list = new DefaultMeasurementList(null, "list");
			list.addAll(series.getMeasurementList(SeriesItemTreeNode.ALL_MEASUREMENTS_NAME));
			series.add(list, SeriesItemTreeNode.MEASUREMENT_LIST_ROOT_NAME);
			DefaultProfile profile = new DefaultProfile(null, "profile");
			profile.put("P1", new DefaultProfileCoefficient(1));
			series.add(profile, SeriesItemTreeNode.PROFILE_ROOT_NAME);
			series.add(new ClusteredTree(null, "tree", false, joined("P1", "P2"), joined("S1"), dataset.getID(),
					SeriesItemTreeNode.ALL_MEASUREMENTS_NAME),
					SeriesItemTreeNode.TREE_ROOT_NAME + "//" + dataset.getName());
			DatasetImpl made = new DatasetImpl(null, "ds");
			made.getParameterList().addAll(((DatasetImpl) series.getDataset(dataset.getID())).getParameterList());
			for (ISample sample : series.getSamples()) {
				SampleGroupImpl group = new SampleGroupImpl();
				group.setSampleIDList(new ArrayList<>(List.of(sample.getID())));
				made.getSampleGroupList().add(group);
			}
			series.add(made, SeriesItemTreeNode.DATASET_ROOT_NAME);
			for (String tree : new String[] { "ds-tree1", "ds-tree2" }) {
				series.add(new ClusteredTree(null, tree, false, joined("P1", "P2"), joined("S1", "S2"), made.getID(),
						SeriesItemTreeNode.ALL_MEASUREMENTS_NAME), SeriesItemTreeNode.TREE_ROOT_NAME + "//ds");
			}
			return made.getID();
		});
		SeriesPanel panel = panel(series);
		onEdt(() -> selectNode(panel, series.getDatasetTreeNode(), dataset.getName()));
		String[] names = { "profile", "tree", "ds", "list" };
		for (int k = 0; k < names.length; k++) {
			int i = k;
			JTree tree = onEdt(() -> selectNode(panel, root(series, i, dataset.getID()), names[i]));
			answer = ProgramDriver.answerNextDialog(null);
			KeyEvent delete = new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
			SwingUtilities.invokeLater(() -> Arrays.stream(tree.getKeyListeners()).forEach(l -> l.keyPressed(delete)));
			answer.join();
			waitFor(() -> child(root(series, i, dataset.getID()), names[i]) == null);
		}
		// the removed data set's trees are removed with it; removed items stay out of the series' tree after a reload
		TreeDao trees = DaoFactory.createTreeDao();
		try {
			trees.open();
			assertEquals(0, trees.selectTreeIDsByDatasets(ds).length);
		} finally {
			trees.close();
		}
		ISeries reloaded = reload(series);
		for (int i = 0; i < names.length; i++) {
			assertNull(child(root(reloaded, i, dataset.getID()), names[i]), names[i]);
		}

		SeriesPanel again = panel(reloaded);
		onEdt(() -> selectNode(again, reloaded.getDatasetTreeNode(), dataset.getName()));
		TrashCanWindow third = onEdt(TrashCanWindow::new);
		Class<?>[] tabs = { TrashCanProfileTab.class, TrashCanTreeTab.class, TrashCanDataSetTab.class, TrashCanMeasurementListTab.class };
		for (int k = 0; k < names.length; k++) {
			int i = k;
			TrashCanTab tab = find(third, TrashCanTab.class, tabs[i]::isInstance);
			onEdt(() -> select(tab, names[i]));
			onEdt(() -> {
				button(tab, "Recover").doClick();
				return null;
			});
			waitFor(() -> child(root(reloaded, i, dataset.getID()), names[i]) != null);
		}
		// the recovered data set is selected in the series panel, as a click does, for the Analysis tab
		onEdt(() -> selectNode(again, reloaded.getDatasetTreeNode(), "ds"));
		assertEquals(ds, reloaded.getSelectedDataset().getID());
		assertRecovered(reloaded, names, dataset.getID(), ds);
		assertRecovered(reload(reloaded), names, dataset.getID(), ds);
	}

	@Test
	void deleteOnASampleGroupAsksNothingAndKeepsIt() throws Exception {
		ISeries series = AnalysisTestData.series(dir, "dm-trash-group " + System.nanoTime(), "No Normalization*", new float[][] { { 1, 2 } });
		SeriesItemTreeNode dataset = (SeriesItemTreeNode) series.getDatasetTreeNode().getChildAt(0);
		SeriesItemTreeNode groups = ((SeriesImpl) series).getSampleGroupTreeNode(dataset.getID());
		String group = ((SeriesItemTreeNode) groups.getChildAt(0)).getName();
		SeriesPanel panel = panel(series);
		onEdt(() -> selectNode(panel, series.getDatasetTreeNode(), dataset.getName()));
		JTree tree = onEdt(() -> selectNode(panel, groups, group));
		KeyEvent delete = new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
		SwingUtilities.invokeLater(() -> Arrays.stream(tree.getKeyListeners()).forEach(l -> l.keyPressed(delete)));
		// a question asked by the key would be showing here; it is cancelled
		JOptionPane question = onEdt(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
				.map(w -> find(w, JOptionPane.class, p -> true)).filter(p -> p != null).findFirst().orElse(null));
		if (question != null) {
			onEdt(() -> {
				question.setValue(JOptionPane.CANCEL_OPTION);
				return null;
			});
		}
		assertNull(question);
		assertNotNull(child(groups, group));
	}

	/** Each item is in the series' tree, and the data set ds with its two sample groups and its two trees. */
	private static void assertRecovered(ISeries loaded, String[] names, String datasetID, String ds) {
		for (int i = 0; i < names.length; i++) {
			assertNotNull(child(root(loaded, i, datasetID), names[i]), names[i]);
		}
		assertEquals(2, ((SeriesImpl) loaded).getSampleGroupTreeNode(ds).getChildCount());
		assertNotNull(child(loaded.getTreeTreeNode(ds), "ds-tree1"));
		assertNotNull(child(loaded.getTreeTreeNode(ds), "ds-tree2"));
	}

	/** The series panel of the series, opened in the table of loaded series. */
	private static SeriesPanel panel(ISeries series) throws Exception {
		LoadedSeriesTable table = (LoadedSeriesTable) SubioPlatform.getInstance().getComponentMap().get(LoadedSeriesTable.class.getName());
		return onEdt(() -> {
			table.editCellAt(IntStream.range(0, table.getRowCount()).filter(r -> table.getValueAt(r, 0) == series).findFirst().getAsInt(), 0);
			return (SeriesPanel) table.getEditorComponent();
		});
	}

	/** The series, unloaded and loaded again. */
	private static ISeries reload(ISeries series) throws Exception {
		ISeriesManager manager = SubioPlatform.getInstance().getSeriesManager();
		return onEdt(() -> {
			manager.unload(series.getID());
			return manager.load(series.getID());
		});
	}

	/** The root in the series' tree of the profile, the tree (of that data set), the data set and the list. */
	private static SeriesItemTreeNode root(ISeries series, int item, String datasetID) {
		return new SeriesItemTreeNode[] { series.getProfileTreeNode(), series.getTreeTreeNode(datasetID), series.getDatasetTreeNode(),
				series.getMeasurementListTreeNode() }[item];
	}

	/** Selects the node of that name under the root in the series panel's tree of that root, as a click does. */
	private static JTree selectNode(SeriesPanel panel, SeriesItemTreeNode root, String name) {
		JTree tree = find(panel, JTree.class, t -> t.getModel().getRoot() == root);
		tree.setSelectionPath(new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(child(root, name))));
		return tree;
	}

	/** A node of the clustered tree that joins leaves of these names. */
	private static SubioTreeNode joined(String... leaves) {
		SubioTreeNode node = new SubioTreeNode("node", 0, 0);
		Arrays.stream(leaves).forEach(leaf -> node.add(new SubioTreeNode(leaf)));
		return node;
	}

	private static SeriesItemTreeNode child(SeriesItemTreeNode root, String name) {
		return Collections.list(root.children()).stream().map(n -> (SeriesItemTreeNode) n).filter(n -> name.equals(n.getName()))
				.findFirst().orElse(null);
	}

	private static Void select(TrashCanTab tab, String name) {
		JTable table = find(tab, JTable.class, t -> true);
		for (int row = 0; row < table.getModel().getRowCount(); row++) {
			for (int column = 0; column < table.getModel().getColumnCount(); column++) {
				if (name.equals(table.getModel().getValueAt(row, column))) {
					int view = table.convertRowIndexToView(row);
					table.setRowSelectionInterval(view, view);
					return null;
				}
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private static java.util.List<jp.elvera.dto.RegionDTO> regions(Organism organism) {
		RegionDao dao = DaoFactory.createRegionDao();
		try {
			dao.open();
			return dao.findAll(organism.getID());
		} finally {
			dao.close();
		}
	}
}
