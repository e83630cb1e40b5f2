/*
 * Drives series handling through the running program. Each test first starts it and selects the
 * "dm-series" organism, then builds a platform and signal samples with DataManagerTestData and
 * creates a series through ProgramDriver.createSeries. The first test renames the series in
 * RenameSeries and folds it in the table of loaded series. The others unload the series and load
 * it again: once over a damaged signal file, where loading must fail, and once where the dropped
 * instance's finalizer runs while the reloaded one is still in use. Series names end in
 * System.nanoTime(), so each run's names differ from those left by earlier runs, and Swing state
 * is touched only inside onEdt.
 */
package jp.elvera.ui.datamanager.windows;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.model.Organism;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.datamanager.SeriesPanelFacade;
import jp.elvera.ui.series.LoadedSeriesTable;
import jp.elvera.ui.series.SeriesPanel;

/**
 * A series is created from samples in the Create Series window and loaded, and renamed
 * in Rename Series (Export Series: ArchivesTest).
 */
class SeriesTest {

	@TempDir
	Path dir;

	@Test
	void seriesIsCreatedAndRenamed() throws Exception {
		JFrame frame = ProgramDriver.startProgram();
		Organism organism = onEdt(() -> DataManagerTestData.selectOrganism("dm-series"));
		String name = "dm-series " + System.nanoTime();
		// A platform of three measurements, P1 to P3, read from a one-column ID file.
		String platformID = DataManagerTestData.createPlatform(name, DataManagerTestData.write(dir, "pl.txt", "ID", "P1", "P2", "P3"), 1,
				organism.getID());
		// Two samples with signals 1–3 and 4–6, so the series built from them has the two samples
		// checked below.
		String[] sampleIDs = DataManagerTestData.importSignalSamples(platformID, name,
				DataManagerTestData.write(dir, "s1.txt", "ID\tSignal", "P1\t1", "P2\t2", "P3\t3"),
				DataManagerTestData.write(dir, "s2.txt", "ID\tSignal", "P1\t4", "P2\t5", "P3\t6"));

		ISeries series = ProgramDriver.createSeries(frame, platformID, sampleIDs, name);
		assertEquals(2, series.getSamples().length);

		// The facade lists the series of this new platform; only the one just created exists, so
		// there is one row.
		TableModel seriesTable = new SeriesPanelFacade().selectDisplaySeriesData(platformID);
		assertEquals(1, seriesTable.getRowCount());
		onEdt(() -> {
			// The window is built directly on the event thread with the facade's table model and
			// row 0 chosen. The new name is typed and OK is pressed, and then the facade is asked
			// again.
			RenameSeries window = new RenameSeries(frame, platformID);
			window.setSeriesModel(seriesTable);
			window.setSelectedRow(0);
			ProgramDriver.type(find(window, JTextField.class, t -> true), name + " renamed");
			button(window, "OK").doClick();
			return null;
		});
		// Column 1 of the series table holds the series name.
		assertEquals(name + " renamed", new SeriesPanelFacade().selectDisplaySeriesData(platformID).getValueAt(0, 1));

		// a second series is created and loaded in place of the first
		ISeries second = ProgramDriver.createSeries(frame, platformID, sampleIDs, name + " 2");
		assertEquals(2, second.getSamples().length);

		// the loaded series folded, its editing cancelled (Escape) and the table of loaded series laid out again
		LoadedSeriesTable table = (LoadedSeriesTable) SubioPlatform.getInstance().getComponentMap().get(LoadedSeriesTable.class.getName());
		onEdt(() -> {
			// The editor component of the loaded-series table is the SeriesPanel of the loaded
			// series, and its toggle button folds it.
			SeriesPanel panel = (SeriesPanel) table.getEditorComponent();
			find(panel, JToggleButton.class, b -> true).doClick();
			assertFalse(panel.getModel().isExpanded());
			// Editing is cancelled before doLayout, so the row height is read again from the
			// folded panel's model height.
			table.getCellEditor().cancelCellEditing();
			table.doLayout();
			assertEquals(panel.getModel().getHeight(), table.getRowHeight(0));
			return null;
		});
	}

	@Test
	void seriesIsNotLoadedWhenItsSignalsCannotBeRead() throws Exception {
		ISeries series = oneSampleSeries("dm-series damaged ");
		String seriesID = series.getID();

		ISeriesManager manager = SubioPlatform.getInstance().getSeriesManager();
		// Unloading first makes the load below read the series' files from disk rather than return
		// the loaded one.
		onEdt(() -> manager.unload(seriesID));
		// the series' signal file is damaged: the failure is told, and nothing is loaded
		Files.writeString(Path.of(IOUtils.FOLDER_SERIES, seriesID, series.getSamples()[0].getID() + ".signals"), "not a signal file");
		// The failure reaches the caller as a RuntimeException out of onEdt, and the manager must
		// then hold no series with this ID.
		assertThrows(RuntimeException.class, () -> onEdt(() -> manager.load(seriesID)));
		assertTrue(onEdt(() -> manager.stream().noneMatch(s -> seriesID.equals(s.getID()))));
	}

	@Test
	void aReloadedSeriesKeepsItsMeasurementsWhenTheUnloadedOneIsCollected() throws Exception {
		ISeries unloaded = oneSampleSeries("dm-series reloaded ");

		ISeriesManager manager = SubioPlatform.getInstance().getSeriesManager();
		ISeries reloaded = onEdt(() -> {
			// Unloading and reloading in one event-thread task gives a new ISeries, while
			// `unloaded` still refers to the old one.
			manager.unload(unloaded.getID());
			return manager.load(unloaded.getID());
		});
		IMeasurementList all = onEdt(() -> reloaded.getMeasurementList("All Measurements"));
		// the collector finalizes the unloaded series (its finalizer, run as the collector does)
		Field field = SeriesImpl.class.getDeclaredField("finalizerGuardian");
		field.setAccessible(true);
		Object guardian = field.get(unloaded);
		Method finalize = guardian.getClass().getDeclaredMethod("finalize");
		finalize.setAccessible(true);
		finalize.invoke(guardian);
		// An empty event-thread task lets anything the finalizer posted to that thread run before
		// the size is checked.
		onEdt(() -> null);
		// The reloaded list must still hold its one measurement, P1.
		assertEquals(1, all.size());
	}

	/** Creates and loads a series of one sample on a platform of one measurement, through the program's windows. */
	private ISeries oneSampleSeries(String prefix) throws Exception {
		String name = prefix + System.nanoTime();
		// Starts the program and selects the organism itself, so tests that call only this helper
		// need no setup of their own.
		JFrame frame = ProgramDriver.startProgram();
		Organism organism = onEdt(() -> DataManagerTestData.selectOrganism("dm-series"));
		String platformID = DataManagerTestData.createPlatform(name, DataManagerTestData.write(dir, "pl.txt", "ID", "P1"), 1,
				organism.getID());
		String[] sampleIDs = DataManagerTestData.importSignalSamples(platformID, name,
				DataManagerTestData.write(dir, "s1.txt", "ID\tSignal", "P1\t1"));
		return ProgramDriver.createSeries(frame, platformID, sampleIDs, name);
	}
}
