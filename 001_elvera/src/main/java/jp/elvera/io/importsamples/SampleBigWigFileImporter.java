/*
 * Reads bigWig files through BBFileReader and turns each wig item into a FileSignalData keyed by a
 * measurement ID built from its chromosome, start and end. Each public method opens its own
 * reader, rejects non-bigWig files, and closes the reader's stream in a finally block through
 * close, so no reader outlives a call. The only state kept between calls is the two filters and
 * recordCount.
 */
package jp.elvera.io.importsamples;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.model.IChrom;

import org.apache.commons.collections4.map.MultiValueMap;
import org.broad.igv.bbfile.BBFileReader;
import org.broad.igv.bbfile.BigWigIterator;
import org.broad.igv.bbfile.RPChromosomeRegion;
import org.broad.igv.bbfile.WigItem;
import org.broad.tribble.util.SeekableStream;

/**
 * bigWig file importer.
 *
 */
public class SampleBigWigFileImporter extends AbstractSampleFileImporter {
	/** Logger. */
	private static final Logger LOGGER = Logger.getLogger(SampleBigWigFileImporter.class.getName());

	/**
	 * Constructor.
	 *
	 */
	public SampleBigWigFileImporter() {
		this(null, null);
	}

	/**
	 * Constructor.
	 *
	 * @param signalFilter   import signal filter
	 * @param locationFilter Import sample location filter
	 */
	public SampleBigWigFileImporter(final ImportSampleSignalFilter signalFilter, final ImportSampleLocationFilter locationFilter) {
		this.signalFilter = signalFilter;
		this.locationFilter = locationFilter;
		// recordCount is reset only here in this class, so repeated getData calls on one importer
		// keep adding to it.
		recordCount = 0;
	}

	/*
	 *
	 * @see jp.elvera.io.importsamples.AbstractSampleFileImporter#getData(java.io.File, java.lang.String)
	 */
	@Override
	public MultiValueMap<String, FileSignalData> getData(final File file, final String targetChrom) throws IOException {
		BBFileReader fileReader = null;
		try {
			fileReader = new BBFileReader(file.getAbsolutePath());
			if (!fileReader.isBigWigFile()) {
				throw new IllegalArgumentException(file.getName() + " is not a bigWig file.");
			}
			final List<String> chroms;
			// A null chromosome means every chromosome named in the file is read, one after
			// another into the same map.
			if (targetChrom == null) {
				chroms = fileReader.getChromosomeNames();
			} else {
				chroms = Arrays.asList(targetChrom);
			}
			final MultiValueMap<String, FileSignalData> map = new MultiValueMap<>();
			for (final String chrom : chroms) {
				final int chromosomeID = fileReader.getChromosomeID(chrom);
				// The bounds span the whole chromosome, so the iterator returns every item between
				// its first and last base.
				final RPChromosomeRegion bounds = fileReader.getChromosomeBounds(chromosomeID, chromosomeID);
				final BigWigIterator bigWigIterator = fileReader.getBigWigIterator(chrom, bounds.getStartBase(), chrom, bounds.getEndBase(), false);
				while (bigWigIterator.hasNext()) {
					final WigItem wigItem = bigWigIterator.next();
					// The empty last argument leaves the ID to chromosome, start and end, so two
					// items with the same span share one key and both are kept in the multi-value
					// map.
					final String measurementID = createMeasurementIDbyChromsomeInfo(wigItem.getChromosome(), String.valueOf(wigItem.getStartBase()),
							String.valueOf(wigItem.getEndBase()), "");
					final FileSignalData signalData = new FileSignalData(measurementID, wigItem.getWigValue(), Float.NaN, Float.NaN, Float.NaN, chrom, wigItem.getStartBase(), wigItem.getEndBase(), IChrom.Strand.UNKNOWN, "", wigItem.getWigValue(), "", "");
					if (accept(signalData)) {
						map.put(measurementID, signalData);
					}
					// The count includes items rejected by accept, so it reflects records read
					// rather than records imported.
					recordCount++;
				}
			}
			return map;
		} finally {
			close(fileReader);
		}
	} //getData()

	/*
	 *
	 * @see jp.elvera.io.importsamples.AbstractSampleFileImporter#getPartialCh1RawSignals(java.io.File)
	 */
	public Float[] getPartialCh1RawSignals(final File file) throws IOException {
		BBFileReader fileReader = null;
		try {
			fileReader = new BBFileReader(file.getAbsolutePath());
			if (!fileReader.isBigWigFile()) {
				throw new IllegalArgumentException(file.getName() + " is not a bigWig file.");
			}
			final List<Float> dataList = new ArrayList<Float>();
			final BigWigIterator bigWigIterator = fileReader.getBigWigIterator();
			int counter = 0;
			// At most 100000 values are read, in file order; a file with 250000 items yields only
			// its first 100000.
			while (bigWigIterator.hasNext() && counter < 100000) {
				final WigItem wigItem = bigWigIterator.next();
				dataList.add(Float.valueOf(wigItem.getWigValue()));
				counter++;
			}
			return dataList.toArray(new Float[0]);
		} finally {
			close(fileReader);
		}
	}

	@Override
	public String[] getChroms(final File file) throws IOException {
		BBFileReader fileReader = null;
		try {
			fileReader = new BBFileReader(file.getAbsolutePath());
			if (!fileReader.isBigWigFile()) {
				throw new IllegalArgumentException(file.getName() + " is not a bigWig file.");
			}
			return fileReader.getChromosomeNames().toArray(new String[0]);
		} finally {
			close(fileReader);
		}
	}

	public boolean isValid(final File file) {
		BBFileReader fileReader = null;
		try {
			fileReader = new BBFileReader(file.getAbsolutePath());
			// Any failure while opening or checking the file, such as a missing file, is logged
			// and reported as false instead of thrown.
			return fileReader.isBigWigFile();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to validate " + file.getName(), ex);
			return false;
		} finally {
			close(fileReader);
		}
	}

	private void close(final BBFileReader fileReader) {
		if (fileReader != null) {
			// Only the reader's underlying stream is closed; an IOException from close is dropped
			// so it cannot replace an exception already raised in the try block.
			final SeekableStream fis = fileReader.getBBFis();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {}
			}
		}
	}
}
