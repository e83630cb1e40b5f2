package jp.elvera.io.filesystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.model.SampleSignalMapImpl;

/**
 * Stores Intermediate Signal of a Series in the Series directory.
 *
 */
public final class IntermediateSignalStore {
	/** Properties for Intermediate Signal within Series directory. */
	public static final String SETTINGS_FILE = "intermediate.properties";
	/** Data file Intermediate Signal within Series directory. */
	public static final String DATA_FILE = "intermediate.signal";
	/** Magic bytes for data file Intermediate Signal. */
	private static final int MAGIC = 0x53554931;

	/** Logger. */
	private static final Logger LOGGER = Logger.getLogger(IntermediateSignalStore.class.getName());

	private IntermediateSignalStore() {
		// Do nothing
	}

	/**
	 * Returns the directory Path in which series data is saved.
	 *
	 * @param seriesID Series ID
	 * @return The directory Path.
	 */
	private static Path directory(final String seriesID) {
		// The series ID is used directly as a path segment under the series folder, so each series
		// gets its own directory.
		return Paths.get(IOUtils.FOLDER_SERIES, seriesID);
	}

	/**
	 * Returns the pinned block set for the Series.
	 *
	 * @param seriesID Series ID
	 * @return The pinned block. If not set, return empty string.
	 */
	public static String loadPin(final String seriesID) {
		// A missing file and an unreadable file both yield "", so callers cannot tell "never
		// pinned" from "settings lost".
		final Path path = directory(seriesID).resolve(SETTINGS_FILE);
		if (!Files.exists(path)) {
			return "";
		}
		final Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(path)) {
			p.load(r);
			return p.getProperty("block", "");
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Failed to load Intermediate Signal settings", e);
			return "";
		}
	}

	/**
	 * Set the pinned block.
	 *
	 * @param seriesID Series ID
	 * @param block    block to be pinned
	 * @throws IOException Inability to retrieve folders and files.
	 */
	public static void savePin(final String seriesID, final String block) throws IOException {
		final Path dir = directory(seriesID);
		Files.createDirectories(dir);
		final Properties p = new Properties();
		p.setProperty("block", block);
		// The temp file is created in the target directory so the later move stays on one file
		// system and can be a rename.
		final Path temp = Files.createTempFile(dir, "intermediate-", ".tmp");
		try {
			try (Writer w = Files.newBufferedWriter(temp)) {
				p.store(w, null);
			}
			replace(temp, dir.resolve(SETTINGS_FILE));
		} finally {
			// After a successful move the temp file no longer exists and this does nothing. If
			// writing or moving failed, it removes the leftover temp file.
			Files.deleteIfExists(temp);
		}
	}

	/**
	 * Copy the processed signal of each ISignal into its Intermediate Signal.
	 *
	 * @param map Set of Sample Signals
	 */
	public static void capture(final SampleSignalMapImpl map) {
		for (int s = 0; s < map.getSampleIDList().size(); s++) {
			for (int m = 0; m < map.getMeasurementIDList().size(); m++) {
				final ISignal signal = map.getSignal(s, m);
				if (signal != null) {
					signal.setIntermediateSignal(signal.getProcessedSignal());
				}
			}
		}
		// The log base is captured with the values so that they are later interpreted in the base
		// they were taken in.
		map.setIntermediateLogBase(map.getLogBase());
	}

	/**
	 * Clear the contents of Intermediate Signal from ISignal.
	 *
	 * @param map Set of Sample Signals
	 */
	public static void clear(final SampleSignalMapImpl map) {
		for (int s = 0; s < map.getSampleIDList().size(); s++) {
			for (int m = 0; m < map.getMeasurementIDList().size(); m++) {
				final ISignal signal = map.getSignal(s, m);
				if (signal != null) {
					// NaN marks "no intermediate value". A null log base marks the whole map as
					// having none.
					signal.setIntermediateSignal(Float.NaN);
				}
			}
		}
		map.setIntermediateLogBase(null);
	}

	/**
	 * Save Intermediate Signal in the Series.
	 *
	 * @param seriesID Series ID
	 * @param map      Set of Sample Signals
	 * @param recipe   Recipe of map
	 * @throws IOException Inability to retrieve folders and files.
	 */
	public static void save(final String seriesID, final ISampleSignalMap map, final String recipe) throws IOException {
		final Path dir = directory(seriesID);
		Files.createDirectories(dir);
		final Path file = dir.resolve(DATA_FILE);
		// A stale file is deleted so that a later load cannot restore values the map no longer
		// supports.
		if (!map.isSignalSupported(SignalKind.INTERMEDIATE_SIGNAL)) {
			final boolean deleted = Files.deleteIfExists(file);
			LOGGER.info("Intermediate Signal file absent: series=" + seriesID + ", previousFileDeleted=" + deleted);
			return;
		}

		final Path temp = Files.createTempFile(dir, "intermediate-", ".tmp");
		try {
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
				// File layout: int magic, UTF log base name, int length plus UTF-8 recipe bytes,
				// int sample count, int measurement count, sample IDs, measurement IDs, then one
				// float per cell in sample-major order. For example, 2 samples by 3 measurements
				// gives 6 floats (24 bytes).
				out.writeInt(MAGIC);
				out.writeUTF(map.getLogBase(SignalKind.INTERMEDIATE_SIGNAL).name());
				// The recipe is written with an int length prefix rather than writeUTF, so it is
				// not bound by writeUTF's 65535-byte limit.
				final byte[] recipeBytes = recipe.getBytes(StandardCharsets.UTF_8);
				out.writeInt(recipeBytes.length);
				out.write(recipeBytes);
				out.writeInt(map.getSampleIDList().size());
				out.writeInt(map.getMeasurementIDList().size());
				for (final String id : map.getSampleIDList()) {
					out.writeUTF(id);
				}
				for (final String id : map.getMeasurementIDList()) {
					out.writeUTF(id);
				}
				for (int s = 0; s < map.getSampleIDList().size(); s++) {
					for (int m = 0; m < map.getMeasurementIDList().size(); m++) {
						final ISignal signal = map.getSignal(s, m);
						// A null signal is written as NaN so the grid always holds exactly samples
						// by measurements floats.
						out.writeFloat(signal == null ? Float.NaN : signal.getIntermediateSignal());
					}
				}
			}
			replace(temp, file);
		} finally {
			Files.deleteIfExists(temp);
		}
	}

	/**
	 * Load the recipe from Series folder.
	 *
	 * @param seriesID Series ID
	 * @return Recipe
	 */
	public static String loadRecipe(final String seriesID) {
		final Path file = directory(seriesID).resolve(DATA_FILE);
		if (!Files.exists(file)) {
			return "";
		}
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
			if (in.readInt() != MAGIC) {
				return "";
			}
			// The log base is read only to move past it and check it. An unknown name throws
			// IllegalArgumentException, which yields "".
			ISampleSignalMap.LogBase.valueOf(in.readUTF());
			final int length = in.readInt();
			// The length is bounded by the file size, so a corrupt prefix cannot force a huge
			// allocation.
			if (length < 0 || length > Files.size(file)) {
				return "";
			}
			final byte[] bytes = in.readNBytes(length);
			// A truncated file yields "" rather than a partial recipe.
			return bytes.length == length ? new String(bytes, StandardCharsets.UTF_8) : "";
		} catch (final IOException | IllegalArgumentException e) {
			LOGGER.log(Level.WARNING, "Failed to read Intermediate Signal recipe", e);
			return "";
		}
	}

	/**
	 * Replaces the target file from the temporary file using an atomic move if supported.
	 *
	 * @param temp temporary file
	 * @param file target file
	 * @throws IOException Inability to retrieve folders and files.
	 */
	private static void replace(final Path temp, final Path file) throws IOException {
		try {
			// With the atomic move, readers see either the old file or the new one, never a
			// half-written file.
			Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		} catch (final AtomicMoveNotSupportedException e) {
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Load Intermediate Signal stored in the Series folder.
	 *
	 * Cancel the process if a structural or I/O error occurs, cannot be restored.
	 *
	 * @param seriesID       Series ID
	 * @param map            Set of Sample Signals
	 */
	public static void load(final String seriesID, final SampleSignalMapImpl map) {
		// Clearing first means every early return leaves the map with no intermediate data and a
		// null log base.
		clear(map);
		final Path file = directory(seriesID).resolve(DATA_FILE);
		if (!Files.exists(file)) {
			return;
		}

		try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
			if (in.readInt() != MAGIC) {
				throw new IOException("Unknown Intermediate Signal format");
			}
			final ISampleSignalMap.LogBase base = ISampleSignalMap.LogBase.valueOf(in.readUTF());
			final int recipeLength = in.readInt();
			if (recipeLength < 0 || recipeLength > Files.size(file)) {
				throw new IOException("Invalid recipe length");
			}
			in.skipNBytes(recipeLength);
			final int samples = in.readInt();
			final int measurements = in.readInt();
			// A different grid size is not treated as an error. The map stays cleared and nothing
			// is logged.
			if (samples != map.getSampleIDList().size() || measurements != map.getMeasurementIDList().size()) {
				return;
			}
			final List<String> sampleIDs = new ArrayList<>();
			final List<String> measurementIDs = new ArrayList<>();
			for (int s = 0; s < samples; s++) {
				sampleIDs.add(in.readUTF());
			}
			for (int m = 0; m < measurements; m++) {
				measurementIDs.add(in.readUTF());
			}
			// IDs are compared as sets, so a file saved with a different ID order still loads.
			// Values are matched by ID, not by position.
			if (!new HashSet<>(sampleIDs).equals(new HashSet<>(map.getSampleIDList()))
					|| !new HashSet<>(measurementIDs).equals(new HashSet<>(map.getMeasurementIDList()))) {
				return;
			}
			for (final String s : sampleIDs) {
				for (final String m : measurementIDs) {
					// The float is read even when no signal exists, so the stream stays aligned
					// with the next cell.
					final float value = in.readFloat();
					final ISignal signal = map.getSignal(s, m);
					if (signal != null) {
						signal.setIntermediateSignal(value);
					}
				}
			}
			// Trailing bytes mean the counts do not describe the file, so any values already
			// applied are discarded by the catch.
			if (in.read() != -1) {
				throw new IOException("Unexpected Intermediate Signal data");
			}
			// The log base is set only after every value has been read. On failure the catch
			// clears values that were partly applied.
			map.setIntermediateLogBase(base);
		} catch (final IOException | IllegalArgumentException e) {
			clear(map);
			LOGGER.log(Level.WARNING, "Intermediate Signal is unavailable", e);
		}
	}
}
