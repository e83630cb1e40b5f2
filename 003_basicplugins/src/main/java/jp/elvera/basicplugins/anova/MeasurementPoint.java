/*
 * Immutable pair of a measurement ID and its coefficient; ThresholdPanel builds one per profile
 * entry and keeps them sorted by coefficient in plotData.
 */
package jp.elvera.basicplugins.anova;

class MeasurementPoint {

    private String id;

    private float coefficient;
    final ThresholdPanel owner;

    public MeasurementPoint(ThresholdPanel owner, String id, float coefficient) {
        this.owner = owner;
        this.id = id;
        this.coefficient = coefficient;
    }

    public String getId() {
        return id;
    }

    public float getCoefficient() {
        return coefficient;
    }
}
