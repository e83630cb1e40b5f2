/*
 * Serves as the base for filters that compare a source table with a target table: a subclass's
 * apply fills matched with target entries that pass its test and filtered with the rest. Callers
 * then read both sets through the getters. apply is the entry point, and applyWhole and
 * applyPartial are the two passes a subclass chooses between.
 */
package jp.elvera.plugins.analysis;

import java.util.HashSet;
import java.util.Set;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalEntry.IBlock;
import jp.elvera.framework.model.IGenomeTable;

/**
 * 抽出フィルタの基底抽象クラス
 */
abstract class BaseFilter {
    protected final IGenomeTable sourceTable;
    protected final IGenomeTable targetTable;
    protected final FilterKind kind;

    protected IBiologicalEntry[] entries;
    protected IBlock[] blocks;
    protected int margin;
    protected int distance;
    /**
     * Both result sets are created once in the constructor and reused on every run, so a subclass
     * must clear them before filling them again.
     */
    protected final Set<IBiologicalEntry> matched;
    protected final Set<IBiologicalEntry> filtered;

    final GenomicLocationFilter filter;

    /**
     * 抽出フィルタを生成する
     */
    public BaseFilter(GenomicLocationFilter filter, IGenomeTable sourceTable, IGenomeTable targetTable,
            FilterKind kind) {
        this.filter = filter;
        this.sourceTable = sourceTable;
        this.targetTable = targetTable;
        this.kind = kind;
        this.matched = new HashSet<IBiologicalEntry>();
        this.filtered = new HashSet<IBiologicalEntry>();
    }

    /**
     * 遺伝子座間取捨フィルタ処理（子クラス）
     */
    protected abstract void apply();

    /**
     * 遺伝子座間取捨フィルタ処理（テーブルベース）
     */
    protected abstract void applyWhole();

    /**
     * 遺伝子座間取捨フィルタ処理（ブロックベース）
     */
    protected abstract void applyPartial();

    /**
     * 取捨でマッチした遺伝子座を返す
     */
    public Set getMatched() {
        // Returns the field itself, so a caller holding this set sees it change on the next run.
        return matched;
    }

    /**
     * 取捨されずに残った遺伝子座を返す
     */
    public Set getFiltered() {
        return filtered;
    }
}
