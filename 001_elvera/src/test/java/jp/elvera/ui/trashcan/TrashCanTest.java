package jp.elvera.ui.trashcan;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.RegionDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.model.Organism;
import jp.elvera.ui.RegionPanel;
import jp.elvera.ui.datamanager.PlatformPanelFacade;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.datamanager.windows.ProgramDriver;

/**
 * Job 13 (GUI): a removed platform is recovered from the Trash Can window, and a region list
 * removed in the region panel is deleted from it for good.
 */
class TrashCanTest {

	@TempDir
	Path dir;

	@Test
	void removedPlatformIsRecoveredAndRemovedRegionListDeleted() throws Exception {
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
