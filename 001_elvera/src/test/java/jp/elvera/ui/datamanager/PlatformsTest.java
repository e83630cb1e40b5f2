/*
 * Two tests of the Data Manager's platforms, both under the organism "dm-platform" that
 * DataManagerTestData adds if missing and selects. The first builds two small platforms from
 * tab-delimited files and then works through facades: rename, export, edit formats, import formats
 * in a ManageFormatWindow whose choosers are answered by ProgramDriver.answerNextDialog, and
 * merge. It checks the row counts and names that PlatformPanelFacade.setTableData reports. The
 * second starts the main window and goes through the New Platform wizard by clicking its buttons,
 * then reads the new platform's columns back through EditPlatformFacade.
 */
package jp.elvera.ui.datamanager;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.findAll;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.model.FormatModel;
import jp.elvera.model.Organism;
import jp.elvera.model.PlatformSelectionModel;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.datamanager.windows.EditPlatformFacade;
import jp.elvera.ui.datamanager.windows.ManageFormatFacade;
import jp.elvera.ui.datamanager.windows.ManageFormatWindow;
import jp.elvera.ui.datamanager.windows.MergePlatformFacade;
import jp.elvera.ui.datamanager.windows.NewPlatformWizard;
import jp.elvera.ui.datamanager.windows.ProgramDriver;
import jp.elvera.ui.datamanager.windows.RenamePlatformFacade;

/**
 * Platforms made from platform files are listed, renamed, exported, their formats edited
 * and imported, and merged, through the facades of the Data Manager's platform panel and windows
 * (Manage Format's own buttons for the import). A platform made in the New Platform wizard names
 * its columns from the header row.
 */
class PlatformsTest {

	/**
	 * JUnit gives each test a fresh folder for its input files and the export.
	 */
	@TempDir
	Path dir;

	@Test
	void platformIsListedRenamedExportedAndMerged() throws Exception {
		Organism organism = DataManagerTestData.selectOrganism("dm-platform");
		// The nanoTime suffix keeps these platform names apart from those of earlier runs under
		// the same organism.
		String name = "dm-platform " + System.nanoTime();
		// Platform A has four lines, so createPlatform stores 4 - 1 = 3 data rows, with the IDs in
		// column 2.
		String a = DataManagerTestData.createPlatform(name + " A",
				DataManagerTestData.write(dir, "a.txt", "Gene\tID", "g1\tP1", "g2\tP2", "g3\tP3"), 2, organism.getID());
		// Platform B shares P3 with A and adds P4, which gives the merge at the end an overlap to
		// handle.
		String b = DataManagerTestData.createPlatform(name + " B",
				DataManagerTestData.write(dir, "b.txt", "ID", "P3", "P4"), 1, organism.getID());

		new RenamePlatformFacade().updatePlatformName(a, name + " A'");
		Object[] row = row(organism, name + " A'");
		// Column 1 of a panel row holds the row count. Finding the row under the new name also
		// shows that the rename was stored.
		assertEquals(3, row[1]);

		PlatformPanelFacade facade = new PlatformPanelFacade();
		File exported = dir.resolve("export.txt").toFile();
		facade.exportPlatform(exported, a);
		String text = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
		// The export must carry the header name, an ID and a value from another column.
		assertTrue(text.contains("Gene") && text.contains("P3") && text.contains("g2"), text);

		// Manage Formats lists the formats of every platform and saves them back together.
		DataManagerTestData.saveFormat(a, "dm-platform fa", "ID", "S", null);
		DataManagerTestData.saveFormat(b, "dm-platform fb", "ID", "S", null);
		ManageFormatFacade formats = new ManageFormatFacade();
		List<FormatModel> list = formats.getFormatInformation(a);
		// get() fails the test with NoSuchElementException if the list read for A lacks A's
		// format.
		list.stream().filter(f -> "dm-platform fa".equals(f.getFormatName())).findFirst().get().setFormatName("dm-platform fa2");
		formats.saveFormatInformation(list);
		List<FormatModel> saved = formats.getFormatInformation(b);
		// The list read through B must have the same size as the list saved through A and must
		// show A's renamed format.
		assertEquals(list.size(), saved.size());
		assertTrue(saved.stream().anyMatch(f -> "dm-platform fa2".equals(f.getFormatName())));

		// Two format files imported in Manage Format are both stored when OK is pressed.
		ManageFormatWindow window = onEdt(() -> new ManageFormatWindow((Frame) null));
		onEdt(() -> {
			// The platform is set before Import is clicked, so that the imported formats belong to
			// A.
			window.setPlatformID(a);
			return null;
		});
		for (String f : new String[] { "dm-platform i1", "dm-platform i2" }) {
			// The answering thread starts before the click, because the click runs inside
			// invokeAndWait and returns only once the chooser has closed.
			Thread answer = ProgramDriver.answerNextDialog(DataManagerTestData.write(dir, f + ".sft", "P\tX\t" + f + "\t1\t2\tID"));
			onEdt(() -> {
				button(window, "Import").doClick();
				return null;
			});
			// Joining makes sure each chooser was answered before the next Import is clicked.
			answer.join();
		}
		onEdt(() -> {
			button(window, "OK").doClick();
			return null;
		});
		assertEquals(2, formats.getFormatInformation(a).stream().filter(f -> f.getFormatName().startsWith("dm-platform i")).count());

		assertTrue(new MergePlatformFacade().savePlatform(a, b, true, true));
		assertEquals(4, row(organism, name + " A'")[1]);
		assertTrue(Arrays.stream(facade.setTableData(organism.getID())).noneMatch(r -> (name + " B").equals(r[0])));
	}

	@Test
	void newPlatformNamesItsColumnsFromTheHeaderRow() throws Exception {
		// The program starts once per JVM, and the main frame is reused on later calls.
		JFrame frame = ProgramDriver.startProgram();
		onEdt(() -> DataManagerTestData.selectOrganism("dm-platform"));
		String name = "dm-platform new " + System.nanoTime();
		File file = DataManagerTestData.write(dir, "new.txt", "Gene\tID", "g1\tP1", "g2\tP2");

		// The click is sent with invokeLater so that this thread is not held while the wizard is
		// open, and waitFor polls until it shows.
		SwingUtilities.invokeLater(tip(frame, "New Platform")::doClick);
		waitFor(() -> showing(NewPlatformWizard.class) != null);
		NewPlatformWizard wizard = onEdt(() -> showing(NewPlatformWizard.class));
		onEdt(() -> {
			// The first text field found in the wizard is taken as the platform name.
			find(wizard, JTextField.class, t -> true).setText(name);
			return null;
		});
		Thread answer = ProgramDriver.answerNextDialog(file);
		SwingUtilities.invokeLater(() -> button(wizard, "Select File").doClick());
		answer.join();
		click(wizard, "Next >");
		// A visible glass pane is treated as the wizard being busy, so the test waits until the
		// preview table shows and the glass pane is hidden.
		waitFor(() -> find(wizard, JTable.class, JTable::isShowing) != null && !wizard.getGlassPane().isVisible());
		// Header row 1 stays; the IDs are in column 2, and the user then clicks a data row.
		onEdt(() -> {
			// Index 1 is the second spinner in findAll's depth-first order.
			findAll(wizard, JSpinner.class).get(1).setValue(2);
			// View row 1 is the row below the header row.
			find(wizard, JTable.class, t -> true).setRowSelectionInterval(1, 1);
			return null;
		});
		click(wizard, "Next >");
		click(wizard, "Finish");
		waitFor(() -> showing(NewPlatformWizard.class) == null);

		// This reads the platform that the selection model holds after Finish, which the test
		// expects to be the new one.
		List<String> names = Arrays.stream(new EditPlatformFacade().getHeaderColumn(PlatformSelectionModel.INSTANCE.getID()))
				.map(SelectableColumnModel::getName).collect(Collectors.toList());
		assertTrue(names.contains("Gene") && names.contains("ID"), names.toString());
	}

	/** Clicks the wizard's button once it is there and the wizard takes input. */
	private static void click(NewPlatformWizard wizard, String text) throws Exception {
		// Presence, enabled state and a hidden glass pane must all hold together, because a button
		// can exist before its page accepts clicks.
		waitFor(() -> button(wizard, text) != null && button(wizard, text).isEnabled() && !wizard.getGlassPane().isVisible());
		SwingUtilities.invokeLater(() -> button(wizard, text).doClick());
	}

	private static Object[] row(Organism organism, String name) {
		// Column 0 holds the platform name. get() fails if no row has that name.
		return Arrays.stream(new PlatformPanelFacade().setTableData(organism.getID())).filter(r -> name.equals(r[0])).findFirst().get();
	}
}
