/*
 * Supplies the strand rule for EntryArrayFilter: a plus-strand query is tested against the stretch
 * downstream of it, and a minus-strand query against the stretch upstream, in both whole-entry and
 * block mode. The strand comes from the query at index i of the sorted array passed as entries,
 * and the parameter named query receives the reference entry from the caller.
 */
package jp.elvera.plugins.analysis;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalEntry.IBlock;
import jp.elvera.framework.model.IGenomeTable;

/**
 * 遺伝子座間ストランド条件配列取捨フィルタ抽出結果クラス
 */
class StrandEntryArrayFilter extends EntryArrayFilter {
    final GenomicLocationFilter filter;

    /**
     * 遺伝子座間ストランド条件配列取捨フィルタ抽出結果クラスを生成する
     */
    public StrandEntryArrayFilter(GenomicLocationFilter filter,
            IGenomeTable referenceTable, IGenomeTable queryTable, FilterKind filterKind) {
        super(filter, referenceTable, queryTable, filterKind);
        this.filter = filter;
    }

    @Override
    protected boolean matchEntry(int i, IBiologicalEntry[] entries,
            IBiologicalEntry query) {
        boolean result = false;
        // Strands other than PLUS and MINUS match no case and give false; the caller already skips
        // UNKNOWN queries before reaching here.
        switch (entries[i].getStrand()) {
        // プラス鎖の場合
        case PLUS:
            result = overlapsDownstream(i, entries, query);
            break;
        // マイナス鎖の場合
        case MINUS:
            result = overlapsUpstream(i, entries, query);
            break;
        }
        return result;
    }

    @Override
    protected boolean matchBlock(int i, IBiologicalEntry[] entries,
            IBiologicalEntry query, IBlock block) {
        boolean result = false;
        // Block mode uses the same strand split, so a plus-strand query only ever matches blocks
        // lying after its end.
        switch (entries[i].getStrand()) {
        // プラス鎖の場合
        case PLUS:
            result = overlapsBlockDownstream(i, entries, query, block);
            break;
        // マイナス鎖の場合
        case MINUS:
            result = overlapsBlockUpstream(i, entries, query, block);
            break;
        }
        return result;
    }
}
