/*
 * Extracts query-table entries by comparing them with the positions of reference-table entries.
 * apply reads margin and distance from the parent window's fringe and distance fields. It then
 * sorts the reference entries by start and hands off to applyWhole for WHOLE search mode, or to
 * applyPartial for any other mode. Both passes compare each reference entry (or each of its
 * blocks) with the query entries on the same chromosome, using the subclass's matches or
 * matchesBlock, and collect hits in matched. filtered becomes every query entry that was not
 * matched. The strand helpers turn margin, distance and the sorted entries (or the current entry's
 * blocks) into upstream or downstream windows that subclasses can use.
 */
package jp.elvera.plugins.analysis;

import java.util.Arrays;

import jp.elvera.framework.model.EntryStartComparator;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.plugins.common.SearchModeKind;

/**
 * 基準対象のエントリ位置に基づいて問い合わせ対象のエントリを抽出するフィルタの基底クラス。
 *
 */
abstract class AbstractOverlapFilter extends BaseFilter {

  /**
   * 親ウィンドウへの参照
   */
  final GenomicLocationFilter filter;

  public AbstractOverlapFilter(final GenomicLocationFilter filter,
          final IGenomeTable reference, final IGenomeTable query,
          final FilterKind kind) {
    super(filter, reference, query, kind);
    this.filter = filter;
  }

  @Override
  public void apply() {
    GenomicLocationFilter.logger.finer("in");
    matched.clear();
    filtered.clear();
    // Integer.parseInt throws NumberFormatException for text that is not an integer, including
    // empty text; nothing here catches it, so apply stops after matched and filtered have already
    // been cleared.
    margin = Integer.parseInt(filter.fringeField.getText());
    distance = Integer.parseInt(filter.distanceField.getText());
    // entries is the array the helpers index into; the sort below reorders this array in place.
    entries = sourceTable.getEntries();
    if (entries == null || entries.length < 1) {
      GenomicLocationFilter.logger.warning("reference contains no entries");
      return;
    }
    GenomicLocationFilter.logger.fine("referenceEntryList=" + entries.length);
    // The distance-0 strand helpers treat entries[index - 1] and entries[index + 1] as the
    // neighbouring entries, so they depend on this start order.
    Arrays.sort(entries, new EntryStartComparator());
    GenomicLocationFilter.logger.fine("selectedSearchModeKind=" + filter.searchMode);
    // Only WHOLE selects whole-entry matching; every other mode compares block by block.
    if (filter.searchMode.equals(SearchModeKind.WHOLE)) {
      applyWhole();
    } else {
      applyPartial();
    }
    GenomicLocationFilter.logger.finer("out");
  }

  @Override
  protected void applyWhole() {
    GenomicLocationFilter.logger.finer(sourceTable.getEntries().length
            + " vs " + targetTable.getEntries().length);
    // The index i is passed to matches rather than the entry, because the strand helpers need the
    // neighbours at i - 1 and i + 1.
    for (int i = 0, len = entries.length; i < len; i++) {
      final IBiologicalEntry entry = entries[i];
      // Upstream and downstream windows depend on direction, so for those kinds a reference entry
      // with unknown strand cannot define a window and is skipped.
      if ((kind.equals(FilterKind.UPSTREAM) || kind.equals(FilterKind.DOWNSTREAM))
              && entry.getStrand().equals(IChrom.Strand.UNKNOWN)) {
        continue;
      }
      final String chrom = entry.getChrom();
      // Only query entries on the reference entry's chromosome are tested; null means the query
      // table has none there.
      final IBiologicalEntry[] queries = targetTable.getEntries(chrom);
      if (queries == null) {
        continue;
      }
      for (final IBiologicalEntry query : queries) {
        // A query that is already matched is not tested again by later reference entries, so each
        // query is added once.
        if (matched.contains(query)) {
          continue;
        }
        if (matches(i, query)) {
          matched.add(query);
        }
      }
    }
    filtered.clear();
    // filtered is rebuilt as the complement: all query entries except the matched ones.
    filtered.addAll(Arrays.asList(targetTable.getEntries()));
    filtered.removeAll(matched);
    GenomicLocationFilter.logger.fine("extract=" + matched.size() + " filter=" + filtered.size());
  }

  @Override
  protected void applyPartial() {
    for (int i = 0, len = entries.length; i < len; i++) {
      final IBiologicalEntry entry = entries[i];
      if ((kind.equals(FilterKind.UPSTREAM) || kind.equals(FilterKind.DOWNSTREAM))
              && entry.getStrand().equals(IChrom.Strand.UNKNOWN)) {
        continue;
      }
      // blocks is a shared field that the block helpers and subclasses read as blocks[j], so it
      // must hold the current entry's blocks before matchesBlock runs.
      blocks = entry.getBlocks();
      if (blocks == null || blocks.length < 1) {
        continue;
      }
      // エントリのクロムを取得。
      final String chrom = entry.getChrom();
      final IBiologicalEntry[] queries = targetTable.getEntries(chrom);
      if (queries == null) {
        continue;
      }
      // Each block index j is tested against every query. A query that matched in an earlier block
      // is skipped in later blocks.
      for (int j = 0; j < blocks.length; j++) {
        for (final IBiologicalEntry query : queries) {
          if (matched.contains(query)) {
            continue;
          }
          if (matchesBlock(j, entry, query)) {
            matched.add(query);
          }
        }
      }
    }
    filtered.clear();
    filtered.addAll(Arrays.asList(targetTable.getEntries()));
    filtered.removeAll(matched);
    GenomicLocationFilter.logger.fine("extract=" + matched.size() + " filter=" + filtered.size());
  }

  /**
   * WHOLEモードでのマッチング。
   *
   * @param index 基準対象エントリのインデックス
   * @param query 問い合わせ対象エントリ
   * @return 一致ならtrue
   */
  protected abstract boolean matches(final int index,
          final IBiologicalEntry query);

  /**
   * ブロック単位でのマッチング。
   *
   * @param blockIndex ブロックのインデックス
   * @param entry 基準対象エントリ
   * @param query 問い合わせ対象エントリ
   * @return 一致ならtrue
   */
  protected abstract boolean matchesBlock(final int blockIndex,
          final IBiologicalEntry entry, final IBiologicalEntry query);

  /**
   * プラス鎖の場合。
   */
  protected boolean plusStrandMatch(final int index,
          final IBiologicalEntry query) {
    // 最初のエントリの場合
    if (index < 1 && distance == 0) {
      // The first entry has no upstream neighbour. With distance 0 the window would need
      // entries[-1], so the method returns no match.
      return false;
    }
    // The upstream window runs from previousEnd to the entry's start, widened by margin at both
    // ends. Example: start 1000, distance 200, margin 10 gives previousEnd 800. COMPLETELY then
    // needs 790 < queryStart and queryEnd < 1010; otherwise 790 < queryStart < 1010. All bounds
    // are strict.
    boolean judge = false;
    final int start = entries[index].getStartByStrand();
    int previousEnd;
    // Distance 0 means the window reaches back to the end of the previous entry in sorted order;
    // any other value makes the window a fixed length before the start.
    if (distance == 0) {
      // 上流エントリの終点
      previousEnd = entries[index - 1].getEndByStrand();
    } else {
      // 始点から距離だけ上流
      previousEnd = start - distance;
    }
    // 一致判定。
    if (filter.coverageKind.equals(CoverageKind.COMPLETELY)) {
      // エントリを含むとき。
      if (previousEnd - margin < query.getStartByStrand() && query.getEndByStrand() < start + margin) {
        judge = true;
      }
    } else {
      // 問い合わせエントリの左端が範囲内のとき。
      if (previousEnd - margin < query.getStartByStrand() && query.getStartByStrand() < start + margin) {
        judge = true;
      }
    }
    return judge;
  }

  /**
   * マイナス鎖の場合。
   */
  protected boolean minusStrandMatch(final int index,
          final IBiologicalEntry query) {
    // 最後のエントリの場合
    if (entries.length - 2 < index && distance == 0) {
      // The last entry has no next entry, so with distance 0 nothing matches.
      return false;
    }
    // The downstream window runs from this entry's end to nextStart, widened by margin. It is
    // judged by the query's end where the plus-strand case uses the start. Example: end 500,
    // distance 100, margin 5 gives nextStart 600. COMPLETELY needs 495 < queryStart and queryEnd <
    // 605; otherwise 495 < queryEnd < 605.
    boolean judge = false;
    int nextStart;
    final int end = entries[index].getEndByStrand();
    // With distance 0 the window stops at the start of the next entry in sorted order.
    if (distance == 0) {
      // 下流エントリの開始点
      nextStart = entries[index + 1].getStartByStrand();
    } else {
      // 終点から距離だけ下流
      nextStart = end + distance;
    }
    // 一致判定。
    if (filter.coverageKind.equals(CoverageKind.COMPLETELY)) {
      // エントリを含むとき。
      if (end - margin < query.getStartByStrand() && query.getEndByStrand() < nextStart + margin) {
        judge = true;
      }
    } else {
      // 問い合わせエントリの右端が範囲内のとき。
      if (end - margin < query.getEndByStrand() && query.getEndByStrand() < nextStart + margin) {
        judge = true;
      }
    }
    return judge;
  }

  /**
   * ブロック：プラス鎖の場合。
   */
  protected boolean plusStrandBlockMatch(final int index,
          final IBiologicalEntry entry, final IBiologicalEntry query) {
    // Block 0 has no previous block, so with distance 0 there is no upstream window.
    if (index < 1 && distance == 0) {
      return false;
    }
    boolean judge = false;
    int blockStart;
    // Block coordinates are offsets from the entry's strand start. Example: entry start 1000 and
    // block start 50 give an absolute start of 1050. blockStart below holds the window's upstream
    // bound, not this block's start.
    final int start = blocks[index].getStart() + entry.getStartByStrand();
    if (distance == 0) {
      // 上流ブロックの終点
      blockStart = blocks[index - 1].getEnd() + entry.getStartByStrand();
    } else {
      // 始点から距離だけ上流
      blockStart = start - distance;
    }
    // 一致判定。
    if (filter.coverageKind.equals(CoverageKind.COMPLETELY)) {
      // エントリを含むとき。
      if (blockStart - margin < query.getStartByStrand() && query.getEndByStrand() < start + margin) {
        judge = true;
      }
    } else {
      // 問い合わせエントリの左端が範囲内のとき。
      if (blockStart - margin < query.getStartByStrand() && query.getStartByStrand() < start + margin) {
        judge = true;
      }
    }
    return judge;
  }

  /**
   * ブロック：マイナス鎖の場合。
   */
  protected boolean minusStrandBlockMatch(final int index,
          final IBiologicalEntry entry, final IBiologicalEntry query) {
    // The condition blocks.length - 2 < index holds only for the last block. Example: with 3
    // blocks, 1 < 2 is true for index 2, which has no next block when distance is 0.
    if (blocks.length - 2 < index && distance == 0) {
      return false;
    }
    boolean judge = false;
    // The block end becomes absolute by adding the entry's strand start, just as the plus-strand
    // block start does.
    final int end = blocks[index].getEnd() + entry.getStartByStrand();
    int nextStart;
    if (distance == 0) {
      // 下流ブロックの開始点
      nextStart = blocks[index + 1].getStart() + entry.getStartByStrand();
    } else {
      // 終点から距離だけ下流
      nextStart = end + distance;
    }
    // 一致判定。
    if (filter.coverageKind.equals(CoverageKind.COMPLETELY)) {
      // エントリを含むとき。
      if (end - margin < query.getStartByStrand() && query.getEndByStrand() < nextStart + margin) {
        judge = true;
      }
    } else {
      // 問い合わせエントリの右端が範囲内のとき。
      if (end - margin < query.getEndByStrand() && query.getEndByStrand() < nextStart + margin) {
        judge = true;
      }
    }
    return judge;
  }
}
