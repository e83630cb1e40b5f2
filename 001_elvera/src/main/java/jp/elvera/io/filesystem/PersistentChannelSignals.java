/*
 * Saves and loads one map of measurement IDs to values per sample and signal kind using Java
 * object serialization, one file per pair under the sample folder. serialize writes the whole map
 * to that file, or deletes the file when the map is empty or holds only null values. deserialize
 * reads the map back and returns null when the file is absent, which callers take to mean the kind
 * is not available for that sample. I/O and class errors are logged and rethrown as
 * RuntimeException.
 */
package jp.elvera.io.filesystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SignalKind;

import org.apache.commons.lang.Validate;

public class PersistentChannelSignals extends HashMap<String, Object> implements
		Serializable {

	private static final long serialVersionUID = -6135589406408064816L;
	
	private static final Logger LOGGER = Logger.getLogger(PersistentChannelSignals.class.getName());

	public PersistentChannelSignals() {

	}

	public PersistentChannelSignals(int initialCapcity) {
		super(initialCapcity);
	}

	public void serialize(File destination) {
		Validate.notNull(destination, "destination is null");

		// Missing parent directories are created first, even when the file ends up deleted below.
		File parent = destination.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}

		// A map with no non-null value is not written. Deleting any earlier file makes deserialize
		// return null for this kind instead of loading an older map.
		if (isEmpty() || !hasValidData()) {
			destination.delete();
			parent = null;
			destination = null;
			return;
		}

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ObjectOutputStream oos = null;

		try {
			fos = new FileOutputStream(destination);
			bos = new BufferedOutputStream(fos);
			oos = new ObjectOutputStream(bos);
			// The map itself is the written object, so all entries go into one file. flush pushes
			// the buffered bytes out before the streams are closed.
			oos.writeObject(this);
			oos.flush();
		} catch (FileNotFoundException e) {
			LOGGER.log(Level.SEVERE, "serialize error.", e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "serialize error.", e);
			throw new RuntimeException(e);
		} finally {
			// Streams are closed outermost first. A failing close is only printed, so the inner
			// streams are still closed.
			if (oos != null) {
				try {
					oos.close();
					oos = null;
				} catch (IOException e) {
					e.printStackTrace();
					oos = null;
				}
			}

			if (bos != null) {
				try {
					bos.close();
					bos = null;
				} catch (IOException e) {
					e.printStackTrace();
					bos = null;
				}
			}

			if (fos != null) {
				try {
					fos.close();
					fos = null;
				} catch (IOException e) {
					e.printStackTrace();
					fos = null;
				}
			}

			parent = null;

			destination = null;
		}
	}

	public void serialize(String sampleID, SignalKind signalKind) {
		Validate.notEmpty(sampleID, "sampleID is null or empty");
		Validate.notNull(signalKind, "signalKind is null");

		// The path is <absolute sample folder>/<sampleID>/<signalKind>.signals. For example,
		// sample S1 with a kind whose string form is CH1_RAW_SIGNAL gives
		// .../S1/CH1_RAW_SIGNAL.signals.
		File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s.%5$s",
				new File(IOUtils.FOLDER_SAMPLE).getAbsolutePath(),
				File.separator, sampleID, signalKind,
				"signals"));

		serialize(file);
	}

	public static PersistentChannelSignals deserialize(String sampleID,
			SignalKind signalKind) {
		Validate.notEmpty(sampleID, "sampleID is null or empty");
		Validate.notNull(signalKind, "signalKind is null");

		// This must build the same path as serialize(String, SignalKind), so that a written file
		// is found again.
		File file = new File(String.format("%1$s%2$s%3$s%2$s%4$s.%5$s",
				new File(IOUtils.FOLDER_SAMPLE).getAbsolutePath(),
				File.separator, sampleID, signalKind,
				"signals"));

		// A missing file means this signal kind is not supported for the sample
		if (!file.exists()) {
			return null;
		}

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ObjectInputStream ois = null;

		PersistentChannelSignals signals = null;

		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			ois = new ObjectInputStream(bis);
			// The cast assumes the file holds a PersistentChannelSignals as written by serialize.
			signals = (PersistentChannelSignals) ois
					.readObject();

		} catch (FileNotFoundException e) {
			LOGGER.log(Level.SEVERE, "deserialize error.", e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "deserialize error.", e);
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			LOGGER.log(Level.SEVERE, "deserialize error.", e);
			throw new RuntimeException(e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
					ois = null;
				} catch (IOException e) {
					e.printStackTrace();
					ois = null;
				}
			}

			if (bis != null) {
				try {
					bis.close();
					bis = null;
				} catch (IOException e) {
					e.printStackTrace();
					bis = null;
				}
			}

			if (fis != null) {
				try {
					fis.close();
					fis = null;
				} catch (IOException e) {
					e.printStackTrace();
					fis = null;
				}
			}

			file = null;
		}

		return signals;
	}
	
	/**
	 * Returns true as soon as one value is non-null. An empty map, or one whose values are all
	 * null, gives false.
	 */
	private boolean hasValidData() {
		for (Object data : values()) {
			if (data == null) {
				continue;
			}
			
			return true;
		}
		
		return false;
	}
}
