/*
 * Matches query entries against reference entries or blocks by position. Under COMPLETELY a query
 * matches when it lies inside the reference range widened by margin; otherwise it matches when the
 * two ranges overlap after widening.
 */
package jp.elvera.plugins.analysis;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IGenomeTable;

/**
 * 基準対象の開始・終了座標と問い合わせ対象の開始・終了座標が重複する問い合わせ対象のエントリのみを抽出する。
 *
 */
class OverlapFilter extends AbstractOverlapFilter {

  /**
   * 親ウィンドウへの参照
   */
  final GenomicLocationFilter filter;

  public OverlapFilter(final GenomicLocationFilter filter,
          final IGenomeTable reference, final IGenomeTable query,
          final FilterKind kind) {
    super(filter, reference, query, kind);
    this.filter = filter;
  }

  @Override
  protected boolean matches(final int index, final IBiologicalEntry query) {
    // エントリの開始点。
    final int start = entries[index].getStartByStrand();
    // エントリの終点。
    final int end = entries[index].getEndByStrand();
    // Example: entry 100–200 with margin 10. COMPLETELY accepts a query 95–205, since 90 <= 95 and
    // 205 <= 210. Overlap mode accepts a query 205–300, since 205 <= 210 and 90 <= 300; a query
    // 211–300 fails.
    boolean judge = false;
    if (filter.coverageKind.equals(CoverageKind.COMPLETELY)) {
      // エントリを含むとき。
      if (start - margin <= query.getStartByStrand()
              && query.getEndByStrand() <= end + margin) {
        judge = true;
      }
    } else {
      // 範囲が重複するとき。
      if (query.getStartByStrand() <= end + margin && start - margin <= query.getEndByStrand()) {
        judge = true;
      }
    }
    return judge;
  }

  @Override
  protected boolean matchesBlock(final int blockIndex,
          final IBiologicalEntry entry, final IBiologicalEntry query) {
    // Block offsets are added to the entry's strand start to get absolute coordinates. Example:
    // entry start 1000 and block 20–80 give 1020–1080.
    final int start = blocks[blockIndex].getStart() + entry.getStartByStrand();
    final int end = blocks[blockIndex].getEnd() + entry.getStartByStrand();
    boolean judge = false;
    // Unlike matches, the COMPLETELY upper bound here is strict: with block end 1080 and margin 0,
    // a query ending at 1080 is rejected.
    if (filter.coverageKind.equals(CoverageKind.COMPLETELY)) {
      // エントリを含むとき。
      if (start - margin <= query.getStartByStrand()
              && query.getEndByStrand() < end + margin) {
        judge = true;
      }
    } else {
      // 範囲が重複するとき。
      if (query.getStartByStrand() <= end + margin && start - margin <= query.getEndByStrand()) {
        judge = true;
      }
    }
    return judge;
  }
}
