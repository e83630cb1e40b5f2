package jp.elvera.ui.series.window;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.index;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.SaveMeasurementListWindow;
import jp.elvera.model.Organism;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.datamanager.windows.ProgramDriver;

/**
 * The Measurement tab of the series Import window finds the measurements of a gene
 * list file by a platform column and saves them as a measurement list of the series.
 */
class SeriesFilesTest {

	@TempDir
	Path dir;

	@Test
	void measurementListIsImportedFromAFile() throws Exception {
		JFrame frame = ProgramDriver.startProgram();
		Organism organism = onEdt(() -> DataManagerTestData.selectOrganism("dm-series-files"));
		String name = "dm-series-files " + System.nanoTime();
		String platformID = DataManagerTestData.createPlatform(name,
				DataManagerTestData.write(dir, "pl.txt", "ID\tGene", "P1\tg1", "P2\tg2", "P3\tg3"), 1, organism.getID());
		String[] sampleIDs = DataManagerTestData.importSignalSamples(platformID, name,
				DataManagerTestData.write(dir, "s1.txt", "ID\tSignal", "P1\t1", "P2\t2", "P3\t3"));
		ISeries series = ProgramDriver.createSeries(frame, platformID, sampleIDs, name);
		File genes = DataManagerTestData.write(dir, "genes.txt", "Gene\tScore", "g1\t1.5", "g3\t2.5", "g9\t0");

		ImportWindow window = onEdt(() -> new ImportWindow(frame));
		ImportMeasurement panel = find(window, ImportMeasurement.class, p -> true);
		Thread answer = ProgramDriver.answerNextDialog(genes);
		SwingUtilities.invokeLater(() -> button(panel, "Browse...").doClick());
		answer.join();
		onEdt(() -> {
			// the header row and key column of the file, then the platform column to search
			find(panel, JTable.class, t -> true).changeSelection(0, 0, false, false);
			JList<?> columns = find(panel, JList.class, l -> l.getModel().getSize() > 0);
			columns.setSelectedIndex(index(columns.getModel(), "Gene"));
			button(panel, "Search").doClick();
			return null;
		});
		SwingUtilities.invokeLater(() -> button(panel, "Save List").doClick());
		waitFor(() -> showing(SaveMeasurementListWindow.class) != null);
		onEdt(() -> {
			SaveMeasurementListWindow save = showing(SaveMeasurementListWindow.class);
			ProgramDriver.type(find(save, JTextField.class, t -> true), "genes");
			button(save, "Create").doClick();
			return null;
		});

		SeriesItemTreeNode node = onEdt(() -> Collections.list(series.getMeasurementListTreeNode().children()).stream()
				.map(n -> (SeriesItemTreeNode) n).filter(n -> "genes".equals(n.getName())).findFirst().get());
		IMeasurementList list = series.getMeasurementList(node.getID());
		assertEquals(2, list.size());

		// a new search by a platform column that holds none of the file's genes leaves nothing to save
		boolean saveEnabled = onEdt(() -> {
			JList<?> columns = find(panel, JList.class, l -> l.getModel().getSize() > 0);
			// the check box list toggles the clicked column: Gene off, ID on
			columns.setSelectedIndex(index(columns.getModel(), "Gene"));
			columns.setSelectedIndex(index(columns.getModel(), "ID"));
			button(panel, "Search").doClick();
			return button(panel, "Save List").isEnabled();
		});
		assertFalse(saveEnabled);
	}
}
