package jp.elvera.ui;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.Subio;
import jp.elvera.framework.io.IOUtils;

/**
 * The full backup dialog (GUI: needs a display, e.g. xvfb-run).
 */
class BackupEntireDataDialogTest {

	@TempDir
	Path dir;

	@Test
	void cancelWhileTheBackupRunsLeavesNoArchive() throws Exception {
		Path temp = Files.createDirectories(dir.resolve("Files/Temp"));
		// many temporary files, so that cleaning them up takes a while before the archive is begun
		for (int i = 0; i < 20000; i++) {
			Files.createFile(temp.resolve("t" + i));
		}
		Subio.CONFIG_FILE_NAME = dir.resolve("subio.settings").toString();
		IOUtils.FOLDER_PARENT = dir.resolve("Files").toString();
		IOUtils.FOLDER_TEMPORARY = temp.toString();
		IOUtils.FOLDER_PLUGINS = dir.resolve("plugins").toString();
		IOUtils.FOLDER_ACTIVATION_KEYS = dir.resolve("activationkeys").toString();
		Path destination = dir.resolve("backup.zip");

		BackupEntireDataDialog dialog = onEdt(() -> new BackupEntireDataDialog(null, destination.toFile()));
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		Thread worker = null;
		for (long end = System.currentTimeMillis() + 30000; worker == null && System.currentTimeMillis() < end;) {
			worker = Thread.getAllStackTraces().entrySet().stream().filter(e -> backingUp(e.getValue())).map(e -> e.getKey())
					.findFirst().orElse(null);
		}
		// Cancel while the worker still runs, before it has begun the archive
		assertTrue(worker != null && !Files.exists(destination));
		onEdt(() -> { button(dialog, "Cancel").doClick(); return null; });

		for (long end = System.currentTimeMillis() + 60000; backingUp(worker.getStackTrace()) && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// once the worker has stopped, no archive is left
		assertFalse(backingUp(worker.getStackTrace()));
		assertFalse(Files.exists(destination));
	}

	private static boolean backingUp(StackTraceElement[] stack) {
		return Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(BackupEntireDataDialog.class.getName() + "$Worker")
				&& f.getMethodName().equals("doInBackground"));
	}
}
