/*
 * Checks that KallistoReferenceDownload fetches from the hosts set in system properties and
 * extracts only the index files. A local FileServer serves, from a temp folder, a tar.xz index
 * archive and a gzipped GTF, both laid out as the first species' names require. The properties
 * elvera.kallisto.indexBaseUrl and gtfBaseUrl point the download at that server and are cleared in
 * a finally block. The second test builds archives that extract must refuse. tarXz writes each
 * archive from a map of entry names to text.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

import stubs.files.FileServer;

class KallistoReferenceDownloadTest {

	@Test
	void theIndexAndGtfComeFromTheConfiguredHostsAndOnlyTheIndexFilesAreExtracted(@TempDir Path temp)
			throws Exception {
		// The first species' download, ensembl and gtf names build both the served paths and the
		// URLs asked for, so the two must agree.
		KallistoReferenceDownload.Species human = KallistoReferenceDownload.SPECIES.get(0);
		Path served = Files.createDirectories(temp.resolve("served"));
		tarXz(served.resolve(human.download() + "_index_standard.tar.xz"),
				Map.of("human/index.idx", "INDEX", "human/t2g.txt", "T1\tG1", "human/README", "ignored"));
		Path gtf = Files.createDirectories(served.resolve(human.ensembl())).resolve(human.gtf());
		try (OutputStream output = new GZIPOutputStream(Files.newOutputStream(gtf))) {
			output.write("chr1\ttest\texon\t1\t10\t.\t+\t.\tgene_id \"G1\";\n".getBytes(StandardCharsets.UTF_8));
		}
		Path folder = Files.createDirectories(temp.resolve("reference"));
		try (FileServer server = new FileServer(served, 0)) {
			// Set before indexBaseUrl() and gtfBaseUrl() are read below, so both resolve to the
			// local server.
			System.setProperty("elvera.kallisto.indexBaseUrl", server.baseUrl());
			System.setProperty("elvera.kallisto.gtfBaseUrl", server.baseUrl());
			Path archive = folder.resolve("reference.tar.xz");
			KallistoReferenceDownload.download(URI.create(KallistoReferenceDownload.indexBaseUrl() + human.download()
					+ "_index_standard.tar.xz"), archive);
			KallistoReferenceDownload.extract(archive, folder);
			KallistoReferenceDownload.download(URI.create(KallistoReferenceDownload.gtfBaseUrl() + human.ensembl() + "/"
					+ human.gtf()), folder.resolve(human.gtf()));
			// A file the server does not have makes download throw an IOException.
			assertThrows(IOException.class, () -> KallistoReferenceDownload.download(
					URI.create(server.baseUrl() + "missing.tar.xz"), folder.resolve("missing.tar.xz")));
		} finally {
			System.clearProperty("elvera.kallisto.indexBaseUrl");
			System.clearProperty("elvera.kallisto.gtfBaseUrl");
		}
		// The archive's "human/" folder is dropped: index.idx and t2g.txt land directly in the
		// folder, and README is not extracted.
		assertEquals("INDEX", Files.readString(folder.resolve("index.idx")));
		assertTrue(Files.exists(folder.resolve("t2g.txt")));
		assertFalse(Files.exists(folder.resolve("README")));
		// The GTF is saved as served, still compressed, byte for byte.
		assertArrayEquals(Files.readAllBytes(gtf), Files.readAllBytes(folder.resolve(human.gtf())));
	}

	@Test
	void anArchiveEntryLeavingTheFolderOrWithoutIndexIsRefused(@TempDir Path temp) throws Exception {
		Path unsafe = temp.resolve("unsafe.tar.xz");
		// An entry named "../index.idx" would be written outside the target folder, so extract
		// must refuse it.
		tarXz(unsafe, Map.of("../index.idx", "INDEX"));
		assertThrows(IOException.class, () -> KallistoReferenceDownload.extract(unsafe,
				Files.createDirectories(temp.resolve("a"))));
		Path empty = temp.resolve("empty.tar.xz");
		// An archive without index.idx is also refused.
		tarXz(empty, Map.of("human/t2g.txt", "T1\tG1"));
		assertThrows(IOException.class, () -> KallistoReferenceDownload.extract(empty,
				Files.createDirectories(temp.resolve("b"))));
	}

	private static void tarXz(Path archive, Map<String, String> entries) throws IOException {
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
				new XZOutputStream(Files.newOutputStream(archive), new LZMA2Options()))) {
			for (Map.Entry<String, String> entry : entries.entrySet()) {
				byte[] bytes = entry.getValue().getBytes(StandardCharsets.UTF_8);
				// The second argument keeps the entry name as given instead of stripping a leading
				// root, so "../" names reach the archive unchanged.
				TarArchiveEntry item = new TarArchiveEntry(entry.getKey(), true);
				// Tar needs an entry's size before the entry is started; it must equal the number
				// of bytes written.
				item.setSize(bytes.length);
				tar.putArchiveEntry(item);
				tar.write(bytes);
				tar.closeArchiveEntry();
			}
		}
	}
}
