/*
 * Orders signal records by chromosome, then strand, then start, then end. The static int helper
 * also sorts the location filter's reference windows.
 */
package jp.elvera.io.importsamples;

import java.util.Comparator;

public class FileSignalDataChromComparator implements Comparator<FileSignalData> {

    @Override
    public int compare(FileSignalData o1, FileSignalData o2) {
        int result;

        // 染色体
        if (o1.getChrom() != null && o2.getChrom() != null) {
            int chromResult = o1.getChrom().compareTo(o2.getChrom());
            if (chromResult != 0) return chromResult;
        } else if (o1.getChrom() == null && o2.getChrom() != null) {
            return -1;
        } else if (o1.getChrom() != null && o2.getChrom() == null) {
            return 1;
        }

        // 方向
        result = compareIntValues(o1.getStrand().ordinal(), o2.getStrand().ordinal());
        if (result != 0) return result;
        // 開始位置
        result = compareIntValues(o1.getChromStart(), o2.getChromStart());
        if (result != 0) return result;
        // 終了位置
        return compareIntValues(o1.getChromEnd(), o2.getChromEnd());
    }

    public static int compareLongValues(long v1, long v2) {
        return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
    }

    /**
     * Compares without subtracting, so far-apart values such as Integer.MIN_VALUE and 1 cannot
     * overflow into the wrong sign.
     */
    public static int compareIntValues(int v1, int v2) {
        return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
    }
}
