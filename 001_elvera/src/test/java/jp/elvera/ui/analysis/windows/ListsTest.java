/*
 * Walks three features of a loaded series through the real windows. The selection P1 and P3 is
 * saved from the Analysis tool bar. The Venn diagram's # Overlaps tab is then given that list and
 * All Measurements with both bounds at 2, and its result is saved as a second list; both lists are
 * found by name in the series' measurement list tree. Last, a profile file is imported twice
 * through the series Import window: the first time it must show in the Profiles tree, and the
 * second time the name already in use must leave only Overwrite enabled.
 */
package jp.elvera.ui.analysis.windows;

import static jp.elvera.PluginTestSupport.ids;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.type;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.SaveMeasurementListWindow;
import jp.elvera.ui.analysis.AnalysisGraphToolBar;
import jp.elvera.ui.analysis.AnalysisTestData;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.series.SeriesPanel;
import jp.elvera.ui.series.window.ImportProfile;
import jp.elvera.ui.series.window.ImportWindow;

/**
 * The selected measurements of a loaded series are saved as a measurement list from
 * the Analysis tool bar, and the Venn diagram window counts the measurements the lists share; a
 * profile imported in the series Import window shows at once in the series tree.
 */
class ListsTest {

	@TempDir
	Path dir;

	@Test
	void selectionIsSavedAsAListAndTheVennDiagramCountsOverlaps() throws Exception {
		ISeries series = AnalysisTestData.series(dir, "an-lists " + System.nanoTime(), "No Normalization*",
				new float[][] { { 1 }, { 2 }, { 3 } });
		AnalysisTestData.select(series);
		JFrame frame = SubioPlatform.getInstance().getMainFrame();
		AnalysisGraphToolBar toolBar = find(frame, AnalysisGraphToolBar.class, t -> true);

		onEdt(() -> {
			// Only P1 and P3 are selected, so the saved list must hold exactly those two.
			series.getMeasurementSelectionModel().setSelection(new String[] { "P1", "P3" });
			return null;
		});
		// Queued so the save window can open while this thread polls for it.
		SwingUtilities.invokeLater(() -> tip(toolBar, "Save a Measurement List").doClick());
		waitFor(() -> showing(SaveMeasurementListWindow.class) != null);
		onEdt(() -> {
			Window window = showing(SaveMeasurementListWindow.class);
			type(find(window, JTextField.class, t -> true), "an-list");
			button(window, "Create").doClick();
			return null;
		});
		// Looked up on the event thread through the helper below, by the name typed in the save
		// window.
		IMeasurementList saved = onEdt(() -> list(series, "an-list"));
		assertEquals(Set.of("P1", "P3"), ids(saved));

		// # Overlaps: the measurements in both lists (from 2 to 2 of them), saved as a list
		onEdt(() -> {
			tip(toolBar, "Venn Diagram").doClick();
			VennDiagramWindow venn = VennDiagramWindow.getInstance();
			JTabbedPane tabs = find(venn, JTabbedPane.class, t -> true);
			tabs.setSelectedIndex(tabs.indexOfTab("# Overlaps"));
			OverlapsPanel overlaps = find(venn, OverlapsPanel.class, p -> true);
			@SuppressWarnings("unchecked")
			DefaultListModel<Object> lists = (DefaultListModel<Object>) find(overlaps, JList.class, l -> true).getModel();
			// All Measurements holds P1 to P3 and the saved list holds P1 and P3, so only P1 and
			// P3 lie in two lists, which the 2-to-2 range yields.
			lists.addElement(series.getMeasurementList("All Measurements"));
			lists.addElement(saved);
			// Only direct children of the overlaps panel are searched, and each text field found
			// is set to 2.
			for (Component c : overlaps.getComponents()) {
				if (c instanceof JTextField) {
					((JTextField) c).setText("2");
				}
			}
			return null;
		});
		// Queued like the tool bar button, since it opens the same save window that the test then
		// polls for.
		SwingUtilities.invokeLater(() -> button(VennDiagramWindow.getInstance(), "Save List").doClick());
		waitFor(() -> showing(SaveMeasurementListWindow.class) != null);
		onEdt(() -> {
			Window window = showing(SaveMeasurementListWindow.class);
			type(find(window, JTextField.class, t -> true), "an-shared");
			button(window, "Create").doClick();
			return null;
		});
		assertEquals(Set.of("P1", "P3"), ids(onEdt(() -> list(series, "an-shared"))));

		// A profile imported in the series Import window shows at once in the Profiles section,
		// which had no rows when the series was loaded
		String profile = DataManagerTestData.write(dir, "profile.txt", "ID\tCoefficient", "P1\t1").getPath();
		// The filter takes the series panel that is on screen.
		SeriesPanel panel = onEdt(() -> find(frame, SeriesPanel.class, Component::isShowing));
		SwingUtilities.invokeLater(() -> tip(panel, "Import").doClick());
		waitFor(() -> showing(ImportWindow.class) != null);
		onEdt(() -> {
			ImportProfile tab = find(showing(ImportWindow.class), ImportProfile.class, p -> true);
			// The first enabled text field is taken as the file path; postActionEvent fires its
			// action listeners as Enter would, before the name is typed.
			JTextField file = find(tab, JTextField.class, JTextField::isEnabled);
			file.setText(profile);
			file.postActionEvent();
			// The name field is the other enabled text field.
			type(find(tab, JTextField.class, t -> t != file && t.isEnabled()), "an-profile");
			button(tab, "Save").doClick();
			// Disposed so that showing finds the new Import window when the second import opens
			// one.
			showing(ImportWindow.class).dispose();
			return null;
		});
		// The Profiles tree is told apart from the panel's other trees by the text of its root.
		JTree profiles = onEdt(() -> find(panel, JTree.class,
				t -> SeriesItemTreeNode.PROFILE_ROOT_NAME.equals(String.valueOf(t.getModel().getRoot()))));
		// Row 0 runs from the Profiles root to an-profile, so the new profile shows without the
		// series being loaded again.
		assertEquals("[Profiles, an-profile]", onEdt(() -> String.valueOf(profiles.getPathForRow(0))));

		// Importing it again under the name it has in Profiles offers Overwrite, not Save
		SwingUtilities.invokeLater(() -> tip(panel, "Import").doClick());
		waitFor(() -> showing(ImportWindow.class) != null);
		String buttons = onEdt(() -> {
			ImportProfile tab = find(showing(ImportWindow.class), ImportProfile.class, p -> true);
			JTextField file = find(tab, JTextField.class, JTextField::isEnabled);
			file.setText(profile);
			file.postActionEvent();
			type(find(tab, JTextField.class, t -> t != file && t.isEnabled()), "an-profile");
			// Both enabled states are read in the same event-thread block, while the window is
			// still open.
			String enabled = "Save " + button(tab, "Save").isEnabled() + ", Overwrite " + button(tab, "Overwrite").isEnabled();
			showing(ImportWindow.class).dispose();
			return enabled;
		});
		assertEquals("Save false, Overwrite true", buttons);
	}

	private static IMeasurementList list(ISeries series, String name) {
		// Visits every node of the measurement list tree and returns the list of the first node
		// with the name that is a measurement list, so a node with that name that is not a list is
		// skipped.
		for (Enumeration<?> e = series.getMeasurementListTreeNode().depthFirstEnumeration(); e.hasMoreElements();) {
			SeriesItemTreeNode node = (SeriesItemTreeNode) e.nextElement();
			if (name.equals(node.getName()) && node.isKindOfMeasurementList()) {
				return series.getMeasurementList(node.getID());
			}
		}
		// No matching node gives null.
		return null;
	}
}
