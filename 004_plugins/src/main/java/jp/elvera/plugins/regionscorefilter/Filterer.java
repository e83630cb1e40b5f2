/*
 * Splits the entries of the model's region into passed and failed sets by testing each entry's
 * score against a ValueFilter. The filter is built from the model's sign and its two cutoffs.
 * applyFilter recomputes both sets from scratch on every call. The getters return the live sets,
 * so callers see later runs and clearEntries.
 */
package jp.elvera.plugins.regionscorefilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.elvera.framework.filter.EqualFilter;
import jp.elvera.framework.filter.GreaterFilter;
import jp.elvera.framework.filter.InRangeFilter;
import jp.elvera.framework.filter.LessFilter;
import jp.elvera.framework.filter.NotEqualFilter;
import jp.elvera.framework.filter.OutOfRangeFilter;
import jp.elvera.framework.filter.ValueFilter;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IRegion;

public class Filterer {
  private FilterModel model;
  private final Set passedEntries = new HashSet();
  private final Set failedEntries = new HashSet();

  Filterer(final FilterModel model) {
    this.model = model;
  }

  void applyFilter() {
    // Both sets are cleared first, so no entries from an earlier region or filter survive.
    passedEntries.clear();
    failedEntries.clear();
    final IRegion regions = model.getRegion();
    // With no region, both sets stay empty.
    if (regions == null) {
      return;
    }
    // The filter is built once per run from the model's current sign and cutoffs.
    final ValueFilter filter = createValueFilter();
    // Walks every chromosome, then each of its entries. Each entry lands in exactly one of the two
    // sets for a given run.
    final String[] chroms = regions.getChroms();
    for (int idx = 0, endIdx = chroms.length; idx < endIdx; ++idx) {
      final String chrom = chroms[idx];
      final Iterator ite = Arrays.asList(regions.getEntries(chrom)).iterator();
      for(; ite.hasNext();) {
        final IBiologicalEntry entry = (IBiologicalEntry) ite.next();
        if (filter.isPassed(entry.getScore())) {
          passedEntries.add(entry);
        } else {
          failedEntries.add(entry);
        }
      }
    }
  }

  Set getPassedEntries() {
    return passedEntries;
  }

  Set getFailedEntries() {
    return failedEntries;
  }

  void clearEntries() {
    passedEntries.clear();
    failedEntries.clear();
  }

  /**
   * LESS, GREATER, EQUAL and NOT_EQUAL take only cutoff1. IN_RANGE and OUT_OF_RANGE take cutoff1
   * then cutoff2. Any other sign throws IllegalStateException.
   */
  private ValueFilter createValueFilter() {
    final float min = model.getCutoff1();
    final float max = model.getCutoff2();
    switch (model.getSign()) {
    case LESS:
      return new LessFilter(min);
    case GREATER:
      return new GreaterFilter(min);
    case EQUAL:
      return new EqualFilter(min);
    case NOT_EQUAL:
      return new NotEqualFilter(min);
    case IN_RANGE:
      return new InRangeFilter(min, max);
    case OUT_OF_RANGE:
      return new OutOfRangeFilter(min, max);
    default:
      throw new IllegalStateException();
    }
  }

}
