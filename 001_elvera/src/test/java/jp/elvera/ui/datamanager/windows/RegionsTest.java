package jp.elvera.ui.datamanager.windows;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.ui.SaveRegionWindow;
import jp.elvera.ui.RegionPanel;

/**
 * Job 11 (GUI): Import Region List, opened from the region panel of the main window, imports a BED
 * file into the region tree; the panel shows it and selecting it selects the region.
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
		AbstractButton importButton = tip(regionPanel, "Import Region List");
		SwingUtilities.invokeLater(importButton::doClick);
		waitFor(() -> showing(ImportRegion.class) != null);
		ImportRegion window = onEdt(() -> showing(ImportRegion.class));
		onEdt(() -> {
			find(window, JTextField.class, t -> true).setText(name);
			return null;
		});
		Thread answer = ProgramDriver.answerNextDialog(bed);
		SwingUtilities.invokeLater(() -> button(window, "Select File").doClick());
		answer.join();
		for (String step : new String[] { "Next >", "Next >", "Finish" }) {
			waitFor(() -> button(window, step) != null && button(window, step).isEnabled() && !window.getGlassPane().isVisible());
			SwingUtilities.invokeLater(() -> button(window, step).doClick());
			if (!"Finish".equals(step)) {
				waitFor(() -> button(window, step) == null || window.getGlassPane().isVisible() || !"Next >".equals(step));
			}
		}
		waitFor(() -> showing(SaveRegionWindow.class) != null);
		onEdt(() -> {
			button(showing(SaveRegionWindow.class), "Create").doClick();
			return null;
		});
		waitFor(() -> showing(ImportRegion.class) == null);

		IRegion selected = onEdt(() -> ProgramDriver.selectRegion(regionPanel, name));
		assertEquals(name, selected.getName());
		assertEquals(2, selected.getEntries("chr1").length);
	}
}
