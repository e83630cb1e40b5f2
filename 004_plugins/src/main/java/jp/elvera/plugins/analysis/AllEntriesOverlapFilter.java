/*
 * Merges the two tables by putting every reference entry and every query entry into matched and
 * leaving filtered empty. This apply does not read margin, distance or search mode, and never
 * calls matches or matchesBlock, which both return false.
 */
package jp.elvera.plugins.analysis;

import java.util.Arrays;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IGenomeTable;

/**
 * 基準対象と問い合わせ対象とをマージするため、すべてのエントリを抽出する。
 *
 */
class AllEntriesOverlapFilter extends AbstractOverlapFilter {

  /**
   * 親ウィンドウへの参照
   */
  final GenomicLocationFilter filter;

  public AllEntriesOverlapFilter(final GenomicLocationFilter filter,
          final IGenomeTable reference, final IGenomeTable query,
          final FilterKind kind) {
    super(filter, reference, query, kind);
    this.filter = filter;
  }

  @Override
  public void apply() {
    // Reference entries go in first and then query entries, so matched holds the union of both
    // tables.
    matched.addAll(Arrays.asList(sourceTable.getEntries()));
    matched.addAll(Arrays.asList(targetTable.getEntries()));
    filtered.clear();
    GenomicLocationFilter.logger.finest("extractedEntrySet.size() = " + matched.size());
  }

  @Override
  protected boolean matches(final int index, final IBiologicalEntry query) {
    return false;
  }

  @Override
  protected boolean matchesBlock(final int blockIndex, final IBiologicalEntry entry, final IBiologicalEntry query) {
    return false;
  }
}
