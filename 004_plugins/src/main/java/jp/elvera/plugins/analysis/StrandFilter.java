/*
 * Switches between the inherited plus- and minus-strand window checks according to the strand of
 * the reference entry. A plus-strand entry is tested against the window before its start, and a
 * minus-strand entry against the window after its end. An entry of any other strand returns false.
 */
package jp.elvera.plugins.analysis;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IGenomeTable;

/**
 * 基準対象、問い合わせ対象エントリの鎖の向きにマージンと距離を考慮したうえで重複を調べる。
 *
 */
class StrandFilter extends AbstractOverlapFilter {

  /**
   * 親ウィンドウへの参照
   */
  final GenomicLocationFilter filter;

  public StrandFilter(final GenomicLocationFilter filter,
          final IGenomeTable reference, final IGenomeTable query,
          final FilterKind kind) {
    super(filter, reference, query, kind);
    this.filter = filter;
  }

  @Override
  protected boolean matches(final int index, final IBiologicalEntry query) {
    boolean judge = false;
    // For whole entries the strand comes from the sorted entries array at index, the same element
    // the helpers read.
    switch (entries[index].getStrand()) {
      case PLUS:
        judge = plusStrandMatch(index, query);
        break;

      case MINUS:
        judge = minusStrandMatch(index, query);
        break;

      default:
        break;
    }
    return judge;
  }

  @Override
  protected boolean matchesBlock(final int blockIndex,
          final IBiologicalEntry entry, final IBiologicalEntry query) {
    boolean judge = false;
    // For blocks the strand comes from the entry whose blocks the base class stored before this
    // call.
    switch (entry.getStrand()) {
      case PLUS:
        judge = plusStrandBlockMatch(blockIndex, entry, query);
        break;

      case MINUS:
        judge = minusStrandBlockMatch(blockIndex, entry, query);
        break;

      default:
        break;
    }
    return judge;
  }
}
