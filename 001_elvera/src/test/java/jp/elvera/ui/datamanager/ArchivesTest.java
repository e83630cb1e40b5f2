package jp.elvera.ui.datamanager;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.OrganismDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.model.ISeries;
import jp.elvera.model.Organism;
import jp.elvera.ui.ExportOrganism;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.datamanager.windows.ExportSeries;
import jp.elvera.ui.datamanager.windows.ProgramDriver;

/**
 * An exported series archive is imported with Import Archive's importer (in a JVM of
 * its own, since the program ends after an import) and Export Organism writes the organism archive.
 */
class ArchivesTest {

	@TempDir
	Path dir;

	@Test
	void seriesArchiveIsImportedAndOrganismExported() throws Exception {
		JFrame frame = ProgramDriver.startProgram();
		Organism organism = onEdt(() -> DataManagerTestData.selectOrganism("dm-archive"));
		String name = "dm-archive " + System.nanoTime();
		String platformID = DataManagerTestData.createPlatform(name, DataManagerTestData.write(dir, "pl.txt", "ID", "P1", "P2"), 1,
				organism.getID());
		String[] sampleIDs = DataManagerTestData.importSignalSamples(platformID, name,
				DataManagerTestData.write(dir, "s1.txt", "ID\tSignal", "P1\t1", "P2\t2"));
		ISeries series = ProgramDriver.createSeries(frame, platformID, sampleIDs, name);

		File ssa = dir.resolve("series.ssa").toFile();
		Thread answer = ProgramDriver.answerNextDialog(ssa);
		onEdt(() -> {
			new ExportSeries(frame, platformID, series.getID(), name).doExport();
			return null;
		});
		answer.join();
		// "Export completed."
		ProgramDriver.answerNextDialog(null).join();

		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), ArchiveImport.class.getName(), ssa.getPath(), organism.getName())
				.redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(3, TimeUnit.MINUTES), output);
		assertEquals(0, process.exitValue(), output);
		// The imported series comes with a copy of its platform, renamed beside the original.
		Object[] copy = Arrays.stream(new PlatformPanelFacade().setTableData(organism.getID())).filter(r -> (name + "_(2)").equals(r[0]))
				.findFirst().get();
		assertEquals(1, copy[3]);

		File soa = dir.resolve("organism.soa").toFile();
		answer = ProgramDriver.answerNextDialog(soa);
		onEdt(() -> {
			new ExportOrganism(frame, organism).doExport();
			return null;
		});
		answer.join();
		ProgramDriver.answerNextDialog(null).join();
		try (ZipFile archive = new ZipFile(soa)) {
			assertTrue(archive.size() > 0);
		}
	}

	/**
	 * Imports a series archive into the named organism, as Import Archive does, in the working
	 * folder of the tests; the program ends with status 0 when the import has succeeded.
	 */
	public static class ArchiveImport {
		public static void main(String[] args) throws Exception {
			OrganismDao dao = DaoFactory.createOrganismDao();
			try {
				dao.open();
				OrganismSelectionModel.INSTANCE.setSelected(dao.getOrganismList().stream().filter(o -> args[1].equals(o.getName())).findFirst().get());
			} finally {
				dao.close();
			}
			ProgramDriver.answerNextDialog(null);
			SwingUtilities.invokeLater(() -> new SeriesArchiveImporter(new File(args[0]), null).start());
			Thread.sleep(TimeUnit.MINUTES.toMillis(2));
			System.exit(3);
		}
	}
}
