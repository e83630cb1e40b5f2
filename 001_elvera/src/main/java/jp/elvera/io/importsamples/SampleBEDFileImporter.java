/*
 * Imports BED-style tab-separated text. getData skips the header rows and splits each line into
 * columns. From them it takes positions, score, strand and block columns and builds a
 * FileSignalData with a measurement ID. It keeps the records that pass the inherited filters.
 * getChroms reads the same rows only to collect chromosome names and count data lines.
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

public class SampleBEDFileImporter extends AbstractSampleFileImporter {
    /**
     * 1-based row of the first data line, passed to skipOverLines: 1 or less skips nothing, and 3
     * skips two lines.
     */
    private int dataStartRow;

    /**
     * コンストラクタ
     * @param signalFilter シグナルフィルタ
     * @param locationFilter ロケーションフィルタ
     */
    public SampleBEDFileImporter(ImportSampleSignalFilter signalFilter, ImportSampleLocationFilter locationFilter, int dataStartRow) {
        super();
        this.signalFilter = signalFilter;
        this.locationFilter = locationFilter;
        this.dataStartRow = dataStartRow;
    }

    @Override
    public MultiValueMap<String, FileSignalData> getData(File file, String targetChrom) throws IOException {
        BufferedReader br = null;

        try {
            MultiValueMap<String, FileSignalData> map = new MultiValueMap<>();
            // InputStreamReader with no charset decodes with the platform default.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            // データが始まるところまで読む
            skipOverLines(br, this.dataStartRow);

            // データ 最低 5列以上
            String str;
            while ((str = br.readLine()) != null) {
                String[] data = FrameworkUtilities.trimStrings(str.split("\t"));
                // Column layout: 0 chromosome, 1 start, 2 end, 3 name, 4 score. Then come optional
                // 5 strand, 10 block sizes and 11 block starts.
                if (data.length < 5) continue;

                String chrom = data[0];
                // 染色体チェック 以外の染色体はスキップ
                if ((targetChrom != null) && !targetChrom.equals(chrom)) continue;

                // スコア
                String scoreStr = data[4];
                // An empty score stays NaN, and parseFloat also yields NaN for text such as "." or
                // "abc".
                Float score = Float.NaN;
                if (!StringUtils.isEmpty(scoreStr)) {
                    score = parseFloat(scoreStr);
                }

                String name = data[3];
                // Unparseable positions become -1, and so do negative numbers, which isDigits
                // rejects.
                int start = parseInt(data[1], -1);
                int end = parseInt(data[2], -1);

                // The swap moves a -1 into start, and the next step copies the valid coordinate
                // over it. Start "100" with end "x" becomes 100-100, and "300", "200" becomes
                // 200-300.
                if (start > end) {
                    int temp = start;
                    start = end;
                    end = temp;
                }
                // 開始、終了位置 の一方だけ指定された場合は 指定される方で上書き
                if (start < 0) {
                    start = end;
                } else if (end < 0) {
                    end = start;
                }

                // Positions still -1, meaning both columns failed, become empty text, so the ID
                // reads like "chr1:-".
                String chromStart = start < 0 ? "" : String.valueOf(start);
                String chromEnd = end < 0 ? "" : String.valueOf(end);
                String strand = "";

                if (data.length >= 6) {
                    strand = data[5];
                }

                String blockSizes = ""; // TODO 長さ
                String blockStarts = ""; // TODO 開始位置

                if (data.length >= 11) {
                    blockSizes = data[10];
                }
                if (data.length >= 12) {
                    blockStarts = data[11];
                }

                // chr1, 100, 200 and strand "+" give "chr1:100-200(+)". Without a strand column
                // the suffix is left off.
                String measurementID = createMeasurementIDbyChromsomeInfo(chrom, chromStart, chromEnd, strand);
                // The ints are stored, not the text, so a row whose two positions both failed
                // keeps -1 for start and end.
                FileSignalData signalData = new FileSignalData(measurementID, score, Float.NaN, Float.NaN, Float.NaN, chrom, start, end, IChrom.Strand.forName(strand), name, score, blockSizes, blockStarts);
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
            // Reset here. getData leaves recordCount alone, so it still holds the count from the
            // last getChroms call.
            this.recordCount = 0;
            Set<String> chromSet = new HashSet<>();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            // データが始まるところまで読む
            skipOverLines(br, this.dataStartRow);

            String str;
            while ((str = br.readLine()) != null) {
                String[] data = FrameworkUtilities.trimStrings(str.split("\t"));
                // Uses the same five-column rule as getData, so the count matches the rows getData
                // examines before its chromosome and filter checks.
                if (data.length < 5) continue;

                chromSet.add(data[0]);
                this.recordCount++;
            }

            return chromSet.toArray(new String[chromSet.size()]);
        } finally {
            IOUtils.close(br);
        }
    }
}
