/*
 * Holds one scatter-plot point whose x is the score of an entry from region list 1 and whose y is
 * the score of the paired entry from region list 2, keeping both entries.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.geom.Point2D;

import jp.elvera.framework.model.IBiologicalEntry;

public class ScatterPlotOfRegionsPoint extends Point2D.Float {

  private IBiologicalEntry region1Entry;
  private IBiologicalEntry region2Entry;

  public ScatterPlotOfRegionsPoint(IBiologicalEntry region1Entry,
      IBiologicalEntry region2Entry) {
    // Both entries must be non-null, since their scores are read here; the coordinates are fixed
    // at construction.
    super(region1Entry.getScore(), region2Entry.getScore());
    this.region1Entry = region1Entry;
    this.region2Entry = region2Entry;
  }

  public IBiologicalEntry getRegion1Entry() {
    return this.region1Entry;
  }

  public IBiologicalEntry getRegion2Entry() {
    return this.region2Entry;
  }
}
