/*
 * Base for the sample-file importers. Subclasses read records into FileSignalData and keep those
 * that pass accept. While reading they use the parse helpers, the measurement-ID formatter and
 * skipOverLines. They set the two filter fields and update recordCount, which getRecordCount only
 * reports.
 */
package jp.elvera.io.importsamples;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public abstract class AbstractSampleFileImporter implements ISampleFileImporter {
    protected int recordCount = 0;
    protected ImportSampleSignalFilter  signalFilter;
    protected ImportSampleLocationFilter locationFilter;

    /**
     * データが格納できるかチェックする
     * @param signalData データ
     * @return true->許可
     */
    protected boolean accept(FileSignalData signalData) {
        // Null is rejected. The location filter runs only when the signal filter passed, so
        // rejected values never make it build its per-chromosome lists. A missing filter counts as
        // a pass.
        if (signalData == null) return false;

        boolean accept = true;
        if (signalFilter != null) {
            accept = signalFilter.accept(signalData);
        }

        if (accept && locationFilter != null) {
            accept = locationFilter.accept(signalData);
        }

        return accept;
    }


    /**
     * str から数字を parse
     * @param str 文字列
     * @param defaultValue 失敗時デフォルト値
     * @return
     */
    protected int parseInt(String str, int defaultValue) {
        int value;
        // isDigits rejects null, empty text and any sign or point, so "-5" and "1.0" give
        // defaultValue. "9999999999" passes here, fails below and also gives defaultValue.
        if (NumberUtils.isDigits(str)) {
            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                value = defaultValue;
            }
        } else {
            value = defaultValue;
        }
        return value;
    }

    /**
     * str から数字を parse
     * @param str 文字列
     * @return
     */
    protected float parseFloat(String str) {
        // NaN marks null or unparseable text such as "abc".
        float value = Float.NaN; // デフォルト
        if (str != null) {
            try {
                value = Float.parseFloat(str);
            } catch (NumberFormatException e) {
            }
        }

        return value;
    }

    protected String createMeasurementIDbyChromsomeInfo(String chrom, String chromStart,
            String chromEnd, String strand) {

        // chr1, 100, 200 give "chr1:100-200", and "chr1:100-200(+)" with strand "+". Null or empty
        // strand gives the short form.
        if (StringUtils.isEmpty(strand)) {
            return String.format("%1$s:%2$s-%3$s", chrom, chromStart, chromEnd);
        }
        return String.format("%1$s:%2$s-%3$s(%4$s)", chrom, chromStart, chromEnd, strand);
    }

    @Override
    public int getRecordCount() {
        return recordCount;
    }

    protected static void skipOverLines(BufferedReader br, int lineCount) throws IOException {
        // Reads lineCount - 1 lines, so lineCount is the 1-based first data row. 3 skips two
        // lines, 0 or 1 skips none, and end of stream stops early.
        for (int i = 0; i < lineCount - 1; i++) {
            if (br.readLine() == null) return;
        }
    }


}
