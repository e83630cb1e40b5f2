/*
 * Saves and loads, per series and sample, a map of measurement IDs to processed signal values
 * together with the log base they belong to, using Java object serialization. serialize writes the
 * map to <series folder>/<seriesID>/<sampleID>.signals, or deletes that file when the map is
 * empty. deserialize reads the map back, or returns null when the file is absent. Owner read and
 * write permission is requested on the file before each write or read. I/O and class errors are
 * logged and rethrown as RuntimeException.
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
import jp.elvera.framework.model.ISampleSignalMap;

import org.apache.commons.lang.Validate;

public class PersistentProcessedSignals extends HashMap<String, Object> implements Serializable {

	private static final long serialVersionUID = 8690317388176142754L;
	
	private static final Logger LOGGER = Logger.getLogger(PersistentProcessedSignals.class.getName());
	
	/**
	 * This field is non-transient, so it is part of the serialized form and comes back with the
	 * entries. It is fixed at construction and is never null.
	 */
	private final ISampleSignalMap.LogBase logBase;

	public PersistentProcessedSignals(ISampleSignalMap.LogBase logBase) {
		Validate.notNull(logBase, "logBase is null or empty");
		
		this.logBase = logBase;
	}
	
	public ISampleSignalMap.LogBase getLogBase() {
		return logBase;
	}
	
	public void serialize(File destination) {
		Validate.notNull(destination, "destination is null");
		
		File parent = destination.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		
		// Requests owner read and write permission on the destination. The boolean results of
		// these calls are not checked.
		destination.setReadable(true, true);
		destination.setWritable(true, true);
		
		// Unlike channel signals, only emptiness is checked here, so a map whose values are all
		// null is still written. Deleting the file makes a later deserialize return null rather
		// than an older map.
		if (isEmpty()) {
			destination.delete();
			
			parent = null;
			
			destination = null;
			
			return;
		}
		
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ObjectOutputStream oos = null;
		
		try{
			fos = new FileOutputStream(destination);
			bos = new BufferedOutputStream(fos);
			oos = new ObjectOutputStream(bos);
			// Writes the entries and the log base as one object.
			oos.writeObject(this);
			oos.flush();
		} catch (FileNotFoundException e) {
			LOGGER.log(Level.SEVERE, "serialize error.", e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "serialize error.", e);
			throw new RuntimeException(e);
		} finally {
			// Streams are closed outermost first. A failing close is printed, and the next stream
			// is still closed.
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
	
	public void serialize(String seriesID, String sampleID) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notEmpty(sampleID, "sampleID is null or empty");
		
		// For example, series A and sample S1 give <absolute series folder>/A/S1.signals.
		// deserialize builds the same path to find the file again.
		File file = new File(String.format(
				"%1$s%2$s%3$s%2$s%4$s.%5$s", 
				new File(IOUtils.FOLDER_SERIES).getAbsolutePath(), 
				File.separator, 
				seriesID, 
				sampleID, 
				"signals"
				));
		
		serialize(file);
	}
	
	public static PersistentProcessedSignals deserialize(String seriesID, String sampleID) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");
		Validate.notEmpty(sampleID, "sampleID is null or empty");
		
		File file = new File(String.format(
				"%1$s%2$s%3$s%2$s%4$s.%5$s", 
				new File(IOUtils.FOLDER_SERIES).getAbsolutePath(), 
				File.separator, 
				seriesID, 
				sampleID, 
				"signals"
				));
		
		// As with channel signals, a missing processed file (a sample saved with no signals) gives
		// null, and the caller skips the sample.
		if (!file.exists()) {
			return null;
		}
		
		// Requests owner read and write permission on the existing file before it is opened.
		file.setReadable(true, true);
		file.setWritable(true, true);
		
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ObjectInputStream ois = null;

		PersistentProcessedSignals signals = null;
		
		try{
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			ois = new ObjectInputStream(bis);
			// The cast assumes the file was written by this class's serialize. The log base is
			// restored along with the entries.
			signals = (PersistentProcessedSignals)ois.readObject();
		}catch(FileNotFoundException e) {
			LOGGER.log(Level.SEVERE, "deserialize error.", e);
			throw new RuntimeException(e);
		}catch(IOException e) {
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
}
