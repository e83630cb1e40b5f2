package jp.elvera.ui.analysis.setup;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.index;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.type;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NormalizationProcessDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.ui.analysis.AnalysisTestData;
import jp.elvera.ui.analysis.setup.normalizeorder.LoadedNormalizeBlockTable;
import jp.elvera.ui.analysis.setup.normalizeorder.NormalizeDisplayModel;

/**
 * A series created with the "Profiling" process is normalised in the Setup Series
 * tab; the process is saved under a name and loaded again.
 */
class SetupSeriesTest {

	@TempDir
	Path dir;

	@Test
	void profilingNormalisesTheSeriesAndTheProcessIsSavedAndLoaded() throws Exception {
		ISeries series = AnalysisTestData.series(dir, "an-setup " + System.nanoTime(), "Profiling*",
				new float[][] { { 1, 4 }, { 2, 2 }, { 4, 8 } });
		// Global Normalization: the 75th percentile of all signals is 5, that of S1 4 and of S2 8,
		// so S1 = 1.25 2.5 5 and S2 = 2.5 1.25 5; nothing under the cutoff 1; log2 gives a+1 a a+2
		// for S2 and a a+1 a+2 for S1; Centering subtracts the mean of each measurement
		float[][] processed = AnalysisTestData.processed(series);
		assertArrayEquals(new float[] { -0.5f, 0.5f }, processed[0], 1e-5f);
		assertArrayEquals(new float[] { 0.5f, -0.5f }, processed[1], 1e-5f);
		assertArrayEquals(new float[] { 0, 0 }, processed[2], 1e-5f);
		assertEquals(List.of("Ch1 Raw Signal", "Global Normalization", "Low Signal Cutoff", "Log Transformation", "Centering"),
				AnalysisTestData.normalizeParameters(series.getID()));

		// Save Normalization asks for a name and stores the process for later starts
		String name = "an-process " + System.nanoTime();
		@SuppressWarnings("unchecked")
		JComboBox<Object> processes = (JComboBox<Object>) SubioPlatform.getInstance().getComponentMap().get("processSelectionBox");
		save(processes, name, "Save");
		assertEquals(List.of("Global Normalization", "Low Signal Cutoff", "Log Transformation", "Centering"),
				saved(name).getParameterList().stream().map(NormalizeParameter::getName).collect(Collectors.toList()));

		// Low Signal Cutoff with cutoff 2 and Remove clicked: S1 1.25 of P1 and S2 1.25 of P2 go missing
		LoadedNormalizeBlockTable blocks = find(SubioPlatform.getInstance().getMainFrame(), LoadedNormalizeBlockTable.class, t -> true);
		onEdt(() -> {
			Container cutoff = (Container) ((NormalizeDisplayModel) blocks.getValueAt(1, 0)).getPlugin().getComponent();
			find(cutoff, JTextField.class, t -> true).setText("2");
			button(cutoff, "Remove").doClick();
			button(SubioPlatform.getInstance().getMainFrame(), "Do Normalize").doClick();
			return null;
		});
		waitFor(() -> AnalysisTestData.processed(series)[0][1] != 0.5f);
		processed = AnalysisTestData.processed(series);
		assertArrayEquals(new float[] { Float.NaN, 0 }, processed[0], 1e-5f);
		assertArrayEquals(new float[] { 0, Float.NaN }, processed[1], 1e-5f);

		// Overwrite replaces the saved steps with the shown ones
		save(processes, name, "Overwrite");
		assertTrue(saved(name).getParameterList().get(1).getParameter().contains("removeButton=true"));

		// Choosing a process puts its blocks in the table
		assertEquals(0, (int) onEdt(() -> {
			processes.setSelectedItem(NormalizationProcessManager.INSTANCE.getNoNormalization());
			return blocks.getRowCount();
		}));
		assertEquals(4, (int) onEdt(() -> {
			processes.setSelectedIndex(index(processes.getModel(), name));
			return blocks.getRowCount();
		}));
	}

	/** Save Normalization: types the name and presses the button. */
	private static void save(JComboBox<Object> processes, String name, String button) throws Exception {
		SwingUtilities.invokeLater(() -> processes.setSelectedItem("Save Normalization"));
		waitFor(() -> showing(SaveProcessDialog.class) != null);
		onEdt(() -> {
			SaveProcessDialog dialog = showing(SaveProcessDialog.class);
			type(find(dialog, JTextField.class, t -> true), name);
			button(dialog, button).doClick();
			return null;
		});
	}

	/** The stored process of that name. */
	private static NormalizationProcess saved(String name) {
		NormalizationProcessDao dao = DaoFactory.createNormalizationProcessDao();
		try {
			dao.open();
			return dao.selectNormalizationProcess().stream().filter(p -> name.equals(p.getName())).findFirst().get();
		} finally {
			dao.close();
		}
	}
}
