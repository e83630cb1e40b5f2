/*
 * Checks sample import without the main window. ImportSampleExecutor is reached through
 * DataManagerTestData.importSamples, or is set up directly as the wizard would set it. Sample
 * files and formats are built under the @TempDir folder. The first test imports one-colour and
 * two-colour files, and files split out by MultipleSamplesWindow, into one platform. The second
 * creates a platform from a BED file with intervals reduction. The third writes a format file into
 * a sample folder and reads it back.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.dao.DaoFactory;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.io.importsamples.SubioFormatFile;
import jp.elvera.model.FormatModel;
import jp.elvera.model.Organism;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.datamanager.windows.ImportSamplesFacade;
import jp.elvera.ui.datamanager.windows.MultipleSamplesWindow;

/**
 * Samples of one- and two-colour text files, and several samples in one file, go into a
 * platform through the executor of the Import Samples Wizard.
 */
class ImportSamplesTest {

	@TempDir
	Path dir;

	@Test
	void importsOneAndTwoColourFilesAndSeveralSamplesInOneFile() throws Exception {
		Organism organism = DataManagerTestData.selectOrganism("dm-import");
		// Platform of three IDs, P1 to P3; samples are later matched against these.
		File platformFile = DataManagerTestData.write(dir, "platform.txt", "ID\tGene", "P1\tg1", "P2\tg2", "P3\tg3");
		String platformID = DataManagerTestData.createPlatform("dm-import platform", platformFile, 1, organism.getID());

		FormatModel oneColour = DataManagerTestData.saveFormat(platformID, "one", "ID", "Signal", null);
		File a1 = DataManagerTestData.write(dir, "a1.txt", "ID\tSignal", "P1\t10", "P2\t20", "P3\t30", "X9\t5");
		// a1 has P1–P3 plus X9, which is not on the platform, and a2 has only P1 and P2; both must
		// still import.
		List<ImportSampleResult> results = DataManagerTestData.importSamples(platformID, "dm-import platform", oneColour, a1,
				DataManagerTestData.write(dir, "a2.txt", "ID\tSignal", "P1\t1", "P2\t2"));
		assertResults(2, results);
		// The row of an ID that the platform lacks is left out.
		assertEquals(3, results.get(0).getMatchedID());

		FormatModel twoColour = DataManagerTestData.saveFormat(platformID, "two", "ID", "Cy5", "Cy3");
		// A two-colour format names its two signal columns, Cy5 and Cy3, and the file carries
		// both.
		assertResults(1, DataManagerTestData.importSamples(platformID, "dm-import platform", twoColour,
				DataManagerTestData.write(dir, "b1.txt", "ID\tCy5\tCy3", "P1\t1\t2", "P2\t3\t4", "P3\t5\t6")));

		// Multiple Samples in One File: one file per sample column, imported with a format
		// without header row.
		File multi = DataManagerTestData.write(dir, "multi.txt", "ID\tm1\tm2", "P1\t1\t4", "P2\t2\t5", "P3\t3\t6");
		// A one-element array lets the lambda on the event thread hand the window back to this
		// thread.
		MultipleSamplesWindow[] window = new MultipleSamplesWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new MultipleSamplesWindow((JFrame) null, multi);
			button(window[0], "Repeat").doClick();
			button(window[0], "OK").doClick();
		});
		// The split runs in a worker's done(), on the event thread.
		waitFor(5, () -> window[0].getSeparatedFiles().length != 0);
		File[] separated = window[0].getSeparatedFiles();
		assertEquals(2, separated.length);
		// Without a header row, the format names its columns by number ("1" for the ID, "2" for
		// the signal), and header row 0 stands for no header.
		FormatModel headerless = DataManagerTestData.saveFormat(platformID, "headerless", "1", "2", null);
		headerless.setHeaderRow(0);
		assertResults(2, DataManagerTestData.importSamples(platformID, "dm-import platform", headerless, separated));

		ImportSamplesFacade facade = new ImportSamplesFacade();
		// Sample names follow the file names, so a1.txt from the first import and m2.txt from the
		// split both exist on the platform.
		assertTrue(facade.isSampleExist(platformID, "a1.txt"));
		assertTrue(facade.isSampleExist(platformID, "m2.txt"));
	}

	@Test
	void intervalsOfANewPlatformSpanTheLongRecordTheyContain() throws Exception {
		DataManagerTestData.selectOrganism("dm-import");
		// A short record inside a long one leaves the interval open to the long record's end.
		File bed = DataManagerTestData.write(dir, "peaks.bed", "chr1\t100\t2000\tp1\t5", "chr1\t300\t400\tp2\t6",
				"chr1\t1500\t1600\tp3\t7");
		// Set up as the wizard does for a BED file that creates its own platform.
		ImportSampleExecutor executor = new ImportSampleExecutor();
		executor.setSampleFileFormat(SampleFileFormatType.BED);
		executor.setFormat(FormatModel.getBEDFormatModel());
		executor.setCreatePlatform(true);
		// Records 100–2000, 300–400 and 1500–1600 on chr1 all fall inside the first record, so
		// intervals reduction must give one measurement, not the two an end at 400 would leave.
		executor.setPlatformName("dm-import intervals");
		executor.setReduceWay(ReduceNumberWay.INTERVALS);
		executor.setSelectedFiles(new File[] { bed });
		executor.setMatchedFiles(new File[] { bed });
		// The worker passed here is never started; execute runs on this thread and only receives
		// it.
		List<ImportSampleResult> results = executor.execute(new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				return null;
			}
		});
		assertResults(1, results);
		assertEquals(1, results.get(0).getMeasurementCount());
	}

	@Test
	void formatFileKeptWithASampleGivesBackItsChromosomeColumns() throws Exception {
		// Only the platform, format and measurement IDs and the four chromosome column names are
		// set; the test checks that the end and strand columns come back.
		FormatModel format = new FormatModel();
		format.setPlatformID("PL-sft");
		format.setFormatID("FM-sft");
		format.setFormatName("sft");
		format.setMeasurementID("ID");
		format.setChrom("chr");
		format.setChromStart("start");
		format.setChromEnd("end");
		format.setStrand("strand");
		// written as the executor writes it into the sample's folder
		File folder = new File(IOUtils.FOLDER_SAMPLE + "SM-sft");
		folder.mkdirs();
		// Written under "<format ID>.sft" in the folder of sample SM-sft, which
		// getFormatModelFromFile then finds from the sample ID alone.
		DaoFactory.getFileImportSamplesDao().exportFormatData(folder.getPath(), format.getFormatID() + ".sft", format);
		FormatModel kept = SubioFormatFile.getFormatModelFromFile("SM-sft");
		assertEquals("end", kept.getChromEnd());
		assertEquals("strand", kept.getStrand());
	}

	/**
	 * Checks the count, and that every result succeeded, naming the failing sample file in the
	 * message.
	 */
	private static void assertResults(int count, List<ImportSampleResult> results) {
		assertEquals(count, results.size());
		for (ImportSampleResult result : results) {
			assertTrue(result.isStatus(), result.getSampleFileName());
		}
	}
}
