/*
 * Two GUI tests of the Data Manager's Samples panel. Each test starts the program and creates a
 * platform of P1 and P2 under the organism "dm-samples". It then imports signal samples and
 * selects the platform through PlatformSelectionModel, so that the panel's table fills. The panel
 * and its table are fetched from SubioPlatform's component map under fixed keys. Dialogs opened by
 * clicks are reached by polling with waitFor and answered with answerNextDialog. The first test
 * adds a sample information column and exports a zip. The second attaches a file, reopens the
 * dialog, sorts its rows and cancels, then checks that the file is still there.
 */
package jp.elvera.ui.datamanager.windows;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.ExcelLikeTable;
import jp.elvera.model.Organism;
import jp.elvera.model.PlatformSelectionModel;
import jp.elvera.ui.datamanager.SamplePanel;
import jp.elvera.ui.datamanager.SamplePanelFacade;

/**
 * In the Samples panel of the Data Manager, Edit Sample Information adds a column of
 * sample information, and Export Samples writes the checked samples' files into a zip. Cancelling
 * Edit Sample Information keeps the files attached to the samples.
 */
class EditSamplesTest {

	@TempDir
	Path dir;

	@Test
	void sampleInformationIsEditedAndSamplesExported() throws Exception {
		JFrame frame = ProgramDriver.startProgram();
		Organism organism = onEdt(() -> DataManagerTestData.selectOrganism("dm-samples"));
		String name = "dm-samples " + System.nanoTime();
		// A single ID column, so the ID column is 1 and the platform has the two rows P1 and P2.
		String platformID = DataManagerTestData.createPlatform(name, DataManagerTestData.write(dir, "pl.txt", "ID", "P1", "P2"), 1,
				organism.getID());
		// Each sample file gives one value for each of the platform's IDs.
		DataManagerTestData.importSignalSamples(platformID, name, DataManagerTestData.write(dir, "s1.txt", "ID\tSignal", "P1\t1", "P2\t2"),
				DataManagerTestData.write(dir, "s2.txt", "ID\tSignal", "P1\t3", "P2\t4"),
				// A sample name that ends in ")" without "_" is exported under that name as well.
				DataManagerTestData.write(dir, "s3 (1)", "ID\tSignal", "P1\t5", "P2\t6"));

		// The components are fetched from the platform's component map by key, not by searching
		// the frame.
		SamplePanel panel = (SamplePanel) SubioPlatform.getInstance().getComponentMap().get("DMsamplePanel");
		JTable samples = (JTable) SubioPlatform.getInstance().getComponentMap().get("DMsampleTable");
		onEdt(() -> {
			// Setting the platform is followed by update(), and the test then polls the row count
			// instead of reading it at once.
			PlatformSelectionModel.INSTANCE.setSelectedPlatform(platformID, name);
			PlatformSelectionModel.INSTANCE.update();
			return null;
		});
		waitFor(() -> samples.getRowCount() == 3);
		onEdt(() -> {
			// Column 0 is the check box column. All three rows are checked, so that Edit and
			// Export act on every sample.
			samples.setValueAt(Boolean.TRUE, 0, 0);
			samples.setValueAt(Boolean.TRUE, 1, 0);
			samples.setValueAt(Boolean.TRUE, 2, 0);
			return null;
		});

		AbstractButton edit = tip(panel, "Edit Sample Information");
		// The click goes through invokeLater so that this thread can keep polling while the dialog
		// opens.
		SwingUtilities.invokeLater(edit::doClick);
		waitFor(() -> showing(EditSample.class) != null);
		onEdt(() -> {
			EditSample window = showing(EditSample.class);
			// Three values, one for each checked row.
			window.insertColumnData("Tissue", new String[] { "liver", "brain", "heart" }, null);
			button(window, "OK").doClick();
			return null;
		});
		waitFor(() -> showing(EditSample.class) == null);
		// The columns are read from storage after the window has closed, which shows that OK saved
		// the new column.
		SelectableColumnModel[] columns = new SamplePanelFacade().getSampleColumn(platformID);
		assertTrue(Arrays.stream(columns).anyMatch(c -> "Tissue".equals(c.getName())), Arrays.toString(columns));

		File zip = dir.resolve("samples.zip").toFile();
		// The chooser answer is started before Export is clicked, so it is ready when the save
		// dialog opens.
		Thread answer = ProgramDriver.answerNextDialog(zip);
		AbstractButton export = tip(panel, "Export Samples");
		SwingUtilities.invokeLater(export::doClick);
		answer.join();
		// "Export completed."
		ProgramDriver.answerNextDialog(null).join();
		try (ZipFile entries = new ZipFile(zip)) {
			// One entry for each checked sample, including "s3 (1)".
			assertEquals(3, entries.size());
		}
	}

	@Test
	void cancelKeepsTheFilesOfSortedSamples() throws Exception {
		ProgramDriver.startProgram();
		Organism organism = onEdt(() -> DataManagerTestData.selectOrganism("dm-samples"));
		String name = "dm-samples files " + System.nanoTime();
		String platformID = DataManagerTestData.createPlatform(name, DataManagerTestData.write(dir, "pl.txt", "ID", "P1", "P2"), 1,
				organism.getID());
		// importSignalSamples returns the sample IDs, and the test reads index 0 as the ID of
		// s1.txt.
		String[] sampleIDs = DataManagerTestData.importSignalSamples(platformID, name,
				DataManagerTestData.write(dir, "s1.txt", "ID\tSignal", "P1\t1", "P2\t2"),
				DataManagerTestData.write(dir, "s2.txt", "ID\tSignal", "P1\t3", "P2\t4"));
		JTable samples = (JTable) SubioPlatform.getInstance().getComponentMap().get("DMsampleTable");
		onEdt(() -> {
			PlatformSelectionModel.INSTANCE.setSelectedPlatform(platformID, name);
			PlatformSelectionModel.INSTANCE.update();
			return null;
		});
		waitFor(() -> samples.getRowCount() == 2);

		// A file is attached to s1.txt, as a drop on its Files cell does, and stored with OK.
		File note = Paths.get(IOUtils.FOLDER_SAMPLE, sampleIDs[0], "//Files", "note.txt").toFile();
		note.getParentFile().mkdirs();
		// createNewFile returns true only if the file did not exist yet, so the note starts fresh.
		assertTrue(note.createNewFile());
		openEditSample(samples);
		onEdt(() -> {
			EditSample window = showing(EditSample.class);
			// The ExcelLikeTable is the sample grid of the Edit Sample window.
			JTable table = find(window, ExcelLikeTable.class, t -> true);
			DefaultListModel<File> files = new DefaultListModel<>();
			files.addElement(note);
			// The Files cell takes a DefaultListModel of files. The row is picked by its name in
			// column 0, since the test does not assume the row order.
			table.setValueAt(files, "s1.txt".equals(table.getValueAt(0, 0)) ? 0 : 1, column(table, "Files"));
			button(window, "OK").doClick();
			return null;
		});
		waitFor(() -> showing(EditSample.class) == null);

		// Opened again, the rows are sorted out of their first order and the dialog is cancelled.
		openEditSample(samples);
		onEdt(() -> {
			EditSample window = showing(EditSample.class);
			JTable table = find(window, ExcelLikeTable.class, t -> true);
			// With two rows, one of the two sort orders must put model row 1 first. Descending is
			// tried, and if view row 0 still maps to model row 0, the sort switches to ascending.
			table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.DESCENDING)));
			if (table.convertRowIndexToModel(0) == 0) {
				table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
			}
			button(window, "Cancel").doClick();
			return null;
		});
		waitFor(() -> showing(EditSample.class) == null);
		// The note must still exist after Cancel on the sorted rows.
		assertTrue(note.exists());
	}

	/** Checks both samples in the Samples panel and opens Edit Sample Information. */
	private static void openEditSample(JTable samples) throws Exception {
		onEdt(() -> {
			// Both rows are checked again, so that the dialog opens with both samples.
			samples.setValueAt(Boolean.TRUE, 0, 0);
			samples.setValueAt(Boolean.TRUE, 1, 0);
			return null;
		});
		SamplePanel panel = (SamplePanel) SubioPlatform.getInstance().getComponentMap().get("DMsamplePanel");
		SwingUtilities.invokeLater(tip(panel, "Edit Sample Information")::doClick);
		waitFor(() -> showing(EditSample.class) != null);
	}

	/**
	 * Returns the view index of the column whose header text matches. It fails with the name if no
	 * column matches. The index suits JTable.setValueAt, which takes view indices.
	 */
	private static int column(JTable table, String name) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (name.equals(String.valueOf(table.getColumnModel().getColumn(i).getHeaderValue()))) {
				return i;
			}
		}
		throw new AssertionError(name);
	}
}
