/*
 * Reads a GDC miRNA-seq isoform quantification table into signal records keyed by the miRNA ID
 * joined with the isoform coordinates. The first line is always skipped as a header. Each
 * remaining line is split on tabs and trimmed, and only lines with data in the ID, coordinate and
 * raw-signal columns become records. Records carry no chromosome or coordinates, and targetChrom
 * is not used.
 */
package jp.elvera.io.importsamples;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.model.IChrom;
import jp.elvera.model.FormatModel;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * Importer class for GDC microRNA-seq isoform quantification file.
 */
public class SampleGdcMiRnaSeqIsoformFileImporter extends SampleTSVFileImporter {

	private static final int MI_RNA_ID_INDEX = 0;
	private static final int ISOFORM_COORDS_INDEX = 1;
	private final int ch1RawSignalIndex;

	public SampleGdcMiRnaSeqIsoformFileImporter(ImportSampleSignalFilter signalFilter,
			ImportSampleLocationFilter locationFilter, FormatModel format) {
		super(signalFilter, locationFilter, format, false);
		// Converts the format's one-based raw-signal column to a zero-based index, for example "4"
		// becomes 3. A non-numeric value throws NumberFormatException at construction.
		this.ch1RawSignalIndex = Integer.parseInt(format.getCh1RawSignal()) - 1;
	}

	@Override
	public MultiValueMap<String, FileSignalData> getData(File file, String targetChrom) throws IOException {

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
			MultiValueMap<String, FileSignalData> map = new MultiValueMap<>();

			br.lines().skip(1).map(line -> FrameworkUtilities.trimStrings(line.split("\t")))
					.filter(values -> hasData(values, MI_RNA_ID_INDEX) && hasData(values, ISOFORM_COORDS_INDEX)
							&& hasData(values, ch1RawSignalIndex))
					.map(values -> {
						// recordCount is increased before accept runs, so it also counts records
						// that the filters later reject.
						recordCount++;
						// Values "A" and "B" give the ID "A:B"; repeated isoforms accumulate under
						// the same key.
						return new FileSignalData(String.join(":", values[MI_RNA_ID_INDEX], values[ISOFORM_COORDS_INDEX]),
								getSignalValue(values, ch1RawSignalIndex), Float.NaN, Float.NaN, Float.NaN, null, -1, -1,
								IChrom.Strand.UNKNOWN, "", Float.NaN, "", "");
					}).filter(this::accept).forEach(signalData -> map.put(signalData.getMeasurementID(), signalData));

			return map;
		}
	}
}
