package jp.elvera.plugins.analysis;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IGenomeTable;

/**
 * 遺伝子座間ストランド条件取捨フィルタ抽出結果クラス
 */
class StrandEntryFilter extends AbstractOverlapFilter {
    final GenomicLocationFilter filter;

    /**
     * 遺伝子座間ストランド条件取捨フィルタクラスを生成する
     */
    public StrandEntryFilter(GenomicLocationFilter filter,
            IGenomeTable referenceTable, IGenomeTable queryTable, FilterKind filterKind) {
        super(filter, referenceTable, queryTable, filterKind);
        this.filter = filter;
    }

    /**
     * Only PLUS and MINUS entries can match; any other strand falls through the switch and returns
     * false.
     */
    @Override
    protected boolean matches(int i, IBiologicalEntry query) {
        boolean result = false;
        switch (entries[i].getStrand()) {
        // プラス鎖の場合
        case PLUS:
            result = minusStrandMatch(i, query);
            break;
        // マイナス鎖の場合
        case MINUS:
            result = plusStrandMatch(i, query);
            break;
        }
        return result;
    }

    /**
     * applyPartial passes the reference entry first, so the parameter named query holds it and its
     * strand picks the block check: plus looks downstream as in matches; other strands give false.
     */
    @Override
    protected boolean matchesBlock(int i, IBiologicalEntry query, IBiologicalEntry entry) {
        boolean result = false;
        switch (query.getStrand()) {
        // プラス鎖の場合
        case PLUS:
            result = minusStrandBlockMatch(i, query, entry);
            break;
        // マイナス鎖の場合
        case MINUS:
            result = plusStrandBlockMatch(i, query, entry);
            break;
        }
        return result;
    }
}
