/*
 * Maintains the AssociativeSampleSeries table, which links series IDs to sample IDs. It looks up
 * the samples of a series, or the series of a set of samples (queried in chunks of 100), and
 * inserts links inside a transaction. Sample lookup joins names from ImportSamplesWizard and then
 * adds paths found in each sample's Files and Images folders. Export writes the table's rows to a
 * fixed temporary file, and import reads that same file back, mapping old IDs to new ones. The
 * public methods other than export require `conn` to be open.
 */
package jp.elvera.dao.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.AssociativeSampleSeriesDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.SampleImpl;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class DBAssociativeSampleSeriesDao extends DBCoreDao implements AssociativeSampleSeriesDao {

	private static final Logger LOGGER = Logger.getLogger(DBAssociativeSampleSeriesDao.class.getName());

	private static final String TABLE_NAME = "AssociativeSampleSeries";
	/**
	 * `exportDataToFile` writes to this path and `importDataFromFile` reads from it, so an import
	 * reads whatever the last export left there.
	 */
	private static final String EXPORT_FILE_PATH = IOUtils.FOLDER_TEMPORARY + "AssociativeSampleSeries.txt";

	public DBAssociativeSampleSeriesDao() {
		super();
	}

	/**
	 * Returns the sample IDs in result order, or an empty array when the series has no rows.
	 */
	@Override
	public String[] selectAssociativeSampleSeries(final String seriesID) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("SampleID ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ");
		sql.append("SeriesID = ?");
		List<String> sampleIDList = new ArrayList<>();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, seriesID);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				sampleIDList.add(rs.getString(1));
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		return sampleIDList.toArray(new String[sampleIDList.size()]);
	}


	/**
	 * Splits the IDs into chunks of at most 100 bound parameters. Example: 250 IDs are queried as
	 * [0,100), [100,200) and [200,250). A HashSet merges the results, so series found in several
	 * chunks appear once and order is lost. The array handed back is a String[].
	 */
	@Override
	public Object[] selectSeriesAssociatedWithSample(final Object[] sampleIDs) {
		Validate.notEmpty(sampleIDs, "sampleIDs is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		final int batchSize = 100; // ユニットごとのデータ数
		Set<String> seriesIDList = new HashSet<>();

		if(sampleIDs.length > batchSize) {
			int index = 0;
			while(index * batchSize < sampleIDs.length) {
				int from = index * batchSize;
				int to = Math.min(from + batchSize, sampleIDs.length);
				seriesIDList.addAll(selectSeriesAssociatedWithSampleImpl(Arrays.copyOfRange(sampleIDs, from, to)));
				index++;
			}
		} else {
			seriesIDList.addAll(selectSeriesAssociatedWithSampleImpl(sampleIDs));
		}

		return seriesIDList.toArray(new String[seriesIDList.size()]);
	}

	/**
	 * Emits one "?" per ID, comma-separated, for the IN list. Only rows with ActiveFlag = 0 match.
	 */
	private List<String> selectSeriesAssociatedWithSampleImpl(Object[] sampleIDs) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("DISTINCT SeriesID ");
		sql.append("FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE ActiveFlag = 0 ");
		sql.append("AND SampleID IN (");
		for(int i = 0, n = sampleIDs.length; i < n; i++) {
			sql.append("?");
			if (i != n -1) {
				sql.append(",");
			}
		}
		sql.append(")");
		List<String> seriesIDList = new ArrayList<>();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			for(int i = 0, n = sampleIDs.length; i < n; i++) {
				pstmt.setObject(i+1, sampleIDs[i]);
			}
			rs = pstmt.executeQuery();

			while (rs.next()) {
				seriesIDList.add(rs.getString(1));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
		return seriesIDList;
	}

	/**
	 * The VALUES list has no column names, so values fill the table's columns in order: series ID,
	 * sample ID, the literal 1, and the local current time.
	 */
	@Override
	public void createSeries(final String seriesID, final Object[] sampleIDs) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notEmpty(sampleIDs, "sampleIDs is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1, ");
		sql.append("datetime('now', 'localtime')  ");
		sql.append(")");

		PreparedStatement pstmt = null;
		try {
			// Autocommit is off so that all links of the series commit together. Any SQLException
			// rolls back every insert in the call. One prepared statement is reused, and only
			// parameter 2 changes per sample.
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, seriesID);
			for(int i = 0; i < sampleIDs.length; i++) {
				LOGGER.fine(String.valueOf(i + 1) + "," + sampleIDs[i].toString());
				pstmt.setString(2, sampleIDs[i].toString());
				pstmt.executeUpdate();
			}

			commit(conn);

		} catch (SQLException e) {
			rollback(conn);
			LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(pstmt);
		}
	}

	/**
	 * The inner join drops samples that have no ImportSamplesWizard row. File and image paths are
	 * filled in afterwards.
	 */
	@Override
	public List<SampleImpl> selectSeriesSample(final String seriesID) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("A.SampleID, B.SampleName ");
		sql.append("FROM ");
		sql.append("AssociativeSampleSeries A , ImportSamplesWizard B ");
		sql.append("WHERE ");
		sql.append("A.SeriesID = ? ");
		sql.append("AND A.SampleID = B.SampleID");

		List<SampleImpl> sampleList = new ArrayList<>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());
			pstmt.setString(1, seriesID);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String sampleID = rs.getString(1);
				String sampleName = rs.getString(2);
				sampleList.add(new SampleImpl(sampleID, sampleName));
			}

		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}

		// サンプル付属のファイル類をセットする
		setFilesImageToSample(sampleList);

		return sampleList;
	}

	/**
	 * Runs one lookup per sample for each of FILES and IMAGE. A null or "NULL" value skips the
	 * entry. Otherwise only the presence of a value matters: FILES sets every path under the
	 * sample's Files folder, and IMAGE sets the first path under Images.
	 */
	private void setFilesImageToSample(List<SampleImpl> sampleList) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ColumnData ");
		sql.append("FROM EditSampleInformation ");
		sql.append("WHERE ");
		sql.append("ColumnID = ? ");
		sql.append("AND ");
		sql.append("SampleID = ? ");

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			LOGGER.fine("requesting " + sql.toString());
			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			String[] columnIDs = new String[]{"FILES", "IMAGE"};
			for(SampleImpl sample: sampleList) {
				for(String columnID: columnIDs) {
					pstmt.setString(1, columnID);
					pstmt.setString(2, sample.getID());
					
					// Re-executing the statement closes the ResultSet from its previous execution,
					// per JDBC.
					rs = pstmt.executeQuery();
					
					while (rs.next()) {
						String columnData = rs.getString(1);
						if(columnData == null || "NULL".equals(columnData)) {
							continue;
						}
						if(columnID.equals("FILES")) {
							String sampleID = sample.getID();
							File[] files = getAttachedFiles(sampleID);
							String[] fileNames = new String[files.length];
							for(int j = 0, n = files.length; j < n; j++) {
								fileNames[j] = files[j].getPath();
							}
							sample.setFiles(fileNames);
						} else if(columnID.equals("IMAGE")) {
							File[] files = getAttachedImages(sample.getID());
							if(files.length == 0) {
								continue;
							}
							String[] fileNames = new String[files.length];
							for(int j = 0, n = files.length; j < n; j++) {
								fileNames[j] = files[j].getPath();
							}
							// "First" means the first entry in `listFiles` order, which
							// `java.io.File` does not promise to be sorted.
							sample.setImage(fileNames[0]);
						}
					}
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "select error..." + sql.toString(), e);
			throw new RuntimeException(e);
		} finally {
			close(rs);
			close(pstmt);
		}
	}

	/**
	 * Passes a condition built from SeriesID and the given IDs to the shared exporter, which
	 * writes to `EXPORT_FILE_PATH`.
	 */
	@Override
	public void exportDataToFile(String... seriesIDs) {
		final ExportDataToFile exporter = new ExportDataToFile(conn);
		exporter.exportDataToFile(TABLE_NAME, EXPORT_FILE_PATH, buildWhere("SeriesID", seriesIDs));
	}

	/**
	 * Each file line holds an old series ID and an old sample ID, separated by a tab. Both are
	 * translated through the maps before insertion. Example: the line "S1\tA7" with {S1→S9} and
	 * {A7→A3} inserts (S9, A3, 1, now). A key missing from a map binds null. Any exception,
	 * including I/O errors, rolls back the whole file.
	 */
	@Override
	public void importDataFromFile(Map<String, String> seriesIDMap, Map<String, String> sampleIDMap) {
		Validate.notEmpty(seriesIDMap, "seriesID is null or empty");
		Validate.notEmpty(sampleIDMap, "sampleIDMap is null or empty");
		if (conn == null) {
			throw new IllegalStateException();
		}

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT ");
		sql.append("INTO ");
		sql.append(TABLE_NAME);
		sql.append(" VALUES( ");
		sql.append("?, ");
		sql.append("?, ");
		sql.append("1, ");
		sql.append("datetime('now', 'localtime')  ");
		sql.append(") ");

		BufferedReader br = null;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);
			LOGGER.fine("requesting " + sql.toString());

			pstmt = DBUtils.createPreparedStatement(conn, sql.toString());

			br = new BufferedReader(new FileReader(EXPORT_FILE_PATH));

			String line;
			String[] data;
			while ((line = br.readLine()) != null) {
				// `StringUtils.split` merges adjacent tabs and drops empty fields. A line with
				// fewer than two fields throws at the index access, which rolls back the import.
				data = StringUtils.split(line, "\t");
				pstmt.setString(1, seriesIDMap.get(data[0]));
				pstmt.setString(2, sampleIDMap.get(data[1]));
				pstmt.executeUpdate();
			}

			commit(conn);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "insert error..." + sql.toString(), e);
			rollback(conn);
			throw new RuntimeException(e);
		} finally {
			// Errors while closing the reader are ignored, so they cannot replace the result or
			// the exception already thrown.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					//ignore.
				} finally {
					br = null;
				}
			}
			close(pstmt);
		}
	}

	/**
	 * Returns an empty array when the sample has no Files folder.
	 */
	private File[] getAttachedFiles(String sampleID) {
		Validate.notEmpty(sampleID, "sampleID is null or empty");
		File fileDirectory = Paths.get(IOUtils.FOLDER_SAMPLE, sampleID, "//Files").toFile();
		if(!fileDirectory.exists()) {
			return new File[]{};
		}
		return fileDirectory.listFiles();
	}
	
	/**
	 * Returns an empty array when the sample has no Images folder, which makes the IMAGE branch
	 * skip that sample.
	 */
	private File[] getAttachedImages(String sampleID) {
		Validate.notEmpty(sampleID, "sampleID is null or empty");
		File imageDirectory = Paths.get(IOUtils.FOLDER_SAMPLE, sampleID, "//Images").toFile();
		if(!imageDirectory.exists()) {
			return new File[]{};
		}
		return imageDirectory.listFiles();
	}
}
