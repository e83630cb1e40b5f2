/*
 * Filters records by ch1RawSignal against an upper and a lower cutoff, each switched on by its own
 * flag. With neither flag on, every record passes.
 */
package jp.elvera.io.importsamples;

public class ImportSampleSignalFilter {
    private boolean useGreaterCutoff;

    private float greaterCutoff;

    private boolean useLessCutoff;

    private float lessCutoff;

    /**
     * コンストラクタ
     * @param useGreaterCutoff 上限カットオフを使用するか
     * @param greaterCutoff 上限カットオフ
     * @param useLessCutoff 下限カットオフを使用するか
     * @param lessCutoff 下限カットオフ
     */
    public ImportSampleSignalFilter(boolean useGreaterCutoff, float greaterCutoff, boolean useLessCutoff, float lessCutoff) {
        this.useGreaterCutoff = useGreaterCutoff;
        this.greaterCutoff = greaterCutoff;
        this.useLessCutoff = useLessCutoff;
        this.lessCutoff = lessCutoff;
    }

    /**
     * データが格納できるかチェックする
     * @param signalData データ
     * @return true->許可
     */
    public boolean accept(FileSignalData signalData) {
        Float ch1RawSignal = signalData.getCh1RawSignal();

        boolean accept = true;
        // With both cutoffs on and greaterCutoff above lessCutoff, the span between them is
        // excluded. For 10 and 2, the value 5 is rejected while 2, 10 and 12 pass. NaN fails both
        // comparisons, so it passes.
        if (this.useGreaterCutoff && this.useLessCutoff && this.greaterCutoff > this.lessCutoff) { // 範囲指定(NOT)
               if (ch1RawSignal < this.greaterCutoff && ch1RawSignal > this.lessCutoff) {
                   accept = false;
               }

               // 値以下は未使用は上限チェックのみ
           } else {
               // Otherwise each enabled cutoff must be strictly passed. With greaterCutoff 2 and
               // lessCutoff 10 only values between them remain, and NaN is rejected.
               if (this.useGreaterCutoff) {
                   if (!(ch1RawSignal > this.greaterCutoff)) {
                       accept = false;
                   }
               }
               // 値以下は未使用は下限チェックのみ
               if (accept && this.useLessCutoff) {
                   if (!(ch1RawSignal < this.lessCutoff)) {
                       accept = false;
                   }
               }
           }

        return accept;
    }
}
