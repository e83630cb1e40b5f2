package jp.elvera.config;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.elvera.framework.io.IOUtils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads the program's configuration file, config.xml in the working folder.
 */
public class ConfigDOM {

	private static final Logger LOGGER = Logger.getLogger(ConfigDOM.class.getName());

	/** The database path used when config.xml holds none. */
	public static final String DEFAULT_DB_PATH = "Files/main.db";

	/**
	 * Gets the path of the main database from the dbpath element of config.xml.
	 * @return the database path, or {@link #DEFAULT_DB_PATH} when the file or the element is
	 *         missing or empty
	 */
	public String getDBPath() {
		final File file = new File(IOUtils.FILE_GLOBAL_CONFIG);
		if (!file.isFile()) {
			return DEFAULT_DB_PATH;
		}
		try {
			final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			// 外部エンティティを解決しない
			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final DocumentBuilder builder = dbfactory.newDocumentBuilder();
			final Document doc = builder.parse(file);

			final NodeList list = doc.getDocumentElement().getElementsByTagName("dbpath");
			if (list.getLength() > 0) {
				final String path = list.item(0).getTextContent().trim();
				if (!path.isEmpty()) {
					return path;
				}
			}
		} catch (final Exception e) {
			LOGGER.log(Level.WARNING, "Failed to read " + file.getAbsolutePath(), e);
		}
		return DEFAULT_DB_PATH;
	}
}
