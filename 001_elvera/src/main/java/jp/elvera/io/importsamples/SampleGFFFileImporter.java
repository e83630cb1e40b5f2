/*
 * Reads a tab-separated GFF-style file into signal records keyed by a location-based measurement
 * ID. Both methods pass dataStartRow to skipOverLines before reading, then treat any line with at
 * least six fields as a record. The fields used are chromosome (1st), name (2nd), start and end
 * (4th, 5th), score (6th) and an optional strand (7th). getChroms collects distinct chromosomes
 * and resets and recounts the inherited recordCount. getData builds records, optionally for one
 * chromosome only, and keeps those that pass accept.
 */
package jp.elvera.io.importsamples;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.IChrom;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.StringUtils;

/**
 * Importer class for GFF file.
 */
public class SampleGFFFileImporter extends AbstractSampleFileImporter {

	private int dataStartRow;

	public SampleGFFFileImporter(ImportSampleSignalFilter signalFilter, ImportSampleLocationFilter locationFilter,
			int dataStartRow) {
		this.signalFilter = signalFilter;
		this.locationFilter = locationFilter;
		this.dataStartRow = dataStartRow;
	}

	@Override
	public MultiValueMap<String, FileSignalData> getData(File file, String targetChrom) throws IOException {

		BufferedReader br = null;
		try {
			MultiValueMap<String, FileSignalData> map = new MultiValueMap<>();
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

			skipOverLines(br, dataStartRow);

			String line;
			while ((line = br.readLine()) != null) {

				String[] data = FrameworkUtilities.trimStrings(line.split("\t"));
				// Lines with fewer than six fields are skipped silently, including blank lines.
				if (data.length < 6) {
					continue;
				}

				String chrom, name, strand, measurementID, chromStart, chromEnd;

				// Note : All indexes start from 0 in imported data.
				chrom = data[0];

				// A null targetChrom keeps every chromosome.
				if (targetChrom != null && targetChrom.equals(chrom) == false) {
					continue;
				}

				String scoreStr = data[5];
				// An empty score field leaves the score as NaN.
				Float score = Float.NaN;
				if (!StringUtils.isEmpty(scoreStr)) {
					score = parseFloat(scoreStr);
				}

				name = data[1];
				// -1 is passed as the second argument, and the steps below treat any negative
				// coordinate as missing.
				int start = parseInt(data[3], -1);
				int end = parseInt(data[4], -1);

				// After the swap, start <= end. For example, start 500 and end -1 become start -1
				// and end 500, and the next step then sets start to 500, so a single known
				// coordinate fills both ends.
				if (start > end) {// Sort
					int temp = start;
					start = end;
					end = temp;
				}

				if (start < 0) { // Consider as end coordinate only.
					start = end;
				} else if (end < 0) {// Consider as start coordinate only.
					end = start;
				}

				// Normalises negatives to -1; when both coordinates are missing, both become -1
				// and appear as empty strings in the measurement ID.
				start = start < 0 ? -1 : start;
				end = end < 0 ? -1 : end;

				chromStart = start == -1 ? "" : String.valueOf(start);
				chromEnd = end == -1 ? "" : String.valueOf(end);
				strand = "";
				if (data.length >= 7) {
					strand = data[6];
				}
				String blockSizes = "";
				String blockStarts = "";

				// The ID depends only on chromosome, coordinates and strand, so records at the
				// same location share a key and accumulate under it in the MultiValueMap.
				measurementID = createMeasurementIDbyChromsomeInfo(chrom, chromStart, chromEnd, strand);
				FileSignalData signalData = new FileSignalData(measurementID, score, Float.NaN, Float.NaN, Float.NaN,
						chrom, start, end, IChrom.Strand.forName(strand), name, score, blockSizes, blockStarts);
				if (accept(signalData)) {
					map.put(measurementID, signalData);
				}
			}

			return map;
		} finally {
			IOUtils.close(br);
		}
	}

	@Override
	public String[] getChroms(File file) throws IOException {

		BufferedReader br = null;
		try {
			// recordCount is reset on each call and counts every line with at least six fields,
			// regardless of chromosome or accept.
			recordCount = 0;
			Set<String> chromSet = new HashSet<>();

			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

			skipOverLines(br, dataStartRow);

			String line;
			while ((line = br.readLine()) != null) {
				String[] data = FrameworkUtilities.trimStrings(line.split("\t"));

				if (data.length >= 6) {
					chromSet.add(data[0]);
					recordCount++;
				}
			}

			return chromSet.toArray(new String[chromSet.size()]);
		} finally {
			IOUtils.close(br);
		}
	}
}
