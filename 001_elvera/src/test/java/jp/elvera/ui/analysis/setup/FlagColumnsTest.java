/*
 * Drives the Edit Flag Columns window against a two-sample series whose sample files carry a text
 * column beside the signals. The window is opened from the main frame, the definitions row named
 * "Call" is ticked and OK is pressed. Then the series model itself is read back, so the test
 * checks what the window changed rather than the window. Swing work runs on the event thread
 * through invokeLater or onEdt, while the test thread polls with waitFor.
 */
package jp.elvera.ui.analysis.setup;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISampleFlag;
import jp.elvera.framework.model.ISeries;
import jp.elvera.model.FlagColumn;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.analysis.AnalysisTestData;

/**
 * A column of the sample files that no signal uses is offered in Edit Flag Columns;
 * checked, it becomes a flag of the series with the values of the files.
 */
class FlagColumnsTest {

	@TempDir
	Path dir;

	@Test
	void checkedColumnBecomesAFlagOfTheSeries() throws Exception {
		// Rows are measurements P1 and P2 and columns the two samples; the string array gives the
		// same cells text values, so P1 reads P then A and P2 reads A then P, as the last
		// assertion expects.
		ISeries series = AnalysisTestData.series(dir, "an-flags " + System.nanoTime(), "No Normalization*",
				new float[][] { { 1, 2 }, { 3, 4 } }, new String[][] { { "P", "A" }, { "A", "P" } });
		JFrame frame = SubioPlatform.getInstance().getMainFrame();

		// The click is queued rather than run through onEdt, so the test thread does not wait on
		// its handling and can poll for the window.
		SwingUtilities.invokeLater(() -> tip(frame, "Edit Flag Columns").doClick());
		// Waiting for a filled four-column table as well as the window keeps the onEdt block below
		// from taking the table before its rows are in.
		waitFor(() -> showing(EditFlagColumnsWindow.class) != null
				&& find(showing(EditFlagColumnsWindow.class), JTable.class, t -> t.getModel().getColumnCount() == 4 && t.getRowCount() > 0) != null);
		onEdt(() -> {
			EditFlagColumnsWindow window = showing(EditFlagColumnsWindow.class);
			JTable definitions = find(window, JTable.class, t -> t.getModel().getColumnCount() == 4 && t.getRowCount() > 0);
			for (int row = 0; row < definitions.getRowCount(); row++) {
				// Column 1 holds the column name and column 0 its check box; every row named
				// "Call" is ticked and the rest keep their state.
				if ("Call".equals(definitions.getValueAt(row, 1).toString())) {
					definitions.setValueAt(true, row, 0);
				}
			}
			button(window, "OK").doClick();
			return null;
		});
		// The window closing marks the end of the OK handling, and only then is the series read
		// from this thread.
		waitFor(() -> showing(EditFlagColumnsWindow.class) == null);

		// Only columns marked selected are kept, so the list must hold "Call" and none of the
		// other offered columns.
		List<String> flags = ((SeriesImpl) series).getFlagColumnList().stream().filter(FlagColumn::isSelected)
				.map(FlagColumn::getName).collect(Collectors.toList());
		assertEquals(List.of("Call"), flags);
		String s1 = AnalysisTestData.sample(series, 0).getID();
		String s2 = AnalysisTestData.sample(series, 1).getID();
		ISampleFlag call = (ISampleFlag) series.getSampleFlagMap().get("Call");
		assertEquals(List.of("P", "A", "A"), List.of(call.getFlagData(s1, "P1"), call.getFlagData(s2, "P1"), call.getFlagData(s1, "P2")));
	}
}
