/*
 * Reads a BAR file through BarFileReader, one sequence at a time. Each position becomes a
 * FileSignalData keyed by chromosome and position, and only records that pass the inherited
 * filters are kept. getChroms walks the same sequences only for their names and count.
 */
package jp.elvera.io.importsamples;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import jp.elvera.dao.filesystem.BarFileReader;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.IChrom;

import org.apache.commons.collections4.map.MultiValueMap;

public class SampleBARFileImporter extends AbstractSampleFileImporter {

    /**
     * コンストラクタ
     * @param signalFilter シグナルフィルタ
     * @param locationFilter ロケーションフィルタ
     */
    public SampleBARFileImporter(ImportSampleSignalFilter signalFilter, ImportSampleLocationFilter locationFilter) {
        this.signalFilter = signalFilter;
        this.locationFilter = locationFilter;
    }

    @Override
    public MultiValueMap<String, FileSignalData> getData(File file, String targetChrom) throws IOException {
        BarFileReader reader = null;

        try {
            // MultiValueMap keeps every record under its key, so repeated positions collect into a
            // list instead of replacing each other.
            MultiValueMap<String, FileSignalData> map = new MultiValueMap<>();
            reader = new BarFileReader(file);
            for (BarFileReader.BarFileData data : reader) {
                BarFileReader.BarSeqHeader seqHeader = data.getSeqHeader();
                String chrom = seqHeader.getSeqName();
                // A null targetChrom imports every sequence.
                if ((targetChrom != null) && !targetChrom.equals(chrom)) continue;

                for (BarFileReader.BarSeqData seqData : data.getSeqDataReader()) {
                    // Counted before filtering and added to the existing count, since getData does
                    // not reset it.
                    this.recordCount++;

                    // Each data point is a single position, so start equals end. The file gives no
                    // name or strand here.
                    int chromStart = seqData.getPos();
                    int chromEnd = seqData.getPos();
                    String name = ""; // 未使用
                    float score = seqData.getScore();
                    IChrom.Strand strand = IChrom.Strand.UNKNOWN;

                    String measurementID = String.format("%1$s:%2$s-%3$s", chrom, chromStart, chromEnd);
                    // The score fills both the ch1 signal tested by the signal filter and the
                    // score field. The other channels are NaN.
                    FileSignalData signalData = new FileSignalData(measurementID, score, Float.NaN, Float.NaN, Float.NaN, chrom, chromStart,
                            chromEnd, strand, name, score, "", "");
                    if (accept(signalData)) {
                        map.put(measurementID, signalData);
                    }
                }
            }

            return map;
        } finally {
            // Runs whether reading finishes or throws.
            IOUtils.close(reader);
        }
    }

    @Override
    public String[] getChroms(File file) throws IOException {
        BarFileReader reader = null;

        try {
            // Reset here, then incremented once per sequence, not per data point as in getData.
            this.recordCount = 0;
            Set<String> chromSet = new HashSet<>();
            reader = new BarFileReader(file);

            for (BarFileReader.BarFileData data : reader) {
                BarFileReader.BarSeqHeader seqHeader = data.getSeqHeader();
                chromSet.add(seqHeader.getSeqName());
                this.recordCount++;
            }

            // Taken from a HashSet, so names come back in no fixed order.
            return chromSet.toArray(new String[chromSet.size()]);
        } finally {
            IOUtils.close(reader);
        }
    }
}
