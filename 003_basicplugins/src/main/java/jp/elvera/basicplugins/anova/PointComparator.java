/*
 * Orders MeasurementPoints by ascending coefficient via Float.compare, which places NaN after
 * every other value; a non-MeasurementPoint argument makes compare throw ClassCastException.
 */
package jp.elvera.basicplugins.anova;

import java.util.Comparator;

class PointComparator implements Comparator {
    final ThresholdPanel owner;

    PointComparator(ThresholdPanel owner) {
        this.owner = owner;
    }

    public int compareCoefficient(MeasurementPoint o1, MeasurementPoint o2) {
        return Float.compare(o1.getCoefficient(), o2.getCoefficient());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareCoefficient((MeasurementPoint) o1, (MeasurementPoint) o2);
    }
}
