/*
 * Runs GDC searches and downloads against a local GdcServer. Before each test the server starts on
 * a free port over a temp folder holding files.json with four file records and the bodies of those
 * files. GdcService is pointed at it through the GDC_API_BASE_URL_PROPERTY system property, and
 * the temporary folder through IOUtils.FOLDER_TEMPORARY. search applies the project, data-type and
 * workflow filters and returns the hits. The tests hand those hits to a file collector: one
 * download must succeed and one must fail its checksum. After each test the property is cleared
 * and the server closed.
 */
package jp.elvera.ui.datamanager.windows.importsample.gdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.gdc.GdcService;
import jp.elvera.model.gdc.GdcServiceFactory;
import jp.elvera.model.gdc.request.Filter;
import jp.elvera.model.gdc.response.Files.Hit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.gdc.GdcServer;

/**
 * The GDC search (the file type panel's filters through GdcService) and the download of
 * the hits by a collector, against the GDC stand-in.
 */
class GdcFileCollectorTest {

	@TempDir
	Path dir;

	private GdcServer server;

	@BeforeEach
	void startServer() throws Exception {
		Path data = Files.createDirectories(dir.resolve("gdc"));
		// The four records differ in project and workflow. The TCGA-ACC counts search matches only
		// id-a and id-b, and the FPKM search only id-c.
		Files.writeString(data.resolve("files.json"), "["
				+ record("id-b", "b.counts", "TCGA-ACC", "HTSeq - Counts", "case-2") + ","
				+ record("id-a", "a.counts", "TCGA-ACC", "HTSeq - Counts", "case-1") + ","
				+ record("id-c", "c.fpkm", "TCGA-ACC", "HTSeq - FPKM", "case-3") + ","
				+ record("id-d", "d.counts", "TCGA-BRCA", "HTSeq - Counts", "case-4") + "]");
		for (String name : new String[] { "a.counts", "b.counts", "c.fpkm", "d.counts" }) {
			// Each body holds the name's length and the name. For example "a.counts" has 8
			// characters, so its body is "ENSG0001\t8\na.counts\n", the text expected after
			// download.
			Files.writeString(data.resolve(name), "ENSG0001\t" + name.length() + "\n" + name + "\n");
		}
		// Port 0 takes any free port, and the base URL is read back from the server.
		server = new GdcServer(0, data);
		System.setProperty(GdcService.GDC_API_BASE_URL_PROPERTY, server.getBaseURL());
		// Downloads are unpacked under the test's own Temp folder.
		IOUtils.FOLDER_TEMPORARY = dir.resolve("Temp").toString();
	}

	@AfterEach
	void stopServer() {
		System.clearProperty(GdcService.GDC_API_BASE_URL_PROPERTY);
		server.close();
	}

	private static String record(String id, String name, String project, String workflow, String caseId) {
		return "{\"file_id\":\"" + id + "\",\"file_name\":\"" + name + "\",\"data_type\":\"Gene Expression Quantification\","
				+ "\"data_category\":\"Transcriptome Profiling\",\"analysis\":{\"workflow_type\":\"" + workflow + "\"},"
				+ "\"cases\":[{\"submitter_id\":\"" + caseId + "\",\"project\":{\"project_id\":\"" + project + "\"}}]}";
	}

	private static List<Hit> search(String workflow) {
		GdcService service = GdcServiceFactory.create();
		// The status call checks that the service answers before searching.
		assertTrue(service.status().blockingGet().isUp());
		jp.elvera.model.gdc.response.Files files = service.files(Set.of(
				new Filter(jp.elvera.model.gdc.response.Files.FIELD_PROJECT_ID, "TCGA-ACC"),
				new Filter(jp.elvera.model.gdc.response.Files.FIELD_DATA_TYPE, "Gene Expression Quantification"),
				new Filter(jp.elvera.model.gdc.response.Files.FIELD_WORKFLOW_TYPE, workflow)), 1).blockingFirst();
		// All hits must have come on one page, which holds only if the response is filled and the
		// page is the last.
		assertTrue(files.isFilled() && files.data.pagination.isLastPage());
		return files.data.hits;
	}

	@Test
	void searchesAndDownloadsTheHitsOfAProject() throws Exception {
		List<Hit> hits = search("HTSeq - Counts");
		// files.json lists id-b before id-a, so the expected order case-1 then case-2 comes from
		// the search, not from the file.
		assertEquals(List.of("case-1", "case-2"), hits.stream().map(h -> h.cases.get(0).submitter_id).collect(Collectors.toList()));

		// two ids in one request: a tar.gz with a MANIFEST, checked against size and md5sum
		List<File> files = new RnaSeqGdcFileCollector(hits).collect().blockingFirst();
		assertEquals(Set.of("a.counts", "b.counts"), files.stream().map(File::getName).collect(Collectors.toSet()));
		for (File file : files) {
			assertEquals("ENSG0001\t8\n" + file.getName() + "\n", Files.readString(file.toPath(), StandardCharsets.UTF_8));
		}
	}

	@Test
	void refusesAFileWhoseChecksumDiffers() {
		List<Hit> hits = search("HTSeq - FPKM");
		assertEquals(1, hits.size());
		// A checksum that the body of c.fpkm does not have.
		hits.get(0).md5sum = "0123456789abcdef0123456789abcdef";

		// one id: the file as it is, which fails the check on every retry
		Exception e = assertThrows(Exception.class, () -> new MethylationArrayGdcFileCollector(hits).collect().blockingFirst());
		// The error may reach the test wrapped once, so the cause is unwrapped when it exists.
		assertInstanceOf(BadContentException.class, e.getCause() == null ? e : e.getCause());
	}
}
