package jp.elvera.model.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.elvera.MacOSJvm;
import jp.elvera.framework.io.IOUtils;

import org.apache.commons.lang3.SystemUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.updater.UpdateServer;

/**
 * Check for Updates: the update controller of a macOS JVM learns the newer version from
 * the update service stand-in and downloads its installer; on Linux it reports the platform as not
 * supported.
 */
class UpdateControllerTest {

	@TempDir
	File dir;

	@Test
	void findsANewerVersionAndDownloadsIt() throws Exception {
		File installer = new File(dir, "installer.dmg");
		Files.writeString(installer.toPath(), "installer");
		try (UpdateServer server = new UpdateServer(0, "99.1.1", installer.toPath())) {
			String output = MacOSJvm.run(dir, UpdateControllerTest.class,
					List.of(UpdaterService.BASE_URL_PROPERTY + "=" + server.getBaseURL()), dir.getPath());
			assertTrue(output.contains("UPDATABLE 99.1.1 installer\n"), output);
		}
		if (SystemUtils.IS_OS_LINUX) {
			Throwable e = assertThrows(RuntimeException.class, () -> new UpdateController().prepare().blockingAwait());
			assertEquals("This platform is not supported.", e.getMessage());
		}
	}

	/** The check and download in the macOS JVM: prints the state, the version and the installer. */
	public static void main(String[] args) throws Exception {
		IOUtils.FOLDER_TEMPORARY = args[0];
		UpdateController controller = new UpdateController();
		controller.prepare().blockingAwait();
		File file = controller.download();
		System.out.println(controller.getUpdateState() + " " + controller.getLatestVersion() + " " + Files.readString(file.toPath()));
		System.exit(0);
	}
}
