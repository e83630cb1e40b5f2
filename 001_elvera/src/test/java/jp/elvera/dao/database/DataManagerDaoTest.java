package jp.elvera.dao.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import jp.elvera.config.ConfigDOM;
import jp.elvera.dao.CreateFormatDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.OrganismDao;
import jp.elvera.dao.RegionDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dto.ImportSamplesWizardDTO;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.model.FormatModel;
import jp.elvera.model.Organism;
import jp.elvera.model.SeriesImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Round trips of what the Data Manager stores, through the DAOs of {@link DaoFactory} on a new
 * main database (created by DBCoreDao from schema.sql in the test working folder).
 */
class DataManagerDaoTest {

	@BeforeEach
	void newDatabase() throws Exception {
		Files.deleteIfExists(Path.of(new ConfigDOM().getDBPath()));
	}

	@Test
	void organismIsAddedRenamedAndDeleted() {
		final OrganismDao dao = DaoFactory.createOrganismDao();
		try {
			dao.open();
			// as the Organism window does: the whole list is stored, the new one without an ID
			final List<Organism> list = new ArrayList<>(dao.getOrganismList());
			final Organism human = new Organism(null, "Human");
			list.add(human);
			dao.updateData(list);
			assertEquals("OR2", human.getID());
			human.setName("Homo sapiens");
			dao.updateData(list);
			assertEquals(List.of("Unknown", "Homo sapiens"),
					dao.getOrganismList().stream().map(Organism::getName).collect(Collectors.toList()));
			dao.delete(List.of(human));
			assertEquals(1, dao.getOrganismList().size());
		} finally {
			dao.close();
		}
	}

	@Test
	void platformFormatSampleAndSeriesAreStoredAndTrashed() {
		final NewPlatformDao platformDao = DaoFactory.createNewPlatformDao();
		try {
			platformDao.open();
			platformDao.insertData("PL1", new Object[] { "Array", 1, 1, 3, 0, "array.txt", "OR1" });
			assertEquals("Array", platformDao.findActive("OR1").get(0).getPlatformName());
		} finally {
			platformDao.close();
		}

		final FormatModel format = new FormatModel();
		format.setPlatformID("PL1");
		format.setFormatID("FM1");
		format.setFormatName("Two colour");
		format.setHeaderRow(1);
		format.setDataRow(2);
		format.setMeasurementID("ID");
		format.setCh1RawSignal("Cy3");
		format.setCh2RawSignal("Cy5");
		final CreateFormatDao formatDao = DaoFactory.createCreateFormatDao();
		try {
			formatDao.open();
			formatDao.insertData(format);
			final FormatModel read = formatDao.selectFormatInformation("PL1").get(0);
			assertEquals("Cy5", read.getCh2RawSignal());
			assertEquals(2, read.getDataRow());
		} finally {
			formatDao.close();
		}

		final ImportSamplesWizardDTO sample = new ImportSamplesWizardDTO();
		sample.setPlatformID("PL1");
		sample.setSampleID("SM1");
		sample.setSampleName("liver");
		sample.setFormatID("FM1");
		final ImportSamplesDao sampleDao = DaoFactory.createImportSamplesDao();
		try {
			sampleDao.open();
			sampleDao.insertData(sample);
			assertEquals("SM1", sampleDao.getSampleNameIDMap("PL1").get("liver"));
		} finally {
			sampleDao.close();
		}

		final SeriesDao seriesDao = DaoFactory.createSeriesDao();
		final String seriesID;
		try {
			seriesDao.open();
			seriesID = seriesDao.insertData("PL1", "Liver series");
			final SeriesImpl series = seriesDao.selectByID(seriesID);
			assertEquals("Liver series", series.getName());
			final SeriesItemTreeNode tree = seriesDao.getTree(seriesID);
			assertEquals(6, tree.getChildCount());
			assertEquals(SeriesItemTreeNode.ALL_MEASUREMENTS_NAME,
					((SeriesItemTreeNode) tree.getChildAt(0).getChildAt(0)).getID());
		} finally {
			seriesDao.close();
		}

		final TrashCanDao trashCanDao = DaoFactory.createTrashCanDao();
		try {
			trashCanDao.open();
			assertTrue(trashCanDao.removePlatforms(new Object[] { "PL1" }));
			assertTrue(trashCanDao.removeSeries(new Object[] { seriesID }));
			assertEquals(1, trashCanDao.selectRemovedPlatforms("OR1").getRowCount());
			assertEquals(1, trashCanDao.selectRemovedSeries("OR1").getRowCount());
			assertTrue(trashCanDao.recoverPlatforms(new Object[] { "PL1" }));
			assertEquals(0, trashCanDao.selectRemovedPlatforms("OR1").getRowCount());
		} finally {
			trashCanDao.close();
		}
		try {
			platformDao.open();
			assertEquals(1, platformDao.findActive("OR1").size());
		} finally {
			platformDao.close();
		}
	}

	@Test
	void regionListIsStoredAndRead() {
		final RegionImpl region = new RegionImpl(null, "Promoters");
		region.setEntries(new IBiologicalEntry[] { new BiologicalEntry("chr1", 100, 200),
				new BiologicalEntry("chr2", 300, 400) });
		final RegionDao dao = DaoFactory.createRegionDao();
		try {
			dao.open();
			dao.saveRegion("OR1", region);
			assertEquals("RG1", region.getID());
			assertEquals("Promoters", dao.findActive("OR1").get(0).getRegionName());
			final IRegion read = dao.getRegion("RG1");
			assertEquals(2, read.getEntries().length);
		} finally {
			dao.close();
		}
	}
}
