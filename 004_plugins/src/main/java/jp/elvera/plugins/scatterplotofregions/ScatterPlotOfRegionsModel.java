package jp.elvera.plugins.scatterplotofregions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.framework.model.EntryEndComparator;
import jp.elvera.framework.model.EntryStartComparator;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IRegion;
import jp.elvera.plugins.analysis.StrandTreat;
import jp.elvera.plugins.common.SearchModeKind;

import org.apache.commons.lang.ArrayUtils;

/**
 * 散布図のモデルクラスです。
 */
public class ScatterPlotOfRegionsModel
{
    /**
     * ロガー
     */
    static final Logger LOGGER = Logger.getLogger(ScatterPlotOfRegionsModel.class.getName());

    /**
     * 計算点リスト
     */
    final List points = new ArrayList();

    /**
     * 前回散布点追加のためのループの開始位置 特定のリージョンにおいてソートされたリージョン全てのループの開始点
     */
    private int scanStart;

    private final transient Object listener;

    /**
     * 
     * constructor
     */
    public ScatterPlotOfRegionsModel()
    {
        // The finalizer object is kept in a field so it lives exactly as long as this model.
        listener = new ScatterPlotOfRegionsModelFinalizer(this);
    }

    /**
     * 散布点を計算する。
     * 
     * @param parameter
     *            パラメータ
     */
    public void calcPoints(final ScatterPlotOfRegionsParameter parameter)
    {
        // Points from any earlier call are discarded. The list returned by getPointList is the
        // same object and is emptied here as well.
        points.clear();

        final int distance = parameter.getDistance();
        final int fringe = parameter.getFringe();
        final IRegion region1 = parameter.getRegion1();
        final IRegion region2 = parameter.getRegion2();

        final RegionOverlapMode relativePosition = parameter.getRelativePosition();
        final Strand[] strands;
        // OVERLAPPING also visits Strand.UNKNOWN. Upstream and downstream modes skip region1
        // entries with an unknown strand, because a direction has no meaning for them.
        if (relativePosition == RegionOverlapMode.OVERLAPPING)
        {
            strands = Strand.values();
        }
        else
        {
            strands = new Strand[] { Strand.PLUS, Strand.MINUS };
        }
        // Only chromosomes of region1 are visited, so region2 entries on other chromosomes never
        // produce points.
        final String[] chroms = region1.getChroms();
        for (int ii = 0; ii < chroms.length; ii++)
        {
            final String chrom = chroms[ii];
            final Map ranges1 = splitByStrand(region1.getEntries(chrom));
            final Map ranges2 = entriesByStrand(region2, parameter.getStrandTreat(), chrom);

            for (int iii = 0; iii < strands.length; iii++)
            {
                final Strand strand = strands[iii];
                final IBiologicalEntry[] segments1 = (IBiologicalEntry[])ranges1.get(strand);
                final Comparator comparator = comparatorFor(relativePosition, strand);
                // segments1 is sorted by the coordinate that anchors its windows, so no window
                // starts before the previous one. collectOverlaps depends on this when it resumes
                // scanning at scanStart.
                Arrays.sort(segments1, comparator);

                final Iterator iterator = ranges2.entrySet().iterator();
                while (iterator.hasNext())
                {
                    final Map.Entry entry = (Map.Entry)iterator.next();
                    // strandTreatが同一鎖のみ指定時のみ
                    if (parameter.getStrandTreat() == StrandTreat.CONSIDER
                            && !strand.equals(entry.getKey()))
                            {
                        continue;
                    }

                    final IBiologicalEntry[] segments2 = (IBiologicalEntry[])entry.getValue();
                    if (ArrayUtils.isEmpty(segments2))
                    {
                        continue;
                    }
                    // segments2 is sorted by start whatever the mode, so the scan can stop at the
                    // first entry that starts past the window.
                    Arrays.sort(segments2, new EntryStartComparator());
                    // scanStart indexes into the current segments2, so it is reset whenever a new
                    // array is scanned.
                    scanStart = 0;
                    for (int jj = 0; jj < segments1.length; jj++)
                    {
                        final IBiologicalEntry segment1 = segments1[jj];
                        // 認識不可のデータの場合
                        if (segment1.getStart() == -1)
                        {
                            continue;
                        }
                        if (parameter.getSearchMode() == SearchModeKind.BLOCKS)
                        {
                            addBlockPoints(segment1, relativePosition, strand, distance, fringe,
                                    segments2);
                        }
                        else
                        {
                            addEntryPoints(segment1, relativePosition, strand, distance, fringe,
                                    segments2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Helper to get proper comparator type by relative position and strand
     * 
     * @param relativePosition
     *            the relative position
     * @param strand
     *            the strand
     * @return a comparator
     */
    private Comparator comparatorFor(RegionOverlapMode relativePosition, Strand strand)
    {
        final Comparator comparator;
        // The start comparator is used when the window is anchored at the entry start:
        // overlapping, upstream on plus, or downstream on minus. All other cases sort by end.
        if ((relativePosition == RegionOverlapMode.OVERLAPPING)
                || (relativePosition == RegionOverlapMode.UPSTREAM && strand == Strand.PLUS)
                || (relativePosition == RegionOverlapMode.DOWNSTREAM && strand == Strand.MINUS))
        {
            comparator = new EntryStartComparator();
        }
        else
        {
            comparator = new EntryEndComparator();
        }
        return comparator;
    }

    /**
     * エントリーのブロックごとの散布ポイントを追加します。
     * 
     * @param regionA
     *            regionA
     * @param relativePosition
     *            リージョン1とリージョン2の位置関係
     * @param strand
     *            鎖
     * @param distance
     *            距離
     * @param fringe
     *            fringe
     * @param regionsB
     *            リージョン2
     */
    private void addBlockPoints(final IBiologicalEntry regionA,
            final RegionOverlapMode relativePosition, final Strand strand, final int distance,
            final int fringe, IBiologicalEntry[] regionsB)
    {
        final IBiologicalEntry.IBlock[] blocks = regionA.getBlocks();
        final int entryStart = regionA.getStart();
        final int entryScanStart = scanStart;
        for (int i = 0; i < blocks.length; i++)
        {
            final IBiologicalEntry.IBlock block = blocks[i];
            int blockStart = 0;
            int blockEnd = 0;
            if (relativePosition == RegionOverlapMode.OVERLAPPING)
            {
                // Block coordinates are offsets from the entry start. For example, entry start
                // 1000, block 20..80 and fringe 5 give the window 1015..1085.
                blockStart = entryStart + block.getStart();
                blockEnd = entryStart + block.getEnd();
                blockStart -= fringe;
                blockEnd += fringe;
            }
            else
            {
                if ((relativePosition == RegionOverlapMode.UPSTREAM && strand == Strand.PLUS)
                        || (relativePosition == RegionOverlapMode.DOWNSTREAM && strand == Strand.MINUS))
                {
                    // 5'上流もしくは3'下流
                    blockStart = entryStart + block.getStart();
                    // For example, block start 1020, fringe 5 and distance 50 give the window
                    // 965..1024. The window reaches fringe-1 bases into the block.
                    blockEnd = blockStart + fringe - 1;
                    blockStart -= distance;
                    blockStart -= fringe;
                }
                else
                {
                    // 5'下流もしくは3'上流
                    blockEnd = entryStart + block.getEnd();
                    // The window mirrors the upstream case at the block end. For example, end
                    // 1080, fringe 5 and distance 50 give 1076..1135.
                    blockStart = blockEnd - fringe + 1;
                    blockEnd += distance;
                    blockEnd += fringe;
                }
            }
            collectOverlaps(regionA, regionsB, blockStart, blockEnd, strand);
        }
        // Later blocks may move scanStart past entries that the next entry's first block still
        // overlaps, so the next entry starts where this one did.
        scanStart = entryScanStart;
    }

    /**
     * エントリーの散布ポイントを追加します。
     * 
     * @param regionA
     *            regionA
     * @param relativePosition
     *            リージョン1とリージョン2の位置関係
     * @param strand
     *            鎖
     * @param distance
     *            距離
     * @param fringe
     *            fringe
     * @param regionsB
     *            リージョン2
     */
    private void addEntryPoints(final IBiologicalEntry regionA,
            final RegionOverlapMode relativePosition, final Strand strand, final int distance,
            final int fringe, IBiologicalEntry[] regionsB)
    {
        int regionStart = 0;
        int regionEnd = 0;
        if (relativePosition == RegionOverlapMode.OVERLAPPING)
        {
            // For example, an entry 100..200 with fringe 10 gives the window 90..210.
            regionStart = regionA.getStart() - fringe;
            regionEnd = regionA.getEnd() + fringe;
        }
        else if ((relativePosition == RegionOverlapMode.UPSTREAM && strand == Strand.PLUS)
                || (relativePosition == RegionOverlapMode.DOWNSTREAM && strand == Strand.MINUS))
        {
            // 5'上流もしくは3'下流
            regionEnd = regionA.getStart() + fringe - 1;
            // For example, start 100, distance 50 and fringe 10 give the window 40..109.
            regionStart = regionA.getStart() - distance - fringe;
        }
        else
        {
            // 5'下流もしくは3'上流
            regionEnd = regionA.getEnd();
            // For example, end 200, distance 50 and fringe 10 give the window 191..260.
            regionStart = regionA.getEnd() + 1 - fringe;
            regionEnd += distance;
            regionEnd += fringe;
        }
        collectOverlaps(regionA, regionsB, regionStart, regionEnd, strand);
    }

    /**
     * リージョンが鎖ごとに分類されたマップを返します。
     * 
     * @param regions1
     *            エントリー群
     * @return マップ
     */
    private Map splitByStrand(final IBiologicalEntry[] regions1)
    {
        final Map result = new HashMap();
        final List sense = new ArrayList();
        final List antisense = new ArrayList();
        final List unknown = new ArrayList();

        for (int ii = 0; ii < regions1.length; ii++)
        {
            final IBiologicalEntry region = regions1[ii];
            switch (region.getStrand())
            {
                case MINUS:
                    antisense.add(region);
                    break;
                case PLUS:
                    sense.add(region);
                    break;
                default:
                    unknown.add(region);
            }
        }

        // All three strand keys are always present, possibly with empty arrays. This lets
        // calcPoints look up any strand without a null check.
        result.put(Strand.PLUS, sense.toArray(new IBiologicalEntry[0]));
        result.put(Strand.MINUS, antisense.toArray(new IBiologicalEntry[0]));
        result.put(Strand.UNKNOWN, unknown.toArray(new IBiologicalEntry[0]));
        return result;
    }

    /**
     * Helper to get the entries from region which could be targeted by a query from a region. Note: The collection of entries means we query
     * forward and reverse or all strands at the same time.
     * 
     * @param region
     *            the region
     * @param strandTreat
     *            the strand treatment
     * @param chrom
     *            the query chromosome
     * @return the Map of vectors
     */
    private Map entriesByStrand(IRegion region, StrandTreat strandTreat, String chrom)
    {
        final Map segments2;
        if (strandTreat == StrandTreat.IGNORE)
        {
            segments2 = new HashMap();
            // Under IGNORE all entries share the UNKNOWN key, and only the CONSIDER check in
            // calcPoints filters by key.
            segments2.put(Strand.UNKNOWN, region.getEntries(chrom));
        }
        else
        {
            segments2 = splitByStrand(region.getEntries(chrom));
        }
        return segments2;
    }

    /**
     * 指定範囲に重なる領域との散布点を追加する。
     * 
     * @param regionA
     *            regionA
     * @param regionsB
     *            regionB
     * @param start
     *            startは、領域に含まれる。
     * @param end
     *            endは、領域に含まれる。
     * @param strand
     *            鎖
     */
    private void collectOverlaps(final IBiologicalEntry regionA, final IBiologicalEntry[] regionsB,
            int start, int end, Strand strand)
    {
        boolean hasOverlap = false;
        IBiologicalEntry regionB;
        // The scan resumes at scanStart, not at index 0. Every region2 entry before it ends before
        // this window starts.
        for (int j = scanStart, jj = regionsB.length; j < jj; j++)
        {
            regionB = regionsB[j];
            // 領域未設定の場合
            if (regionB.getStart() == -1 || regionB.getEnd() == -1)
            {
                continue;
            }
            // Both bounds are inclusive. For example, window 40..109 overlaps B = 109..150.
            if ((regionB.getStart() <= end && start <= regionB.getEnd()))
            {
                points.add(new ScatterPlotOfRegionsPoint(regionA, regionB));
                if (!hasOverlap)
                {
                    // Only the first hit of this window moves scanStart, so later windows can
                    // still reach every overlapping entry after it.
                    scanStart = j;
                    hasOverlap = true;
                }
            }
            else if (regionB.getStart() > end)
            {
                // No later entry can overlap once a start lies past the window end, given arrays
                // sorted by start.
                break;
            }
        }
    }

    /**
     * 散布点のリストを返す。
     * 
     * @return 散布点のリスト
     */
    public List getPointList()
    {
        // This is the live list, and calcPoints clears and refills it.
        return points;
    }
}
