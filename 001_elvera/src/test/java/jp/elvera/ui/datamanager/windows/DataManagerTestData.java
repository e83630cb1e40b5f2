package jp.elvera.ui.datamanager.windows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.OrganismDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.model.FormatModel;
import jp.elvera.model.Organism;
import jp.elvera.ui.datamanager.windows.importsample.ImportSampleExecutor;
import jp.elvera.ui.datamanager.windows.importsample.ImportSampleResult;
import jp.elvera.ui.datamanager.windows.importsample.SampleFileFormatType;
import jp.elvera.ui.datamanager.windows.importsample.SelectFormatFacade;

/**
 * Test data of the Data Manager tests: an organism, files, a platform, a format and imported
 * samples, made the way the program's windows make them.
 */
public final class DataManagerTestData {

	static {
		prepareWorkingFolder();
	}

	/**
	 * Each test class runs in a JVM of its own in the build's shared working folder; the data
	 * folder and settings that earlier classes left there are removed before the program first
	 * touches them in this JVM.
	 */
	static synchronized void prepareWorkingFolder() {
		if (prepared) {
			return;
		}
		prepared = true;
		try {
			FileUtils.deleteDirectory(new File("Files"));
			Files.deleteIfExists(Path.of("subio.settings"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean prepared;

	private DataManagerTestData() {
	}

	/** Adds an organism of this name (when missing) as the Edit Organisms window does, and selects it. */
	public static Organism selectOrganism(String name) {
		OrganismDao dao = DaoFactory.createOrganismDao();
		List<Organism> list;
		try {
			dao.open();
			list = new ArrayList<>(dao.getOrganismList());
			if (list.stream().noneMatch(o -> name.equals(o.getName()))) {
				list.add(new Organism(null, name));
				dao.updateData(list);
				list = dao.getOrganismList();
			}
		} finally {
			dao.close();
		}
		Organism organism = list.stream().filter(o -> name.equals(o.getName())).findFirst().get();
		OrganismSelectionModel.INSTANCE.setSelected(organism);
		return organism;
	}

	public static File write(Path dir, String name, String... lines) throws IOException {
		return Files.write(dir.resolve(name), Arrays.asList(lines), StandardCharsets.UTF_8).toFile();
	}

	/**
	 * Creates a platform from a tab-delimited file with its header in row 1, as New Platform does
	 * without location columns.
	 * @param idColumn the 1-based column of the measurement IDs
	 */
	public static String createPlatform(String name, File file, int idColumn, String organismID) {
		NewPlatformFacade facade = new NewPlatformFacade();
		Object[][] data = facade.getPlatformData(file.getAbsolutePath());
		List<NewPlatformColumnModel> columnList = new ArrayList<>();
		for (Object header : data[0]) {
			NewPlatformColumnModel column = new NewPlatformColumnModel();
			column.setName(header.toString());
			columnList.add(column);
		}
		columnList.get(idColumn - 1).setID("MEASUREMENT_ID");
		for (String[] column : new String[][] { { "CHROM", "chrom" }, { "CHROM_START", "chromStart" }, { "CHROM_END", "chromEnd" },
				{ "STRAND", "strand" }, { "NAME", "name" }, { "SCORE", "score" }, { "BLOCK_SIZES", "blockSizes" }, { "BLOCK_STARTS", "blockStarts" } }) {
			columnList.add(new NewPlatformColumnModel(column[0], column[1]));
		}
		String platformID = facade.getNewPlatformID();
		facade.clearPlatformDirectory(platformID);
		facade.savePlatformData(platformID, name, 1, idColumn, data.length - 1, file.getAbsolutePath(), columnList, data, organismID);
		facade.createPlatformDirectory(platformID);
		return platformID;
	}

	/**
	 * Imports a BED file as a genome of the organism, as the New Genome wizard does.
	 * @param columns how many of the twelve BED columns, in their order, the genome has
	 * @return the genome's ID
	 */
	public static String createGenome(String name, File bed, int columns, String organismID) {
		// The twelve BED columns with the IDs that the wizard gives them.
		String[][] bedColumns = { { "CHROM", "chrom" }, { "CHROM_START", "chromStart" }, { "CHROM_END", "chromEnd" }, { "NAME", "name" },
				{ "SCORE", "score" }, { "STRAND", "strand" }, { "THICK_START", "thickStart" }, { "THICK_END", "thickEnd" },
				{ "ITEM_RGB", "itemRgb" }, { "BLOCK_COUNT", "blockCount" }, { "BLOCK_SIZES", "blockSizes" }, { "BLOCK_STARTS", "blockStarts" } };
		List<NewBiologicalColumnModel> columnList = new ArrayList<>();
		for (int c = 0; c < columns; c++) {
			columnList.add(new NewBiologicalColumnModel(bedColumns[c][0], bedColumns[c][1]));
		}
		NewBiologicalTableFacade facade = new NewBiologicalTableFacade();
		String id = facade.getNewBiologicalTableID();
		facade.createBiologicalDirectory(id);
		facade.saveBiologicalData(id, name, 1, 1, columnList, bed.getAbsolutePath(), organismID, null);
		return id;
	}

	/** Stores a new format of a platform (header in row 1, data from row 2), as the wizard's Select Format page does. */
	public static FormatModel saveFormat(String platformID, String name, String idColumn, String ch1Raw, String ch2Raw) {
		FormatModel format = new FormatModel();
		format.setPlatformID(platformID);
		format.setFormatName(name);
		format.setHeaderRow(1);
		format.setDataRow(2);
		format.setMeasurementID(idColumn);
		format.setCh1RawSignal(ch1Raw);
		format.setCh2RawSignal(ch2Raw);
		new SelectFormatFacade().createFormatData(format);
		return format;
	}

	/**
	 * Imports one-colour sample files (columns "ID" and "Signal") into a platform with a new format of
	 * the platform's name, as {@link #importSamples} does.
	 * @return the IDs of the imported samples
	 */
	public static String[] importSignalSamples(String platformID, String platformName, File... files) {
		FormatModel format = saveFormat(platformID, platformName, "ID", "Signal", null);
		return importSamples(platformID, platformName, format, files).stream().map(ImportSampleResult::getSampleID)
				.toArray(String[]::new);
	}

	/**
	 * Imports tab-delimited sample files into a platform with the choices that the Import Samples
	 * Wizard's pages hand to its executor.
	 */
	public static List<ImportSampleResult> importSamples(String platformID, String platformName, FormatModel format, File... files) {
		ImportSampleExecutor executor = new ImportSampleExecutor();
		executor.setSampleFileFormat(SampleFileFormatType.TSV);
		executor.setSelectedFiles(files);
		executor.setCreatePlatform(false);
		executor.setPlatformID(platformID);
		executor.setPlatformName(platformName);
		executor.setFormat(format);
		executor.setMatchedFiles(files);
		return executor.execute(new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				return null;
			}
		});
	}
}
