/*
 * Chooses the check by the strand of the reference entry. A plus-strand entry is checked upstream
 * and a minus-strand entry downstream, for whole entries and for blocks alike. Any other strand
 * never matches.
 */
package jp.elvera.plugins.analysis;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IGenomeTable;

/**
 * 基準対象エントリの鎖の向きにしたがって判定を切り替える。
 *
 */
class StrandBlockFilter extends EntryArrayFilter {

  /** 親となるビューへの参照 */
  final GenomicLocationFilter filter;

  public StrandBlockFilter(final GenomicLocationFilter filter,
          final IGenomeTable reference, final IGenomeTable query,
          final FilterKind kind) {
    super(filter, reference, query, kind);
    this.filter = filter;
  }

  @Override
  protected boolean matchEntry(final int index,
          final IBiologicalEntry[] entries,
          final IBiologicalEntry qBlock) {
    boolean judge = false;
    // The strand of entries[index] decides the direction, whatever the strand of qBlock is.
    switch (entries[index].getStrand()) {
      case PLUS:
        judge = overlapsUpstream(index, entries, qBlock);
        break;

      case MINUS:
        judge = overlapsDownstream(index, entries, qBlock);
        break;

      default:
        break;
    }
    return judge;
  }

  @Override
  protected boolean matchBlock(final int index,
          final IBiologicalEntry[] entries, final IBiologicalEntry qEntry,
          final IBiologicalEntry.IBlock block) {
    boolean judge = false;
    // The block case follows the same rule, using the strand of the reference entry that owns the
    // block.
    switch (entries[index].getStrand()) {
      case PLUS:
        judge = overlapsBlockUpstream(index, entries, qEntry, block);
        break;

      case MINUS:
        judge = overlapsBlockDownstream(index, entries, qEntry, block);
        break;

      default:
        break;
    }
    return judge;
  }
}
