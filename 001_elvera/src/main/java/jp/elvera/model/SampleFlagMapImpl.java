package jp.elvera.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ISampleFlag;
import jp.elvera.framework.model.ISampleFlagMap;

/**
 * The flag values of a series, by flag column name. The map is kept between loads in the flags
 * file of the series folder ({@code <seriesID>/<seriesID>.flags}).
 */
public class SampleFlagMapImpl extends HashMap implements ISampleFlagMap {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(SampleFlagMapImpl.class.getName());

	@Override
	public ISampleFlag get(final Object name) {
		return (ISampleFlag) super.get(name);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<String> keySet() {
		return super.keySet();
	}

	/**
	 * Writes this map to the flags file of the series. A failure is only logged.
	 * @param seriesID series ID
	 */
	public void serialize(final String seriesID) {
		final File file = getFile(seriesID);
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeObject(this);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Failed to write " + file, e);
		}
	}

	/**
	 * Reads the map stored for the series.
	 * @param seriesID series ID
	 * @return the stored map, or null when there is none or it cannot be read
	 */
	public static SampleFlagMapImpl deserialize(final String seriesID) {
		final File file = getFile(seriesID);
		if (!file.isFile()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			return (SampleFlagMapImpl) in.readObject();
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			LOGGER.log(Level.WARNING, "Failed to read " + file, e);
			return null;
		}
	}

	private static File getFile(final String seriesID) {
		return new File(IOUtils.FOLDER_SERIES + seriesID, seriesID + "." + IOUtils.EXTENSION_FLAGS);
	}
}
