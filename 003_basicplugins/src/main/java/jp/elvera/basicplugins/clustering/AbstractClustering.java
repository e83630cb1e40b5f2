/*
 * Base for clustering algorithms: holds a distance measure and an inverted flag, and subclasses
 * build the ClusteredTree.
 */
package jp.elvera.basicplugins.clustering;

import jp.elvera.framework.math.DistanceMeasure;
import jp.elvera.framework.model.ClusteredTree;

public abstract class AbstractClustering {
    protected DistanceMeasure distanceMeasure;
    protected boolean inverted;

    public abstract ClusteredTree buildTree();
}
