package jp.elvera.dao.database;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * Creates the tables of the main database (the resource schema.sql beside this class) in a
 * database that holds no tables yet.
 */
final class DBSchema {

	private static final Logger LOGGER = Logger.getLogger(DBSchema.class.getName());

	private static final String SCHEMA_RESOURCE = "schema.sql";

	private DBSchema() {
	}

	/**
	 * Runs the schema in one transaction when the database of the connection holds no tables.
	 * The connection is left in auto-commit mode.
	 * @param conn connection to the main database
	 * @throws SQLException if the schema cannot be run
	 */
	static synchronized void createIfEmpty(final Connection conn) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("SELECT COUNT(*) FROM sqlite_master WHERE type = ?")) {
			stmt.setString(1, "table");
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next() && rs.getInt(1) > 0) {
					return;
				}
			}
		}
		LOGGER.info("Creating the tables of the main database.");
		final String schema = readSchema();
		conn.setAutoCommit(false);
		try (Statement stmt = conn.createStatement()) {
			for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
				if (!sql.isBlank()) {
					stmt.executeUpdate(sql);
				}
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(true);
		}
	}

	private static String readSchema() {
		try (InputStream in = DBSchema.class.getResourceAsStream(SCHEMA_RESOURCE)) {
			if (in == null) {
				throw new IllegalStateException(SCHEMA_RESOURCE + " is not found.");
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
