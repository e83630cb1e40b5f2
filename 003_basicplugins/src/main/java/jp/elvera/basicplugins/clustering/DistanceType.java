/*
 * Lists four distance kinds: standard, Pearson and Spearman correlations, and Euclidean.
 */
package jp.elvera.basicplugins.clustering;

public enum DistanceType {
    DISTANCE_STANDARD_CORRELATION,
    DISTANCE_PEARSON_CORRELATION,
    DISTANCE_EUCLIDEAN,
    DISTANCE_SPEARMAN_CORRELATION
}
