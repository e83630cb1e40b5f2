package jp.elvera.ui.datamanager;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.model.FormatModel;
import jp.elvera.model.Organism;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.datamanager.windows.ManageFormatFacade;
import jp.elvera.ui.datamanager.windows.ManageFormatWindow;
import jp.elvera.ui.datamanager.windows.MergePlatformFacade;
import jp.elvera.ui.datamanager.windows.ProgramDriver;
import jp.elvera.ui.datamanager.windows.RenamePlatformFacade;

/**
 * Job 5: platforms made from platform files are listed, renamed, exported, their formats edited
 * and imported, and merged, through the facades of the Data Manager's platform panel and windows
 * (Manage Format's own buttons for the import).
 */
class PlatformsTest {

	@TempDir
	Path dir;

	@Test
	void platformIsListedRenamedExportedAndMerged() throws Exception {
		Organism organism = DataManagerTestData.selectOrganism("dm-platform");
		String name = "dm-platform " + System.nanoTime();
		String a = DataManagerTestData.createPlatform(name + " A",
				DataManagerTestData.write(dir, "a.txt", "Gene\tID", "g1\tP1", "g2\tP2", "g3\tP3"), 2, organism.getID());
		String b = DataManagerTestData.createPlatform(name + " B",
				DataManagerTestData.write(dir, "b.txt", "ID", "P3", "P4"), 1, organism.getID());

		new RenamePlatformFacade().updatePlatformName(a, name + " A'");
		Object[] row = row(organism, name + " A'");
		assertEquals(3, row[1]);

		PlatformPanelFacade facade = new PlatformPanelFacade();
		File exported = dir.resolve("export.txt").toFile();
		facade.exportPlatform(exported, a);
		String text = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("Gene") && text.contains("P3") && text.contains("g2"), text);

		// Manage Formats lists the formats of every platform and saves them back together.
		DataManagerTestData.saveFormat(a, "dm-platform fa", "ID", "S", null);
		DataManagerTestData.saveFormat(b, "dm-platform fb", "ID", "S", null);
		ManageFormatFacade formats = new ManageFormatFacade();
		List<FormatModel> list = formats.getFormatInformation(a);
		list.stream().filter(f -> "dm-platform fa".equals(f.getFormatName())).findFirst().get().setFormatName("dm-platform fa2");
		formats.saveFormatInformation(list);
		List<FormatModel> saved = formats.getFormatInformation(b);
		assertEquals(list.size(), saved.size());
		assertTrue(saved.stream().anyMatch(f -> "dm-platform fa2".equals(f.getFormatName())));

		// Two format files imported in Manage Format are both stored when OK is pressed.
		ManageFormatWindow window = onEdt(() -> new ManageFormatWindow((Frame) null));
		onEdt(() -> {
			window.setPlatformID(a);
			return null;
		});
		for (String f : new String[] { "dm-platform i1", "dm-platform i2" }) {
			Thread answer = ProgramDriver.answerNextDialog(DataManagerTestData.write(dir, f + ".sft", "P\tX\t" + f + "\t1\t2\tID"));
			onEdt(() -> {
				button(window, "Import").doClick();
				return null;
			});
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

	private static Object[] row(Organism organism, String name) {
		return Arrays.stream(new PlatformPanelFacade().setTableData(organism.getID())).filter(r -> name.equals(r[0])).findFirst().get();
	}
}
