/*
 * For each measurement in a list, correlates its mean processed signal per sample group with the
 * mean of a chosen setup parameter per group, then keeps the measurements whose correlation lies
 * outside a threshold band. computeCorrelations fills the correlations map. applyThresholds only
 * reads that map to refill filteredCorrelations, so it must run afterwards. getFilteredIds and
 * createMeasurementList read filteredCorrelations, and the list name uses the thresholds stored by
 * the last applyThresholds call.
 */
package jp.elvera.plugins.analysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.math.DistanceMeasure;
import jp.elvera.framework.math.PearsonCorrelation;
import jp.elvera.framework.math.SpearmanCorrelation;
import jp.elvera.framework.math.StandardCorrelation;
import jp.elvera.framework.model.CorrelationsMethod;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISetupParameter;
import jp.elvera.framework.model.ISignal;

import org.apache.commons.lang.ArrayUtils;

class TiedGeneCorrelator
{
    @SuppressWarnings("unused")
	final GenesTiedInParameter owner;

    /** Measurement list */
    private IMeasurementList measurementList;
    /** Dataset */
    private IDataset dataset;
    /**
     * Chosen once in the constructor; calc receives the parameter means first and the signal means
     * second.
     */
    private DistanceMeasure distanceMeasure;
    /** Setup parameter */
    private ISetupParameter setupParameter;
    /** Whether parameter values are log10-transformed */
    private boolean useLog10;

    /** Correlations */
    private Map correlations;
    /** Filtered correlations */
    private Map filteredCorrelations;
    /** Lower threshold */
    private Float lowerThreshold;
    /** Upper threshold */
    private Float upperThreshold;

    /**
     * Ctor.
     */
    public TiedGeneCorrelator(final GenesTiedInParameter owner,
                              final IMeasurementList measurementList,
                              final IDataset dataset,
                              final CorrelationsMethod correlationsMethod,
                              final ISetupParameter setupParameter,
                              final boolean useLog10)
    {
    	this.owner = owner;
        this.measurementList = measurementList;
        this.dataset = dataset;
        this.distanceMeasure = createDistanceMeasure(correlationsMethod);
        this.setupParameter = setupParameter;
        this.useLog10 = useLog10;
        // Both maps start empty, so getFilteredIds gives an empty array and createMeasurementList
        // an empty list until computeCorrelations and applyThresholds have run.
        this.correlations = new HashMap();
        this.filteredCorrelations = new HashMap();
    }

    /**
     * A constant other than the three handled throws IllegalStateException, so a constructed
     * correlator never holds a null measure.
     */
    private DistanceMeasure createDistanceMeasure(final CorrelationsMethod correlationsMethod)
    {
        DistanceMeasure distanceMeasure = null;
        switch (correlationsMethod) {
        case PEARSON:
            distanceMeasure = new PearsonCorrelation();
            break;
        case UNCENTERED:
            distanceMeasure = new StandardCorrelation();
            break;
        case SPEARMAN:
            distanceMeasure = new SpearmanCorrelation();
            break;
        default:
            throw new IllegalStateException();
        }
        return distanceMeasure;
    }

    /**
     * Correlates each measurement's group means with the parameter's group means.
     */
    public void computeCorrelations()
    {
        // Cleared first so that a rerun, or an early return on missing input, leaves no results
        // from an earlier call.
        this.correlations.clear();
        if (this.measurementList == null ||
            this.dataset == null ||
            this.setupParameter == null) {
            // Do nothing.
            return;
        }
        // Both maps are keyed by ISampleGroup. A group with no usable parameter value is absent
        // from the first map, and a group with no usable signal is absent from that measurement's
        // inner map.
        Map sampleGroupMap = groupAverages();
        Map groupSignalsMap = groupSignalMeans();
        // Iterate over the measurement list.
        int sampleGroupLength = this.dataset.getSampleGroups().length;
        for (final Iterator mit = this.measurementList.iterator(); mit.hasNext();) {
            IMeasurement measurement = (IMeasurement) mit.next();
            if (measurement == null) {
                continue;
            }
            final String measurementID = measurement.getID();

            // Build up comparison vectors.
            List from = new ArrayList(sampleGroupLength);
            List to = new ArrayList(sampleGroupLength);
            Map groupValueMap = (Map) groupSignalsMap.get(measurementID);
            if (groupValueMap == null) {
                continue;
            }

            // from and to are filled in one pass over the same entry set, so index i of both
            // refers to the same group. A group missing from this measurement's map adds null to
            // to, which toPrimitive below turns into NaN.
            for (Iterator eit = sampleGroupMap.entrySet().iterator(); eit.hasNext();) {
                final Map.Entry entry = (Map.Entry) eit.next();
                from.add(entry.getValue());
                to.add(groupValueMap.get(entry.getKey()));
            }
            // With fewer than two groups holding a parameter mean there is nothing to correlate,
            // so the measurement gets no entry and never passes a threshold.
            if (from.size() < 2 || to.size() < 2 || from.size() != to.size()) {
                // Too few values to correlate.
                continue;
            }

            // Example: parameter means [1.0, 2.0, 3.0] and signal means [2.0, 4.0, 6.0] give a
            // Pearson value of 1.0. The result is then clamped, so a rounded 1.0000001 is stored
            // as 1.0.
            double distance = this.distanceMeasure.calc(ArrayUtils.toPrimitive((Float[]) from.toArray(new Float[0]),
                                                                         Float.NaN),
                                                  ArrayUtils.toPrimitive((Float[]) to.toArray(new Float[0]),
                                                                         Float.NaN));
            // Clamp to [-1.0, 1.0].
            distance = Math.max(Math.min(distance, 1.0), -1.0);
            // Save distance.
            this.correlations.put(measurementID, (float) distance);
        }
    }

    /**
     * Averages the setup parameter's values per sample group.
     */
    private Map groupAverages()
    {
        Map map = new HashMap();
        ISampleGroup[] sampleGroups = this.dataset.getSampleGroups();
        for (int i = 0; i < sampleGroups.length; i++) {
            ISampleGroup sampleGroup = sampleGroups[i];
            ISample[] samples = sampleGroup.getSamples();
            double sum = 0;
            int length = 0;
            for (ISample sample : samples) {
                Object value = sample.getValue(this.setupParameter.getID());
                if (value == null) {
                    continue;
                }
                try {
                    // Values are parsed from their text form, and one that does not parse is
                    // skipped by the catch. With useLog10, negative values turn into NaN and are
                    // skipped. Example: values "10" and "100" with useLog10 become 1 and 2, stored
                    // as 1.5.
                    double signalValue = Double.parseDouble(value.toString());
                    if (this.useLog10) {
                        signalValue = Math.log10(signalValue);
                    }
                    if (!Double.isNaN(signalValue)) {
                        sum += signalValue;
                        length++;
                    }
                }
                catch (Exception e) {
                    continue;
                }
            }
            // A group with no usable sample gets no entry, which removes it from every
            // measurement's comparison vectors.
            if (0 < length) {
                // The mean is stored as a Float, which the Float[] conversion in
                // computeCorrelations relies on.
                map.put(sampleGroup, ((float) sum) / length);
            }
        }
        return map;
    }

    /**
     * Averages each measurement's processed signals per sample group.
     */
    private Map groupSignalMeans()
    {
        // Returns measurement ID mapped to (sample group mapped to mean processed signal). Each
        // non-null measurement gets an inner map, even an empty one, and a duplicate ID replaces
        // the earlier entry.
        Map measurementMap = new HashMap();
        ISampleSignalMap sampleSignalMap = this.dataset.getSeries().getSampleSignalMap();

        for (final Iterator mit = this.measurementList.iterator(); mit.hasNext();) {
            IMeasurement measurement = (IMeasurement) mit.next();
            if (measurement == null) {
                continue;
            }
            final String measurementID = measurement.getID();
            Map sampleGroupMap = new HashMap();
            measurementMap.put(measurementID, sampleGroupMap);

            ISampleGroup[] sampleGroups = this.dataset.getSampleGroups();
            for (int i = 0; i < sampleGroups.length; i++) {
                ISampleGroup sampleGroup = sampleGroups[i];
                if (sampleGroup == null) {
                    continue;
                }

                float sum = 0.0f;
                int length = 0;
                ISample[] samples = sampleGroup.getSamples();
                for (int j = 0; j < samples.length; j++) {
                    ISample sample = samples[j];
                    if (sample == null) {
                        continue;
                    }
                    // A sample with no signal for this measurement, or with a NaN processed
                    // signal, is left out of the mean rather than counted as zero. Example:
                    // signals 2.0, NaN and 4.0 give 3.0.
                    ISignal signal = sampleSignalMap.getSignal(sample.getID(), measurementID);
                    if (signal == null) {
                        continue;
                    }
                    final float value = signal.getProcessedSignal();
                    if (!Float.isNaN(value)) {
                        sum += value;
                        length++;
                    }
                }
                if (0 < length) {
                    sampleGroupMap.put(sampleGroup, sum / length);
                }
            }
        }
        return measurementMap;
    }

    /**
     * @param lowerThreshold
     * @param upperThreshold
     */
    public void applyThresholds(final Float lowerThreshold,
                                final Float upperThreshold)
    {
        // The result is rebuilt from scratch on each call, and the thresholds are stored for
        // buildListName.
        this.filteredCorrelations.clear();
        this.lowerThreshold = lowerThreshold;
        this.upperThreshold = upperThreshold;
        for (Iterator eit = this.correlations.entrySet().iterator(); eit.hasNext();) {
            final Map.Entry correlation = (Map.Entry) eit.next();
            final Float value = (Float) correlation.getValue();
            // A correlation is kept when it is below the lower bound or above the upper bound, and
            // a null bound disables that side. Example: lower null and upper 0.9 keep 0.95 and
            // drop 0.5 and -0.95; with both null nothing is kept.
            if ((lowerThreshold != null && value.floatValue() < lowerThreshold.floatValue()) ||
                (upperThreshold != null && value.floatValue() > upperThreshold.floatValue())) {
                this.filteredCorrelations.put(correlation.getKey(), value);
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so it reflects the next computeCorrelations call.
     */
    Map<String, Float> getCorrelations()
    {
        return this.correlations;
    }

    /**
     * A new array is built from the key set on each call; its order follows HashMap iteration and
     * is not sorted.
     */
    String[] getFilteredIds()
    {
        return (String[]) this.filteredCorrelations.keySet().toArray(new String[0]);
    }

    /**
     * Each filtered measurement becomes a DefaultMeasurement that carries its correlation under
     * the key "Correlation".
     */
    IMeasurementList createMeasurementList()
    {
        DefaultMeasurementList measurementList = new DefaultMeasurementList();
        measurementList.setName(buildListName());
        // Build up measurement list.
        for (Iterator eit = this.filteredCorrelations.entrySet().iterator();
             eit.hasNext();) {
            final Map.Entry entry = (Map.Entry) eit.next();
            Map valueMap = new HashMap();
            valueMap.put("Correlation", entry.getValue());
            DefaultMeasurement measurement =
                new DefaultMeasurement((String) entry.getKey(),
                                       valueMap);
            measurementList.add(measurement);
        }
        return measurementList;
    }

    /**
     * Example: parameter name Age with lower -0.9 and upper 0.9 gives "Tied to Age(<-0.9 or
     * >0.9)"; with both bounds null the name is just "Tied to Age".
     */
    private String buildListName()
    {
        final StringBuilder nameBuilder = new StringBuilder("Tied to ");
        nameBuilder.append(this.setupParameter.getName());
        if (this.lowerThreshold != null) {
            if (this.upperThreshold != null) {
                nameBuilder.append(String.format("(<%s or >%s)", this.lowerThreshold,
                                                 this.upperThreshold));
            }
            else {
                nameBuilder.append(String.format("(<%s)", this.lowerThreshold));
            }
        }
        else if (this.upperThreshold != null) {
            nameBuilder.append(String.format("(>%s)", this.upperThreshold));
        }
        return nameBuilder.toString();
    }
}
