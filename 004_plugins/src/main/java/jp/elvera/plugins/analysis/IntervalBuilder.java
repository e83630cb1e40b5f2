/*
 * Merges genomic entries into intervals. For each chromosome and strand group, entries are sorted
 * by start and chained while each next start lies within gap of the current interval's end. Each
 * finished interval that is at least minSize long becomes a new entry, whose score summarizes the
 * scores of its members. The settings come from CreateIntervals, and both interval workers call
 * buildRegion from their background thread.
 */
package jp.elvera.plugins.analysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.EntryStartComparator;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.RegionImpl;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.math3.stat.descriptive.rank.Median;

/**
 * <p>Filename: IntervalBuilder.java</p>
 *
 */
class IntervalBuilder {
    /**
     * Largest distance allowed from the current interval's end to the next entry's start for that
     * entry to be merged; the action listener only passes positive values.
     */
    private int gap;
    /**
     * Shortest length, counted inclusively as end - start + 1, that an interval needs in order to
     * be kept.
     */
    private int minSize;
    private StrandTreat treat;
    private SummaryMethod method;
    final CreateIntervals intervals;
    
    public IntervalBuilder(CreateIntervals intervals,
            int gap, int minSize, StrandTreat treat, SummaryMethod method) {
        this.intervals = intervals;
        this.gap = gap;
        this.minSize = minSize;
        this.treat = treat;
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    IRegion buildRegion(IGenomeTable table) {
        RegionImpl region = new RegionImpl();
        List<IBiologicalEntry> list = new ArrayList<IBiologicalEntry>();
        String[] chroms = table.getChroms();
        // Running counter shared by all chromosomes and strands; each kept interval is named by
        // its 1-based number.
        int n = 0;
        int blockStart;
        int blockEnd;
        // Set once any entry has a non-NaN score; together with the count option it decides
        // whether the region is marked as valued.
        boolean isValued = false;

        // 各染色体で行う
        EntryStartComparator comparator = new EntryStartComparator();
        for (String chrom : chroms) {
            // まず始端を基準に座標をソートする
            MultiValueMap map = groupByStrand(table.getEntries(chrom));
            for (Object key : map.keySet()) {
                Strand strand = (Strand) key;
                List<IBiologicalEntry> entries = (List<IBiologicalEntry>) map
                        .getCollection(key);
                // Sorting by start lets a single forward pass do the merging, since only the
                // current interval's bounds need to be tracked.
                Collections.sort(entries, comparator);
                blockStart = -1;
                blockEnd = -1;
                // Scores of the current interval's members, with NaN scores left out; m counts
                // every member, including those whose score is NaN.
                List<Float> scores = new ArrayList<Float>();
                int m = 0;
                // 一つづつの要素を処理する
                for (IBiologicalEntry entry : entries) {
                    int start = entry.getStart();
                    int end = entry.getEnd();
                    // A missing start or end (-1) is replaced by the other coordinate, which turns
                    // the entry into a point; an entry with both coordinates missing is skipped.
                    if (start == -1) {
                        start = end;
                    }
                    if (end == -1) {
                        end = start;
                    }
                    if (start == -1) {
                        continue;
                    }
                    float score = entry.getScore();
                    // 1ブロック目の場合はスコアも追加してリストの変数を更新
                    if (blockStart == -1) {
                        blockStart = start;
                        blockEnd = end;
                        m = 1;
                        if (!Float.isNaN(score)) {
                            scores.add(score);
                            isValued = true;
                        }
                        continue;
                    }
                    // gap以内なら現在のインターバルを広げる
                    if (blockEnd + gap >= start) {
                        // Example with gap 10: for interval 100-150 and next entry 155-170, 150 +
                        // 10 >= 155, so the interval grows to 100-170 and m becomes 2; an entry
                        // starting at 161 would instead have closed 100-150.
                        blockStart = blockStart < start ? blockStart : start;
                        blockEnd = blockEnd > end ? blockEnd : end;
                        m++;
                        if (!Float.isNaN(score)) {
                            scores.add(score);
                            isValued = true;
                        }
                        continue;
                    }
                    // Reached when the entry lies beyond the gap. The current interval is closed
                    // and kept only if it is long enough: 100-104 has length 5 and is dropped when
                    // minSize is 10. The counter n advances only for kept intervals.
                    if (blockEnd - blockStart + 1 >= minSize) {
                        // 長さが最低の長さを満たすモノなら追加
                        list.add(new BiologicalEntry(String.valueOf(++n), chrom,
                                blockStart, blockEnd, chrom + ":" + blockStart + "-"
                                        + blockEnd, aggregateScore(m, scores),
                                strand, new Block[0]));
                    }
                    // The far entry starts a fresh interval, with the member count and score list
                    // reset.
                    blockStart = start;
                    blockEnd = end;
                    scores.clear();
                    m = 1;
                    if (!Float.isNaN(score)) {
                        scores.add(score);
                        isValued = true;
                    }
                }
                // エントリを含み、長さが最低の長さを満たすなら追加
                if (m > 0 && blockEnd - blockStart + 1 >= minSize) {
                    list.add(new BiologicalEntry(String.valueOf(++n), chrom,
                            blockStart, blockEnd, chrom + ":" + blockStart + "-"
                                    + blockEnd, aggregateScore(m, scores), strand,
                            new Block[0]));
                }
            }
        }
        region.setEntries(list.toArray(new IBiologicalEntry[list.size()]));
        // Count mode always yields numeric scores, so the region is marked valued even when no
        // entry had a score.
        region.setValued(isValued || intervals.countRadio.isSelected());
        return region;
    }

    private float aggregateScore(int m, List<Float> scores) {
        // COUNT returns m, which includes members whose score is NaN. Every other method uses only
        // the non-NaN scores and returns NaN when none exist.
        if (SummaryMethod.COUNT == method) {
            return m;
        } else if (scores.size() == 0) {
            return Float.NaN;
        } else if (SummaryMethod.MEDIAN == method) {
            double[] values = new double[scores.size()];
            int i = 0;
            for (float elem : scores) {
                values[i++] = elem;
            }
            // Example: scores 1, 3 and 8 give a median of 3 and a mean of 4, and any other method
            // returns the sum, 12.
            return (float) new Median().evaluate(values);
        } else {
            float score = 0;
            for (float elem : scores) {
                score += elem;
            }
            if (SummaryMethod.MEAN == method) {
                score /= scores.size();
            }
            return score;
        }
    }

    @SuppressWarnings("unchecked")
    MultiValueMap groupByStrand(IBiologicalEntry[] entries) {
        MultiValueMap map = MultiValueMap.multiValueMap(new HashMap());
        // IGNORE pools every entry under Strand.UNKNOWN, so different strands merge together;
        // otherwise each entry goes to the group of its own strand, and intervals never span two
        // strands.
        if (treat == StrandTreat.IGNORE) {
            map.putAll(Strand.UNKNOWN, Arrays.asList(entries));
        } else {
            for (IBiologicalEntry entry : entries) {
                map.put(entry.getStrand(), entry);
            }
        }
        return map;
    }
}
