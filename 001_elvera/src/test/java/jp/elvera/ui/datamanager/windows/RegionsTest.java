package jp.elvera.ui.datamanager.windows;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.ui.SaveRegionWindow;
import jp.elvera.ui.RegionPanel;

/**
 * Import Region List, opened from the region panel of the main window, imports a BED
 * file into the region tree; the panel shows it and selecting it selects the region. A second list
 * of the same name in the organism is refused with a message.
 */
class RegionsTest {

	@TempDir
	Path dir;

	@Test
	void regionListIsImportedShownAndSelected() throws Exception {
		JFrame frame = ProgramDriver.startProgram();
		onEdt(() -> DataManagerTestData.selectOrganism("dm-region"));
		String name = "dm-region " + System.nanoTime();
		File bed = DataManagerTestData.write(dir, "regions.bed", "chr1\t100\t200\tr1\t5\t+", "chr1\t300\t400\tr2\t6\t-", "chr2\t10\t20\tr3\t7\t+");

		RegionPanel regionPanel = (RegionPanel) SubioPlatform.getInstance().getComponentMap().get("regionPanel");
		ImportRegion window = open(regionPanel, name, bed);
		for (String step : new String[] { "Next >", "Next >", "Finish" }) {
			waitFor(() -> button(window, step) != null && button(window, step).isEnabled() && !window.getGlassPane().isVisible());
			SwingUtilities.invokeLater(() -> button(window, step).doClick());
			if (!"Finish".equals(step)) {
				waitFor(() -> button(window, step) == null || window.getGlassPane().isVisible() || !"Next >".equals(step));
			}
		}
		IRegion selected = saved(regionPanel, name);
		assertEquals(name, selected.getName());
		assertEquals(2, selected.getEntries("chr1").length);

		// A second list of a name in use in the organism is refused on the first page.
		ImportRegion again = open(regionPanel, name, bed);
		SwingUtilities.invokeLater(() -> button(again, "Next >").doClick());
		waitFor(10, () -> refusal() != null);
		JOptionPane refusal = onEdt(RegionsTest::refusal);
		assertEquals(name + " already exists.", refusal.getMessage());
		onEdt(() -> {
			refusal.setValue(JOptionPane.OK_OPTION);
			button(again, "Cancel").doClick();
			return null;
		});
		assertEquals(1, (long) onEdt(() -> Collections.list(regionPanel.getModel().getRegionTreeNode().children()).stream()
				.filter(n -> name.equals(((RegionItemTreeNode) n).getName())).count()));
	}

	@Test
	void regionListWithALineBeforeTheDataKeepsItsFirstRegion() throws Exception {
		JFrame frame = ProgramDriver.startProgram();
		onEdt(() -> DataManagerTestData.selectOrganism("dm-region"));
		String name = "dm-region track " + System.nanoTime();
		File bed = DataManagerTestData.write(dir, "track.bed", "track name=regions", "chr1\t100\t200\tr1\t5\t+",
				"chr1\t300\t400\tr2\t6\t-", "chr2\t10\t20\tr3\t7\t+");

		RegionPanel regionPanel = (RegionPanel) SubioPlatform.getInstance().getComponentMap().get("regionPanel");
		ImportRegion window = open(regionPanel, name, bed);
		// The user sets the data start row to 2, below the track line, on the second page.
		waitFor(() -> button(window, "Next >").isEnabled() && !window.getGlassPane().isVisible());
		SwingUtilities.invokeLater(() -> button(window, "Next >").doClick());
		waitFor(() -> button(window, "< Back").isEnabled() && !window.getGlassPane().isVisible());
		onEdt(() -> {
			find(window, JSpinner.class, JSpinner::isEnabled).setValue(2);
			return null;
		});
		for (String step : new String[] { "Next >", "Finish" }) {
			waitFor(() -> button(window, step) != null && button(window, step).isEnabled() && !window.getGlassPane().isVisible());
			SwingUtilities.invokeLater(() -> button(window, step).doClick());
		}
		IRegion selected = saved(regionPanel, name);
		assertEquals(2, selected.getEntries("chr1").length);
	}

	/** Saves the imported list under its name with Create and selects it in the region panel. */
	private static IRegion saved(RegionPanel regionPanel, String name) throws Exception {
		waitFor(() -> showing(SaveRegionWindow.class) != null);
		onEdt(() -> {
			button(showing(SaveRegionWindow.class), "Create").doClick();
			return null;
		});
		waitFor(() -> showing(ImportRegion.class) == null);

		return onEdt(() -> ProgramDriver.selectRegion(regionPanel, name));
	}

	/** Opens Import Region List from the region panel, names the list and selects the file. */
	private static ImportRegion open(RegionPanel regionPanel, String name, File bed) throws Exception {
		SwingUtilities.invokeLater(tip(regionPanel, "Import Region List")::doClick);
		waitFor(() -> showing(ImportRegion.class) != null);
		ImportRegion window = onEdt(() -> showing(ImportRegion.class));
		onEdt(() -> {
			find(window, JTextField.class, t -> true).setText(name);
			return null;
		});
		Thread answer = ProgramDriver.answerNextDialog(bed);
		SwingUtilities.invokeLater(() -> button(window, "Select File").doClick());
		answer.join();
		return window;
	}

	/** The message box showing, or null. */
	private static JOptionPane refusal() {
		return Arrays.stream(Window.getWindows()).filter(Window::isShowing).map(w -> find(w, JOptionPane.class, p -> true))
				.filter(Objects::nonNull).findFirst().orElse(null);
	}
}
