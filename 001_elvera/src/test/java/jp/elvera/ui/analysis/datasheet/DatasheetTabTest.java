package jp.elvera.ui.analysis.datasheet;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.index;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.ui.analysis.AnalysisTestData;
import jp.elvera.ui.analysis.SelectedCheckBoxDnDList;
import jp.elvera.ui.datamanager.windows.ProgramDriver;

/**
 * The columns checked in the Datasheet tab of a loaded series are shown for each
 * sample group, and the table is saved as a text file.
 */
class DatasheetTabTest {

	@TempDir
	Path dir;

	@Test
	void checkedColumnsAreShownAndSaved() throws Exception {
		jp.elvera.framework.model.ISeries series = AnalysisTestData.series(dir, "an-datasheet " + System.nanoTime(), "Process for Log2 Data*",
				new float[][] { { 1, 3 }, { 2, 6 } });
		AnalysisTestData.select(series);
		JFrame frame = SubioPlatform.getInstance().getMainFrame();
		DatasheetTabPanel tab = find(frame, DatasheetTabPanel.class, t -> true);

		// check "Processed Signal" and "Ch1 Raw Signal" among the default values; the columns
		// follow the order of the values' list
		boolean rawFirst = onEdt(() -> {
			SelectedCheckBoxDnDList values = find(tab, SelectedCheckBoxDnDList.class, l -> index(l.getModel(), "Ch1 Raw Signal") >= 0);
			values.setSelectedIndices(new int[] { index(values.getModel(), "Processed Signal"), index(values.getModel(), "Ch1 Raw Signal") });
			tip(tab, "Check Selected").doClick();
			return index(values.getModel(), "Ch1 Raw Signal") < index(values.getModel(), "Processed Signal");
		});

		File file = dir.resolve("datasheet.txt").toFile();
		Thread chooser = ProgramDriver.answerNextDialog(file);
		SwingUtilities.invokeLater(() -> tip(tab, "Save a Text File").doClick());
		chooser.join();
		ProgramDriver.answerNextDialog(null).join();
		waitFor(() -> file.length() > 0);
		// per sample group (the samples' IDs 1 and 2): the raw signal and the processed one
		// (log2 data centred: 1 and 3 give -1 and 1, 2 and 6 give -2 and 2)
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(rawFirst
				? List.of("\tCh1 Raw Signal\tProcessed Signal\tCh1 Raw Signal\tProcessed Signal\t", "ID\t1\t1\t2\t2\t",
						"MeasurementID\t1\t2\t3\t4\tSelection", "P1\t1.0\t-1.0\t3.0\t1.0\t0", "P2\t2.0\t-2.0\t6.0\t2.0\t0")
				: List.of("\tProcessed Signal\tCh1 Raw Signal\tProcessed Signal\tCh1 Raw Signal\t", "ID\t1\t1\t2\t2\t",
						"MeasurementID\t1\t2\t3\t4\tSelection", "P1\t-1.0\t1.0\t1.0\t3.0\t0", "P2\t-2.0\t2.0\t2.0\t6.0\t0"), lines);
	}
}
