/*
 * Decides whether a signal record lies near features of a reference track. accept looks up the
 * sorted search windows for the record's chromosome, building and caching them on first use, then
 * scans them for overlap with the record. Windows come from whole entries or from each of their
 * blocks, depending on the search mode. Their shape is set by the filter kind, distance and
 * fringe. The cache lives as long as the filter and is dropped when the filter is finalized.
 */
package jp.elvera.io.importsamples;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalEntry.IBlock;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.ui.datamanager.windows.importsample.ImportSampleExecutor.FilterKind;
import jp.elvera.ui.datamanager.windows.importsample.ImportSampleExecutor.SearchModeKind;
import jp.elvera.ui.datamanager.windows.importsample.ImportSampleExecutor.SpanData;

public class ImportSampleLocationFilter {
    private final static Logger LOGGER = Logger
            .getLogger(ImportSampleLocationFilter.class.getName());

    private SearchModeKind searchModeKind;
    private IGenomeTable referenceTrack;
    private FilterKind filterKind;
    /**
     * distance extends upstream and downstream windows away from the feature only. fringe pads
     * both edges of every window kind.
     */
    private int distance;
    private int fringe;

    /**
     * Cache of windows per chromosome name, filled lazily by accept. A chromosome's list is built
     * once and never refreshed.
     */
    private Map<String, List<SpanData>> chromPosListMap;

    // 破棄時に検索リストを解放する
    private final transient Object finalizerGuardian = new Object() {
        @Override
        protected void finalize() throws Throwable {
            LOGGER.finest(ImportSampleLocationFilter.this + " is going to be finalized.");
            if (ImportSampleLocationFilter.this.chromPosListMap != null) {
                ImportSampleLocationFilter.this.chromPosListMap.clear();
            }
            ImportSampleLocationFilter.this.chromPosListMap = null;
        }
    };

    /**
     * コンストラクタ
     * @param searchModeKind 検索モード
     * @param referenceTrack リファレンストラック
     * @param filterKind フィルター種別
     * @param distance UP or DOWN 結合距離
     * @param fringe UP or DOWN UP DOWN共通
     */
    public ImportSampleLocationFilter(SearchModeKind searchModeKind, IGenomeTable referenceTrack, FilterKind filterKind, int distance, int fringe) {
        this.searchModeKind = searchModeKind;
        this.referenceTrack = referenceTrack;
        this.filterKind = filterKind;
        this.distance = distance;
        this.fringe = fringe;

        this.chromPosListMap = new HashMap<>();
    }

    /**
     * データが格納できるかチェックする
     * @param data データ
     * @return true->許可
     */
    public boolean accept(FileSignalData data) {
        // Without a reference track every record passes and no windows are built.
        if (referenceTrack == null) return true;

        String chrom = data.getChrom(); // key chrom
        List<SpanData> posList = this.chromPosListMap.get(chrom);

        // 検索リストがなければ作成、あれば既存データ
        if (posList == null) {
            // Any mode other than WHOLE takes the block branch.
            if (searchModeKind == SearchModeKind.WHOLE) {
                posList = createReferencePosByWhole(chrom);
            } else { // BLOCK
                posList = createReferencePosByBlocks(chrom);
            }
            this.chromPosListMap.put(chrom, posList);
        }

        // 検索
        return isMatchReferenceTrack(posList, data);
    }

    /**
     * リファレンストラックを全体モードにして染色体の検索リストを作成
     * @param chrom 染色体
     * @return
     */
    private List<SpanData> createReferencePosByWhole(String chrom) {
        List<SpanData> spanList = new ArrayList<>();
        for (IBiologicalEntry biologicalEntry : this.referenceTrack.getEntries(chrom)) {
            Strand strand = biologicalEntry.getStrand();

            // Upstream and downstream need a direction, so entries of unknown strand give no
            // window for them. OVERLAPPING keeps such entries.
            if ((this.filterKind.equals(FilterKind.UPSTREAM) || this.filterKind.equals(FilterKind.DOWNSTREAM))
                    && strand.equals(Strand.UNKNOWN)) continue;

            int chromStart = biologicalEntry.getStartByStrand();
            int chromEnd = biologicalEntry.getEndByStrand();
            int start = -1;
            int end = -1;
            // Upstream on plus and downstream on minus extend below chromStart. With start 1000,
            // distance 500 and fringe 10, the window is 490 to 1009.
            if ((this.filterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.PLUS))
                    || (this.filterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.MINUS))) {

                start = chromStart - this.distance - this.fringe;
                end = chromStart + this.fringe - 1;

            } else if ((this.filterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.MINUS))
                    || (this.filterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.PLUS))) {

                // The opposite cases extend past chromEnd. With end 2000, distance 500 and fringe
                // 10, the window is 1991 to 2510.
                start = chromEnd - this.fringe + 1;
                end = chromEnd + this.distance + this.fringe;

            } else if (this.filterKind.equals(FilterKind.OVERLAPPING)) {

                // The feature padded by fringe on both sides: 1000 to 2000 with fringe 10 gives
                // 990 to 2010.
                start = chromStart - this.fringe;
                end = chromEnd + this.fringe;

            }

            // Clamping to 1 keeps windows on the chromosome. A window lying wholly below 1 becomes
            // 1 to 1 and fails the start < end test, and so does a kind matched by no branch
            // above, whose -1 values clamp the same way.
            if (start < 1) start =  1;
            if (end < 1) end = 1;

            if (start < end) {
                LOGGER.finest("start = " + start + " end = " + end);
                spanList.add(new SpanData(chrom, start, end, strand));
            }
        }

        // Ascending start order lets isMatchReferenceTrack stop scanning early.
        Collections.sort(spanList, new Comparator<SpanData>() {
            @Override
            public int compare(SpanData o1, SpanData o2) {
                return FileSignalDataChromComparator.compareIntValues(o1.getStart(), o2.getStart());
            }
        });

        return spanList;
    }

    /**
     * リファレンストラックをブロックモードにして染色体の検索リストを作成
     * @param chrom 染色体
     * @return
     */
    private List<SpanData> createReferencePosByBlocks(String chrom) {
        List<SpanData> spanList = new ArrayList<>();

        for (IBiologicalEntry biologicalEntry : this.referenceTrack.getEntries(chrom)) {
            Strand strand = biologicalEntry.getStrand();

            if ((this.filterKind.equals(FilterKind.UPSTREAM) || this.filterKind.equals(FilterKind.DOWNSTREAM))
                    && strand.equals(Strand.UNKNOWN)) continue;

            // Block offsets are added to this entry start, so block coordinates are treated as
            // relative to it.
            int chromStart = biologicalEntry.getStartByStrand();

            for (IBlock block : biologicalEntry.getBlocks()) {
                int start = -1;
                int end = -1;
                if ((this.filterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.PLUS))
                        || (this.filterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.MINUS))) {

                    // Same window shapes as whole mode, but built around each block's start or
                    // end. So one entry can yield several windows.
                    int blockStart = chromStart + block.getStart();

                    start = blockStart - this.distance - this.fringe;
                    end = blockStart + this.fringe - 1;

                } else if ((this.filterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.MINUS))
                        || (this.filterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.PLUS))) {

                    int blockEnd = chromStart + block.getEnd();

                    start = blockEnd - this.fringe + 1;
                    end = blockEnd + this.distance + this.fringe;

                } else if (this.filterKind.equals(FilterKind.OVERLAPPING)) {

                    start = chromStart + block.getStart() - this.fringe;
                    end = chromStart + block.getEnd() + this.fringe;

                }

                if (start < 1) start =  1;
                if (end < 1) end = 1;

                if (start < end) {
                    LOGGER.finest("start = " + start + " end = " + end);
                    spanList.add(new SpanData(chrom, start, end, strand));
                }
            }
        }

        Collections.sort(spanList, new Comparator<SpanData>() {
            @Override
            public int compare(SpanData o1, SpanData o2) {
                return FileSignalDataChromComparator.compareIntValues(o1.getStart(), o2.getStart());
            }
        });

        return spanList;
    }

    private boolean isMatchReferenceTrack(List<SpanData> referenceList, FileSignalData signalData) {
        // Both intervals are closed: a record 100-150 matches a window 150-300 because they share
        // position 150.
        int start = signalData.getChromStart();
        int end = signalData.getChromEnd();


        for (SpanData data : referenceList) {
            int refStart = data.getStart();
            int refEnd = data.getEnd();

            // Record 100-150 against windows 50-90 and 120-200: the first fails and the second
            // matches. Against 50-90 and 160-200, the second starts after 150, and since later
            // windows start no earlier the scan ends false.
            if (end >= refStart && start <= refEnd) {
                return true;
            } else if (end < refStart) {
                break;
            }
        }

        return false;
    }
}
