package jp.elvera.ui.datamanager.windows;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.model.FormatModel;
import jp.elvera.model.Organism;
import jp.elvera.ui.datamanager.SeriesPanelFacade;
import jp.elvera.ui.datamanager.windows.importsample.ImportSampleResult;

/**
 * Job 6 (GUI): a series is created from samples in the Create Series window and loaded, renamed
 * in Rename Series, and Export Series writes its archive.
 */
class SeriesTest {

	@TempDir
	Path dir;

	@Test
	void seriesIsCreatedRenamedAndExported() throws Exception {
		JFrame frame = ProgramDriver.startProgram();
		Organism organism = onEdt(() -> DataManagerTestData.selectOrganism("dm-series"));
		String name = "dm-series " + System.nanoTime();
		String platformID = DataManagerTestData.createPlatform(name, DataManagerTestData.write(dir, "pl.txt", "ID", "P1", "P2", "P3"), 1,
				organism.getID());
		FormatModel format = DataManagerTestData.saveFormat(platformID, name, "ID", "Signal", null);
		List<ImportSampleResult> samples = DataManagerTestData.importSamples(platformID, name, format,
				DataManagerTestData.write(dir, "s1.txt", "ID\tSignal", "P1\t1", "P2\t2", "P3\t3"),
				DataManagerTestData.write(dir, "s2.txt", "ID\tSignal", "P1\t4", "P2\t5", "P3\t6"));
		String[] sampleIDs = samples.stream().map(ImportSampleResult::getSampleID).toArray(String[]::new);

		ISeries series = ProgramDriver.createSeries(frame, platformID, sampleIDs, name);
		assertEquals(2, series.getSamples().length);

		TableModel seriesTable = new SeriesPanelFacade().selectDisplaySeriesData(platformID);
		assertEquals(1, seriesTable.getRowCount());
		onEdt(() -> {
			RenameSeries window = new RenameSeries(frame, platformID);
			window.setSeriesModel(seriesTable);
			window.setSelectedRow(0);
			ProgramDriver.type(find(window, JTextField.class, t -> true), name + " renamed");
			button(window, "OK").doClick();
			return null;
		});
		assertEquals(name + " renamed", new SeriesPanelFacade().selectDisplaySeriesData(platformID).getValueAt(0, 1));

		File archive = dir.resolve("series.ssa").toFile();
		Thread answer = ProgramDriver.answerNextDialog(archive);
		onEdt(() -> {
			new ExportSeries(frame, platformID, series.getID(), name).doExport();
			return null;
		});
		answer.join();
		// "Export completed."
		ProgramDriver.answerNextDialog(null).join();
		assertTrue(archive.length() > 100);
	}
}
