/*
 * Reads SAM or BAM alignments through htsjdk with SILENT validation and turns each mapped read
 * into a signal record. Both methods skip unmapped reads. getChroms resets recordCount and counts
 * mapped reads while collecting distinct reference names. getData builds records, optionally
 * limited to one reference, and keeps those that pass accept. Readers are closed in finally blocks
 * through IOUtils.close.
 */
package jp.elvera.io.importsamples;

import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.ValidationStringency;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.IChrom;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * Importer class for SAM/BAM file.
 */
public class SampleSAMFileImporter extends AbstractSampleFileImporter {

	public SampleSAMFileImporter(ImportSampleSignalFilter signalFilter, ImportSampleLocationFilter locationFilter) {
		this.signalFilter = signalFilter;
		this.locationFilter = locationFilter;
	}

	@Override
	public MultiValueMap<String, FileSignalData> getData(File file, String targetChrom) throws IOException {
		SamReader samFileReader = null;

		try {
			MultiValueMap<String, FileSignalData> map = new MultiValueMap<>();

			samFileReader = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT).open(file);

			for (SAMRecord read : samFileReader) {
				if (read.getReadUnmappedFlag()) {
					continue;
				}

				String chrom = read.getReferenceName();

				if (targetChrom != null && targetChrom.equals(chrom) == false) {
					continue;
				}

				// The coordinates are htsjdk's one-based inclusive alignment start and end, stored
				// unchanged.
				int chromStart = read.getAlignmentStart();
				int chromEnd = read.getAlignmentEnd();
				String name = read.getReadName();
				// Turns the Phred-scaled mapping quality into a probability that the mapping is
				// correct: MAPQ 30 gives 0.999 and MAPQ 0 gives 0.
				float score = 1.0F - (float) Math.pow(10, read.getMappingQuality() / -10.0);
				IChrom.Strand strand = IChrom.Strand.forName(read.getReadNegativeStrandFlag() ? "-" : "+");
				// The ID uses the Strand value's string form, so reads with the same span and
				// strand share a key and accumulate under it.
				String measurementID = String.format("%1$s:%2$s-%3$s(%4$s)", chrom, chromStart, chromEnd, strand);

				FileSignalData signalData = new FileSignalData(measurementID, score, Float.NaN, Float.NaN, Float.NaN,
						chrom, chromStart, chromEnd, strand, name, score, "", "");
				if (accept(signalData)) {
					map.put(measurementID, signalData);
				}
			}

			return map;
		} finally {
			IOUtils.close(samFileReader);
		}
	}

	@Override
	public String[] getChroms(File file) throws IOException {
		SamReader samFileReader = null;
		try {
			// recordCount restarts at zero on each call and counts every mapped read across all
			// references, regardless of accept.
			recordCount = 0;
			Set<String> chromSet = new HashSet<>();
			samFileReader = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT).open(file);

			for (SAMRecord read : samFileReader) {
				if (read.getReadUnmappedFlag()) {
					continue;
				}

				chromSet.add(read.getReferenceName());
				recordCount++;
			}

			return chromSet.toArray(new String[chromSet.size()]);
		} finally {
			IOUtils.close(samFileReader);
		}
	}
}
