/*
 * Starts the program in a child JVM and inspects what it leaves on disk. Each start() call copies
 * config.xml into the @TempDir folder and runs Probe there, then returns Probe's last output line.
 * query() opens Files/main.db in that folder over JDBC. The folder persists across the starts of
 * one test, so a later start sees the database and settings of an earlier one. Tests also seed an
 * older database, or call Subio.main in this JVM for the version option.
 */
package jp.elvera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.LoadStateEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program the way the start command does, in a separate JVM whose working folder is a
 * temporary folder (GUI: needs a display, e.g. under xvfb-run).
 */
class SubioTest {

	@TempDir
	Path dir;

	@Test
	void firstStartOnAnEmptyFolderCreatesDatabaseFoldersAndSettingsThatLaterStartsKeep() throws Exception {
		assertEquals("LOADED", start());

		// The first start on an empty folder must create the program's folder tree.
		assertTrue(Files.isDirectory(dir.resolve("Files/Temp")));
		// Concatenates the stored major, minor and build numbers, so the new database records the
		// same version that the -v option reports.
		assertEquals("1.20.3100", query("SELECT MajorVersion || '.' || MinorVersion || '.' || BuildNumber FROM SubioPlatformVersion"));
		// the organism of an installed database is selected and saved as the last loaded one
		assertTrue(Files.readString(dir.resolve("subio.settings")).contains("jp.elvera.lastLoadedOrganism = OR1"));

		// query uses executeQuery, which needs a result set, so the insert returns the new ID
		// through RETURNING; the value is ignored.
		query("INSERT INTO Organism (OrganismID, OrganismName, Seq, ActiveFlag) VALUES (?, ?, ?, ?) RETURNING OrganismID",
				"OR2", "Mouse", 2, 1);
		assertEquals("LOADED", start());
		// A count of 2 shows that the second start kept the existing database and its added row
		// instead of recreating it.
		assertEquals("2", query("SELECT COUNT(*) FROM Organism"));
	}

	@Test
	void firstStartOnAFolderWithoutConfigXmlUsesTheDefaultSettingsFile() throws Exception {
		// Without config.xml, the program must still load and write subio.settings.
		assertEquals("LOADED", start(false));
		assertTrue(Files.exists(dir.resolve("subio.settings")));
	}

	@Test
	void updateStepsRunOnADatabaseOfAnOlderVersion() throws Exception {
		// an installed 1.9 database: no pathway and flag set tables yet
		Files.createDirectories(dir.resolve("Files/SE"));
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("Files/main.db"));
				Statement stmt = conn.createStatement();
				InputStream in = getClass().getResourceAsStream("/jp/elvera/dao/database/schema.sql")) {
			// Removes whole "--" comment lines before splitting on ";" so that no comment text is
			// left inside a statement; blank pieces, such as the one after the last ";", are
			// skipped.
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";")) {
				if (!sql.isBlank()) {
					stmt.executeUpdate(sql);
				}
			}
			// Dropping these three tables and setting the version to 1.9.0 gives the start a
			// database whose update steps are still pending.
			stmt.executeUpdate("DROP TABLE Pathway");
			stmt.executeUpdate("DROP TABLE FlagSet");
			stmt.executeUpdate("DROP TABLE FlagSetItem");
			try (PreparedStatement version = conn.prepareStatement("UPDATE SubioPlatformVersion SET MinorVersion = ?, BuildNumber = ?")) {
				version.setInt(1, 9);
				version.setInt(2, 0);
				version.executeUpdate();
			}
		}

		assertEquals("LOADED", start());

		assertEquals("1.20.3100", query("SELECT MajorVersion || '.' || MinorVersion || '.' || BuildNumber FROM SubioPlatformVersion"));
		// All three dropped tables exist again after the update steps.
		assertEquals("3", query("SELECT COUNT(*) FROM sqlite_master WHERE name IN (?, ?, ?)", "Pathway", "FlagSet", "FlagSetItem"));
	}

	@Test
	void versionOptionWritesTheVersionProperties() throws Exception {
		final File file = dir.resolve("version.properties").toFile();
		// Runs in this JVM: the -v option only writes the version file, so no child process is
		// needed.
		Subio.main(new String[] { "-v", file.getPath() });

		final Properties p = new Properties();
		try (InputStream in = Files.newInputStream(file.toPath())) {
			p.load(in);
		}
		assertEquals("1", p.getProperty("major"));
		assertEquals("20", p.getProperty("minor"));
		assertEquals("3100", p.getProperty("build"));
		assertEquals("true", p.getProperty("production"));
		assertTrue(p.getProperty("copyright").startsWith("Copyright"));
	}

	/**
	 * Lays out {@link #dir} as the start command does (the shipped config.xml), runs {@link Probe}
	 * there and returns its last line of output.
	 */
	private String start() throws Exception {
		return start(true);
	}

	private String start(final boolean withConfig) throws Exception {
		if (withConfig) {
			// The basedir property set by the build locates the module; "." is the fallback.
			// REPLACE_EXISTING lets a second start in the same folder overwrite the copy.
			Files.copy(Path.of(System.getProperty("basedir", "."), "src/main/config/config.xml"), dir.resolve("config.xml"),
					StandardCopyOption.REPLACE_EXISTING);
		}
		// The child uses this JVM's java binary and class path, with the temporary folder as its
		// working folder.
		final Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Probe.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// Output is read to its end before waiting, so a child that fills the pipe cannot block;
		// stderr is merged into it.
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The limit exceeds Probe's own 2-minute wait, so a slow load normally shows up as TIMEOUT
		// in the output, not as a failed wait.
		assertTrue(process.waitFor(3, TimeUnit.MINUTES), output);
		// The last line is Probe's verdict: LOADED, NOT VISIBLE or TIMEOUT. Earlier lines are the
		// program's own output.
		final String[] lines = output.strip().split("\\R");
		assertEquals("LOADED", lines[lines.length - 1], output);
		return lines[lines.length - 1];
	}

	/**
	 * Binds the values to parameters 1..n and returns the first column of the first row as a
	 * string, or null when there is no row.
	 */
	private String query(final String sql, final Object... values) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("Files/main.db"));
				PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Starts the program in the working folder, waits until the platform has loaded and the start
	 * has ended, and exits (which saves the settings).
	 */
	public static class Probe {
		public static void main(final String[] args) throws Exception {
			final CountDownLatch loaded = new CountDownLatch(1);
			// The listener is registered before Subio.main, so the LOADED event cannot fire before
			// anyone listens.
			SubioPlatform.getInstance().addLoadStateListener(event -> {
				if (event.getState() == LoadStateEvent.StateValue.LOADED) {
					loaded.countDown();
				}
			});
			Subio.main(new String[0]);
			// A missed load prints TIMEOUT and exits with 2, which the parent's LOADED assertion
			// then reports together with the output.
			if (!loaded.await(2, TimeUnit.MINUTES)) {
				System.out.println("TIMEOUT");
				System.exit(2);
			}
			// The empty task returns only after the events queued before it on the event thread
			// have run, so the rest of the start finishes before visibility is read.
			SwingUtilities.invokeAndWait(() -> {
			});
			System.out.println(SubioPlatform.getInstance().getMainFrame().isVisible() ? "LOADED" : "NOT VISIBLE");
			// Exiting saves the settings, and the parent reads subio.settings after the process
			// ends.
			System.exit(0);
		}
	}
}
