/*
 * Each test takes a DAO from DaoFactory, calls open, and closes it in a finally block, so the
 * shared database connection is released even when an assertion fails. New IDs come from nextID,
 * which draws on the database's sequences; fresh organisms come from createOrganism. Tests that
 * need an older or broken state write rows, tables, triggers or files directly over JDBC, at the
 * path from ConfigDOM.getDBPath or under the IOUtils folders. They then run the DAO step and check
 * the result over the same kind of connection.
 */
package jp.elvera.dao.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import jp.elvera.config.ConfigDOM;
import jp.elvera.dao.CreateFormatDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.OrganismDao;
import jp.elvera.dao.ProcessedSignalDataDao;
import jp.elvera.dao.ProfileDao;
import jp.elvera.dao.RawSampleDataDao;
import jp.elvera.dao.RegionDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dao.TreeDao;
import jp.elvera.dao.UpdateV1_17Dao;
import jp.elvera.dao.UpdateV1_6Dao;
import jp.elvera.dao.UpdateV1_7Dao;
import jp.elvera.dao.UpdateV1_9Dao;
import jp.elvera.dto.ImportSamplesWizardDTO;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.DefaultProfileCoefficient;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.model.FormatModel;
import jp.elvera.model.OnlyCh1Signal;
import jp.elvera.model.Organism;
import jp.elvera.model.SampleImpl;
import jp.elvera.model.SampleSignalMapImpl;

import org.junit.jupiter.api.Test;

/**
 * Round trips of what the Data Manager stores, through the DAOs of {@link DaoFactory}, in the
 * database of the test working folder (created by DBCoreDao from schema.sql, shared with the
 * other tests: IDs come from the sequences and names carry a prefix).
 */
class DataManagerDaoTest {

	@Test
	void platformFormatSampleAndSeriesAreStoredAndTrashed() {
		// A new organism keeps the per-organism counts below free of rows left by other tests.
		final String organismID = createOrganism("DaoTest platforms");
		final String platformID = nextID(SequenceDao.Sequence.PLATFORM);
		final NewPlatformDao platformDao = DaoFactory.createNewPlatformDao();
		try {
			platformDao.open();
			platformDao.insertData(platformID, new Object[] { "DaoTest array", 1, 1, 3, 0, "array.txt", organismID });
			// The organism is new, so its only active platform is the one just inserted.
			assertEquals("DaoTest array", platformDao.findActive(organismID).get(0).getPlatformName());
		} finally {
			platformDao.close();
		}

		// The format belongs to the new platform and names the two raw signal columns, Cy3 and
		// Cy5.
		final FormatModel format = new FormatModel();
		format.setPlatformID(platformID);
		format.setFormatID(nextID(SequenceDao.Sequence.FORMAT));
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
			// the formats of all platforms
			final FormatModel read = formatDao.selectFormatInformation(platformID).stream()
					.filter(f -> f.getFormatID().equals(format.getFormatID())).findFirst().get();
			// Reading back a channel-2 column and the data row checks that more than the ID
			// survives the round trip.
			assertEquals("Cy5", read.getCh2RawSignal());
			assertEquals(2, read.getDataRow());
		} finally {
			formatDao.close();
		}

		final ImportSamplesWizardDTO sample = new ImportSamplesWizardDTO();
		sample.setPlatformID(platformID);
		sample.setSampleID(nextID(SequenceDao.Sequence.SAMPLE));
		sample.setSampleName("liver");
		sample.setFormatID(format.getFormatID());
		final ImportSamplesDao sampleDao = DaoFactory.createImportSamplesDao();
		try {
			sampleDao.open();
			sampleDao.insertData(sample);
			// getSampleNameIDMap maps sample names to IDs for the platform, so the name "liver"
			// finds the generated sample ID.
			assertEquals(sample.getSampleID(), sampleDao.getSampleNameIDMap(platformID).get("liver"));
		} finally {
			sampleDao.close();
		}

		final SeriesDao seriesDao = DaoFactory.createSeriesDao();
		final String seriesID;
		try {
			seriesDao.open();
			// insertData creates the ID of the new series and returns it; later steps use only
			// this value.
			seriesID = seriesDao.insertData(platformID, "Liver series");
			assertEquals("Liver series", seriesDao.selectByID(seriesID).getName());
			// the tree of a new series: six category folders, All Measurements in the first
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
			// Removing moves each item to the trash. With one platform and one series under the
			// new organism, each trash list counts exactly 1.
			assertTrue(trashCanDao.removePlatforms(new Object[] { platformID }));
			assertTrue(trashCanDao.removeSeries(new Object[] { seriesID }));
			assertEquals(1, trashCanDao.selectRemovedPlatforms(organismID).getRowCount());
			assertEquals(1, trashCanDao.selectRemovedSeries(organismID).getRowCount());
			// Recovering the platform empties its trash list and makes it active again, as the
			// reopened platform DAO checks below.
			assertTrue(trashCanDao.recoverPlatforms(new Object[] { platformID }));
			assertEquals(0, trashCanDao.selectRemovedPlatforms(organismID).getRowCount());
		} finally {
			trashCanDao.close();
		}
		try {
			// The same DAO object is opened a second time after its earlier close.
			platformDao.open();
			assertEquals(1, platformDao.findActive(organismID).size());
		} finally {
			platformDao.close();
		}
	}

	@Test
	void regionListIsStoredAndRead() {
		final String organismID = createOrganism("DaoTest regions");
		// The region starts with a null ID; saveRegion must assign one, since getRegion below
		// reads by region.getID().
		final RegionImpl region = new RegionImpl(null, "Promoters");
		region.setEntries(new IBiologicalEntry[] { new BiologicalEntry("chr1", 100, 200),
				new BiologicalEntry("chr2", 300, 400) });
		final RegionDao dao = DaoFactory.createRegionDao();
		try {
			dao.open();
			dao.saveRegion(organismID, region);
			assertEquals("Promoters", dao.findActive(organismID).get(0).getRegionName());
			// Both entries come back, which shows that they were stored together with the region.
			assertEquals(2, dao.getRegion(region.getID()).getEntries().length);
		} finally {
			dao.close();
		}
	}

	@Test
	void seriesSignalsLoadWhenASampleWasSavedWithNoSignals() {
		final DefaultMeasurementList all = new DefaultMeasurementList("All Measurements", "All Measurements");
		all.add(new DefaultMeasurement("M1"));
		final String seriesID = nextID(SequenceDao.Sequence.SERIES);
		final ISample[] samples = { new SampleImpl(nextID(SequenceDao.Sequence.SAMPLE)),
				new SampleImpl(nextID(SequenceDao.Sequence.SAMPLE)) };
		// A minimal series: only getID, getMeasurementList and getSamples answer, and every other
		// method gives null.
		final ISeries series = (ISeries) Proxy.newProxyInstance(ISeries.class.getClassLoader(),
				new Class<?>[] { ISeries.class }, (proxy, method, args) -> method.getName().equals("getID") ? seriesID
						: method.getName().equals("getMeasurementList") ? all
						: method.getName().equals("getSamples") ? samples : null);
		// the second sample has no signal, so no processed file is left for it
		final SampleSignalMapImpl map = new SampleSignalMapImpl(series);
		// Only the first sample gets a value for M1; its processed signal is 2.5.
		map.setSignal(samples[0].getID(), "M1", new OnlyCh1Signal(Float.NaN, 2.5f));
		final ProcessedSignalDataDao processedDao = DaoFactory.createProcessedSignalDataDao();
		// This DAO is used without open and close, unlike the others in this file.
		processedDao.insertData(seriesID, map);

		final RawSampleDataDao rawDao = DaoFactory.createRawSampleDataDao();
		final ISampleSignalMap read = rawDao.getSampleSignal(series);
		assertEquals(2.5f, read.getSignal(samples[0].getID(), "M1").getProcessedSignal());
		// The sample without a stored signal reads back as null rather than failing the whole
		// series load.
		assertNull(read.getSignal(samples[1].getID(), "M1"));
	}

	@Test
	void savingATreeFailsWhenTheDatabaseRefusesToReplaceItsRow() throws Exception {
		final ClusteredTree tree = new ClusteredTree(nextID(SequenceDao.Sequence.TREE), "tree", null, null, null);
		final TreeDao dao = DaoFactory.createTreeDao();
		// A direct connection to the same database file that the DAOs use, for seeding the row and
		// the trigger.
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new ConfigDOM().getDBPath());
				PreparedStatement row = db.prepareStatement("INSERT INTO Tree (SeriesID, TreeID, ActiveFlag) VALUES (?, ?, ?)");
				Statement stmt = db.createStatement()) {
			row.setString(1, "SE-refused");
			row.setString(2, tree.getID());
			row.setInt(3, 0);
			// An inactive row with the tree's ID gives insertData an old row that it must delete
			// before saving.
			row.executeUpdate();
			// a database error on deleting the old row: nothing is saved, and the caller is told
			stmt.executeUpdate("CREATE TRIGGER DaoTestRefused BEFORE DELETE ON Tree BEGIN SELECT RAISE(ABORT, 'refused'); END");
			try {
				dao.open();
				// The trigger makes the delete abort, and insertData must pass the failure on as a
				// RuntimeException.
				assertThrows(RuntimeException.class, () -> dao.insertData("SE-refused", tree));
			} finally {
				dao.close();
				// The trigger is dropped before the seeded row is deleted; in the other order the
				// cleanup's own DELETE would abort. Cleaning up leaves the shared database usable
				// by later tests.
				stmt.executeUpdate("DROP TRIGGER DaoTestRefused");
				try (PreparedStatement delete = db.prepareStatement("DELETE FROM Tree WHERE TreeID = ?")) {
					delete.setString(1, tree.getID());
					delete.executeUpdate();
				}
			}
		}
	}

	@Test
	void updateV1_7AddsTheReservedColumnsAndKeepsTheGeneSymbolFlagOnItsColumn() throws Exception {
		final String platformID = nextID(SequenceDao.Sequence.PLATFORM);
		final String dbURL = "jdbc:sqlite:" + new ConfigDOM().getDBPath();
		try (Connection db = DriverManager.getConnection(dbURL); PreparedStatement row = db.prepareStatement(
				"INSERT INTO EditPlatformColumn (PlatformID, ColumnID, DispSeq, GeneNameFlag) VALUES (?, ?, ?, ?)")) {
			// Three columns, C1..C3, in display order 1..3; only C1 has the gene-name flag set.
			for (int i = 1; i <= 3; i++) {
				row.setString(1, platformID);
				row.setString(2, "C" + i);
				row.setInt(3, i);
				row.setInt(4, i == 1 ? 1 : 0);
				row.executeUpdate();
			}
		}
		// the step rewrites the definitions with the reserved columns added
		final UpdateV1_7Dao dao = DaoFactory.createUpdateV1_7Dao();
		try {
			dao.open();
			dao.addReservedColumnsToPlatform(platformID);
		} finally {
			dao.close();
		}
		// The inner query orders by DispSeq, so the concatenated IDs list the columns in display
		// order.
		try (Connection db = DriverManager.getConnection(dbURL); PreparedStatement flagged = db.prepareStatement(
				"SELECT group_concat(ColumnID) FROM (SELECT ColumnID FROM EditPlatformColumn"
						+ " WHERE PlatformID = ? AND GeneNameFlag = ? ORDER BY DispSeq)")) {
			flagged.setString(1, platformID);
			flagged.setInt(2, 1);
			try (ResultSet rs = flagged.executeQuery()) {
				// The flag stays on C1 alone after the rewrite.
				assertEquals("C1", rs.getString(1));
			}
			// The same statement runs again with the flag parameter changed to 0, which lists the
			// unflagged columns.
			flagged.setInt(2, 0);
			try (ResultSet rs = flagged.executeQuery()) {
				// The four reserved columns are appended after the existing C2 and C3.
				assertEquals("C2,C3,NAME,SCORE,BLOCK_SIZES,BLOCK_STARTS", rs.getString(1));
			}
		}
	}

	@Test
	void updateV1_6AddsTheChromosomeAndReservedColumnsToAPlatform() throws Exception {
		final String platformID = nextID(SequenceDao.Sequence.PLATFORM);
		final String dbURL = "jdbc:sqlite:" + new ConfigDOM().getDBPath();
		try (Connection db = DriverManager.getConnection(dbURL); PreparedStatement row = db.prepareStatement(
				"INSERT INTO EditPlatformColumn (PlatformID, ColumnID, DispSeq, GeneNameFlag) VALUES (?, ?, ?, ?)")) {
			row.setString(1, platformID);
			row.setString(2, "C1");
			row.setInt(3, 1);
			row.setInt(4, 1);
			row.executeUpdate();
		}
		// both steps detach the platform database before they commit their definitions
		final UpdateV1_6Dao dao = DaoFactory.createUpdateV1_6Dao();
		try {
			dao.open();
			// Runs in this order: first the chromosome columns, then the reserved columns, which
			// is the order the expected list shows.
			dao.updatePlatform(platformID);
			dao.addReservedColumnsToPlatform(platformID);
		} finally {
			dao.close();
		}
		try (Connection db = DriverManager.getConnection(dbURL); PreparedStatement columns = db.prepareStatement(
				"SELECT group_concat(ColumnID) FROM (SELECT ColumnID FROM EditPlatformColumn"
						+ " WHERE PlatformID = ? ORDER BY DispSeq)")) {
			columns.setString(1, platformID);
			try (ResultSet rs = columns.executeQuery()) {
				// C1 keeps first place; the four chromosome columns and then the four reserved
				// columns follow it.
				assertEquals("C1,CHROM,CHROM_START,CHROM_END,STRAND,NAME,SCORE,BLOCK_SIZES,BLOCK_STARTS", rs.getString(1));
			}
		}
	}

	@Test
	void updateV1_17StopsWhenARegionTableCannotBeMovedAndMovesItOnTheNextRun() throws Exception {
		final String regionID = nextID(SequenceDao.Sequence.REGION);
		// The region's own database file, under a folder named by its ID in FOLDER_REGION.
		final File file = new File(IOUtils.FOLDER_REGION + regionID + File.separator + regionID);
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new ConfigDOM().getDBPath());
				Statement stmt = db.createStatement()) {
			// a region of before 1.17, its table in the main database; its database file is damaged
			stmt.executeUpdate("CREATE TABLE " + regionID + " (ID)");
			file.getParentFile().mkdirs();
			// Text that is not a database makes the move into this file fail.
			Files.writeString(file.toPath(), "not a database");
			final UpdateV1_17Dao dao = DaoFactory.createUpdateV1_17Dao();
			try {
				dao.open();
				assertThrows(RuntimeException.class, () -> dao.separateDataTableFromCommonDB(regionID));
				// After the failure the table is still in the main database, so no data was
				// dropped.
				stmt.executeQuery("SELECT 1 FROM " + regionID).close();
				// the update runs again: the table is moved, and a further run leaves it there
				Files.delete(file.toPath());
				// With the bad file gone, the table moves. The second call checks that a run
				// finding it already moved does not fail.
				dao.separateDataTableFromCommonDB(regionID);
				dao.separateDataTableFromCommonDB(regionID);
			} finally {
				dao.close();
			}
			// The table no longer exists in the main database.
			assertThrows(SQLException.class, () -> stmt.executeQuery("SELECT 1 FROM main." + regionID));
			try (Connection region = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
					ResultSet rs = region.createStatement().executeQuery("SELECT count(*) FROM " + regionID)) {
				// The moved table exists in the region's file, still empty as it was created.
				assertEquals(0, rs.getInt(1));
			}
		}
	}

	@Test
	void aProfileWithoutANameIsStoredAndRead() {
		final DefaultProfile profile = new DefaultProfile();
		profile.put("M1", new DefaultProfileCoefficient(1.5f));
		final ProfileDao dao = DaoFactory.createProfileDao();
		try {
			dao.open();
			// The profile is stored under a fresh series ID, then read back by its own ID.
			dao.insertData(nextID(SequenceDao.Sequence.SERIES), List.<IProfile> of(profile));
			final IProfile read = dao.selectData(profile.getID());
			// A profile saved without a name reads back with a null name rather than failing.
			assertNull(read.getName());
			assertEquals(1.5f, read.get("M1").getCoefficient());
		} finally {
			dao.close();
		}
	}

	@Test
	void updateV1_9RunAgainKeepsThePlatformsThatItMovedBefore() throws Exception {
		final String[] platformIDs = { nextID(SequenceDao.Sequence.PLATFORM), nextID(SequenceDao.Sequence.PLATFORM) };
		// The second platform's database file, which is made unreadable below.
		final File damaged = new File(IOUtils.FOLDER_PLATFORM + platformIDs[1] + File.separator + platformIDs[1]);
		final UpdateV1_9Dao dao = DaoFactory.createUpdateV1_9Dao();
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new ConfigDOM().getDBPath());
				PreparedStatement row = db.prepareStatement("INSERT INTO NewPlatform (PlatformID, ActiveFlag) VALUES (?, 1)");
				Statement stmt = db.createStatement()) {
			// One open spans all three migration runs.
			dao.open();
			// a platform of before 1.9, its table in the main database, is moved
			row.setString(1, platformIDs[0]);
			row.executeUpdate();
			// CREATE TABLE AS SELECT gives a one-row table whose ID column holds 'P1', which is
			// checked at the end.
			stmt.executeUpdate("CREATE TABLE " + platformIDs[0] + " AS SELECT 'P1' AS ID");
			dao.migratePlatformDataStores(null);
			// the update runs again (a later step failed): a second platform fails on its damaged file
			row.setString(1, platformIDs[1]);
			row.executeUpdate();
			stmt.executeUpdate("CREATE TABLE " + platformIDs[1] + " AS SELECT 'P1' AS ID");
			damaged.getParentFile().mkdirs();
			Files.writeString(damaged.toPath(), "not a database");
			// The damaged file of the second platform makes this run throw.
			assertThrows(RuntimeException.class, () -> dao.migratePlatformDataStores(null));
			// and once more, with the damaged file removed by the failed run
			dao.migratePlatformDataStores(null);
			try (PreparedStatement kept = db.prepareStatement("SELECT count(*) FROM NewPlatform WHERE PlatformID IN (?, ?)")) {
				kept.setString(1, platformIDs[0]);
				kept.setString(2, platformIDs[1]);
				try (ResultSet rs = kept.executeQuery()) {
					// Both NewPlatform rows remain: the repeated runs deleted neither the platform
					// moved first nor the one that failed.
					assertEquals(2, rs.getInt(1));
				}
			}
		} finally {
			dao.close();
		}
		// Each platform's own database file holds its table with the row 'P1', so both moves
		// completed.
		for (String id : platformIDs) {
			try (Connection platform = DriverManager.getConnection("jdbc:sqlite:" + IOUtils.FOLDER_PLATFORM + id + File.separator + id);
					ResultSet rs = platform.createStatement().executeQuery("SELECT ID FROM " + id)) {
				assertEquals("P1", rs.getString(1));
			}
		}
	}

	/** Adds an organism as the Organism window does: the whole list, the new one without an ID. */
	private static String createOrganism(final String name) {
		// Saves the whole existing list plus the new entry, as updateData expects, and returns the
		// ID that it assigned.
		final OrganismDao dao = DaoFactory.createOrganismDao();
		try {
			dao.open();
			final List<Organism> list = new ArrayList<>(dao.getOrganismList());
			final Organism organism = new Organism(null, name);
			list.add(organism);
			dao.updateData(list);
			// updateData sets the ID on the new Organism object; the "OR" prefix shows that it
			// came from the organism sequence.
			assertTrue(organism.getID().startsWith("OR"));
			return organism.getID();
		} finally {
			dao.close();
		}
	}

	private static String nextID(final SequenceDao.Sequence sequence) {
		// A fresh DAO per call, opened and closed here, so callers can draw IDs between the other
		// DAOs' open and close calls.
		final SequenceDao dao = DaoFactory.createSequenceDao();
		try {
			dao.open();
			return dao.getNextID(sequence);
		} finally {
			dao.close();
		}
	}
}
