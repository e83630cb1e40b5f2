/*
 * Computes a correlation for each candidate miRNA-gene pair from score vectors that hold one value
 * per sample group, then lets a threshold filter choose pairs from the results.
 * calculateCorrelations is the entry point. It clears earlier results and groups the parameter's
 * measurements by case-normalized name. Next it builds one score array per name, from measurement
 * signals or from region entry scores depending on the platform, and correlates each pair whose
 * two arrays are usable. setFilterValues must run afterwards to fill selectionSet, which
 * getSelectedMeasurements and the details model read. The getters return the live internal maps,
 * not copies.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import jp.elvera.framework.math.DistanceMeasure;
import jp.elvera.framework.math.PearsonCorrelation;
import jp.elvera.framework.math.SpearmanCorrelation;
import jp.elvera.framework.math.StandardCorrelation;
import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalType;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.math3.stat.descriptive.moment.Mean;

public class FindMiRNATargetsModel {

    static final Logger logger = Logger.getLogger(FindMiRNATargetsModel.class.getName());

    /**
     * Keyed by MiRNAGenePair with Float correlation values; only pairs that passed every check in
     * computeCorrelations appear here.
     */
    Map correlationResults;

    /**
     * Maps a trimmed name, upper-cased on the GENE platform and lower-cased otherwise, to the list
     * of measurements carrying it. Every list holds at least one measurement, because a list is
     * created only when its first measurement is added.
     */
    Map geneNameMeasurements;

    /**
     * Each map goes from a name to a float[] with one score per sample group, in the order of the
     * parameter's sample groups. On both platforms gene keys end up upper-case and miRNA keys
     * lower-case, so pair names must use those cases to match.
     */
    Map geneScores;
    Map miRNAScores;

    /**
     * Filled by setFilterValues; calculateCorrelations leaves it as it is.
     */
    Set selectionSet;

    /**
     * Records which side the dataset's measurements represent; it decides key casing in
     * mapGeneNames and which pair name collectMeasurements looks up.
     */
    PlatformRepresents platform;

    private final transient Object companion = new ModelFinalizer2(this);

    public FindMiRNATargetsModel() {
        correlationResults = new HashMap();
        geneNameMeasurements = new HashMap();
        geneScores = new HashMap();
        miRNAScores = new HashMap();
        platform = PlatformRepresents.GENE;
        selectionSet = new HashSet();
    }

    public Map getCorrelationResultMap() {
        return correlationResults;
    }

    public Map getGeneNameMeasurmentsMap() {
        return geneNameMeasurements;
    }

    public Map getGeneScores() {
        return geneScores;
    }

    public Map getMiRNAScores() {
        return miRNAScores;
    }


    /**
     * Recomputes everything from the parameter. Results are cleared before the readiness check, so
     * a parameter that is not ready leaves empty maps rather than stale ones.
     */
    public void calculateCorrelations(FindMiRNATargetsParameter parameter) {

        this.correlationResults.clear();
        this.geneNameMeasurements.clear();
        this.geneScores.clear();
        this.miRNAScores.clear();

        if (!parameter.isReady()) {
            return;
        }

        // Must be set before mapGeneNames runs, because that method reads it to choose key casing.
        this.platform = parameter.getPlatformRepresents();

        mapGeneNames(parameter.getMeasurementList());

        IDataset dataset = parameter.getDataset();

        // On a GENE platform, measurement signals give gene scores and region entries give miRNA
        // scores; otherwise the roles swap. Both calls use the same sample groups, so arrays on
        // the two sides line up by index.
        if (parameter.getPlatformRepresents() == PlatformRepresents.GENE) {
            this.geneScores = calculateSignalScores(parameter.getHavingRegionSampleGroups(), parameter.getSignalType(), dataset.getSeries().getSampleSignalMap());
            this.miRNAScores = calculateRegionScores(parameter.getHavingRegionSampleGroups(), parameter.getSampleGroupRegionPairs());

        } else {
            this.geneScores = calculateRegionScores(parameter.getHavingRegionSampleGroups(), parameter.getSampleGroupRegionPairs());
            this.miRNAScores = calculateSignalScores(parameter.getHavingRegionSampleGroups(), parameter.getSignalType(), dataset.getSeries().getSampleSignalMap());

        }

        // match case using lower-cased keys from miRNATargets file
        this.miRNAScores = lowerCaseKeys(miRNAScores);
        computeCorrelations(parameter);
    }

    // match case using lower-cased keys from miRNATargets file
    private Map lowerCaseKeys(Map oldMap) {
        // Builds a new map whose keys are the lower-cased original keys; when two keys differ only
        // in case, which value survives depends on HashMap iteration order.
        Map newMap = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.miRNAScores.entrySet()) {
            newMap.put(((String) entry.getKey()).toLowerCase(), entry.getValue());
        }

        return newMap;
    }

    /**
     * Groups measurements under the platform's gene name for their ID and skips null or empty
     * names. On a GENE platform " abc " and "ABC" both become ABC and share one list.
     */
    private void mapGeneNames(IMeasurementList measurements) {
        Map geneNames = measurements.getSeries().getPlatform().getGeneNameMap();

        for (Iterator iterator = measurements.iterator(); iterator.hasNext();) {
            IMeasurement measurement = (IMeasurement) iterator.next();

            String rawName = (String) geneNames.get(measurement.getID());

            if (StringUtils.isEmpty(rawName)) {
                continue;
            }

            String name;
            if (this.platform == PlatformRepresents.GENE) {
                name = rawName.toUpperCase().trim();
            } else {
                name = rawName.toLowerCase().trim();
            }
            List measurementsList = (List) geneNameMeasurements.get(name);

            if (measurementsList == null) {
                measurementsList = new ArrayList();
                geneNameMeasurements.put(name, measurementsList);
            }

            measurementsList.add(measurement);
        }
    }

    /**
     * Gathers the measurements behind each pair, looking up the gene name on a GENE platform and
     * the miRNA name otherwise; a pair with no grouped measurements adds nothing.
     */
    private IMeasurementList collectMeasurements(Set miRNATargetsSet) {
        DefaultMeasurementList list = new DefaultMeasurementList();

        for (MiRNAGenePair pair : (Set<MiRNAGenePair>) miRNATargetsSet) {
            String name;

            if (this.platform == PlatformRepresents.GENE)
                name = pair.getGeneName();
            else {
                name = pair.getMiRNAName();
            }

            List measurements = (List) geneNameMeasurements.get(name);

            if (measurements != null) {
                list.addAll(measurements);
            }
        }
        return list;
    }

    public IMeasurementList getSelectedMeasurements() {
        return collectMeasurements(selectionSet);
    }

    /**
     * Wraps the single pair in a set so that the same lookup serves one pair.
     */
    public IMeasurementList getSelectedMeasurements(MiRNAGenePair pair) {

        Set miRNATargetsSet = new HashSet();
        miRNATargetsSet.add(pair);

        return collectMeasurements(miRNATargetsSet);
    }

    public Set getSelectionSet() {
        return selectionSet;
    }

    /**
     * For every grouped name, builds one float array per measurement. At each sample-group index
     * the array holds the mean of that group's non-NaN signals of the chosen type, NaN if there
     * are none, or the value itself if there is only one. Samples without a signal are skipped.
     */
    private Map calculateSignalScores(ISampleGroup[] targetSamples, SignalType targetType, ISampleSignalMap sampleSignalMap) {
        Map scoreMap = new HashMap();

        // build score array foreach gene
        Iterator groupMeasurements = this.geneNameMeasurements.entrySet().iterator();
        Mean mean = new Mean();

        while (groupMeasurements.hasNext()) {

            Map.Entry groupEntry = (Map.Entry) groupMeasurements.next();
            String name = (String) groupEntry.getKey();
            List measurements = (List) groupEntry.getValue();
            List measurementScoreList = new ArrayList();

            Iterator measurmentIterator = measurements.iterator();

            while (measurmentIterator.hasNext()) {

                IMeasurement measurement = (IMeasurement) measurmentIterator.next();
                float[] measurmentScores = new float[targetSamples.length];

                // collect values foreach sample group foreach measurement foreach sample
                for (int i = 0, length = measurmentScores.length; i < length; i++) {

                    ISampleGroup group = targetSamples[i];
                    ISample[] samples = group.getSamples();

                    // Sized for the case where every sample contributes; only the first
                    // effectiveSize slots are filled and averaged.
                    double[] current = new double[samples.length];
                    float value = Float.NaN;

                    int effectiveSize = 0;

                    // collect effective values foreach sample group foreach measurement foreach sample
                    for (ISample sample : samples) {
                        ISignal signal = sampleSignalMap.getSignal(sample.getID(), measurement.getID());
                        if (signal == null)
                            continue;

                        switch (targetType) {
                            case CH1RAWSIGNAL:
                                value = signal.getCh1RawSignal();
                                break;
                            case CH2RAWSIGNAL:
                                value = signal.getCh2RawSignal();
                                break;
                            case CH1RESERVED:
                                value = signal.getCh1Reserved();
                                break;
                            case CH2RESERVED:
                                value = signal.getCh2Reserved();
                                break;
                            case PROCESSEDSIGNAL:
                                value = signal.getProcessedSignal();
                                break;
                            default:
                        }

                        if (!Float.isNaN(value)) {
                            current[effectiveSize] = value;
                            effectiveSize++;
                        }

                    }

                    // Example: sample values 2.0, NaN and 4.0 give effectiveSize 2 and a group
                    // score of 3.0.
                    if (effectiveSize == 0) {
                        measurmentScores[i] = Float.NaN;
                    } else if (effectiveSize == 1) {
                        measurmentScores[i] = (float) current[0];
                    } else {
                        measurmentScores[i] = (float) mean.evaluate(current, 0, effectiveSize);
                    }
                }

                measurementScoreList.add(measurmentScores);

            }


            if (measurementScoreList.size() == 1) {
                //If there is just one measurement, don't use mean
                scoreMap.put(name, measurementScoreList.get(0));

            } else {
                // use mean if there are more than one measurement
                Float[][] measurementScoreArrays = new Float[((float[]) measurementScoreList.get(0)).length][measurementScoreList.size()];

                // Transposes the per-measurement arrays into one Float row per sample group, so
                // two measurements over three groups fill a [3][2] array, and each row's mean
                // becomes that group's score across measurements.
                for (int i = 0, length = measurementScoreList.size(); i < length; i++) {
                    float[] scoreArray = (float[]) measurementScoreList.get(i);

                    for (int j = 0, _length = scoreArray.length; j < _length; j++) {
                        measurementScoreArrays[j][i] = scoreArray[j];
                    }
                }

                float[] meanArray = new float[((float[]) measurementScoreList.get(0)).length];

                for (int i = 0, length = meanArray.length; i < length; i++) {
                    meanArray[i] = SubioMath.getMean(measurementScoreArrays[i]);
                }

                scoreMap.put(name, meanArray);
            }
        }

        return scoreMap;
    }

    /**
     * For each sample group, takes its region from the map and averages entry scores per name.
     * Names are then trimmed and upper-cased, and every name seen in any group gets an array with
     * NaN where a group's region lacks it. For example, name X scored 2.0 only in the first of two
     * groups gives [2.0, NaN], which computeCorrelations later skips. Every group must map to a
     * region, or getEntries is called on null.
     */
    private Map calculateRegionScores(ISampleGroup[] groups, Map sampleRegionsMap) {
        Map regionScores = new HashMap();

        Map regionEntries = new HashMap();
        Set names = new HashSet();

        for (ISampleGroup group : groups) {

            IRegion region = (IRegion) sampleRegionsMap.get(group);

            IBiologicalEntry[] entries = region.getEntries();

            Map nameMap = new HashMap();

            for (IBiologicalEntry entry : entries) {
                String name = entry.getName();
                if (StringUtils.isEmpty(name)) {
                    continue;
                }

                List nameList = (List) nameMap.get(name);

                if (nameList == null) {
                    nameList = new ArrayList();
                    nameMap.put(name, nameList);
                }
                nameList.add(entry);
            }

            Map scores = new HashMap();
            regionEntries.put(region, scores);

            for (Map.Entry entry : (Set<Map.Entry>) nameMap.entrySet()) {

                // Grouping happens before upper-casing, so raw names that differ only in case form
                // separate lists, and one score overwrites the other under the shared key.
                String name = ((String) entry.getKey()).toUpperCase().trim();
                names.add(name);

                List l = (List) entry.getValue();
                if (l.size() == 1) {
                    scores.put(name, ((IBiologicalEntry) l.get(0)).getScore());
                } else {
                    Float[] arr = new Float[l.size()];
                    for (int i = 0, length = l.size(); i < length; i++) {
                        arr[i] = ((IBiologicalEntry) l.get(i)).getScore();
                    }
                    scores.put(name, SubioMath.getMean(arr));
                }
            }
        }

        for (String name : (Set<String>) names) {
            float[] scoreArray = new float[groups.length];

            for (int i = 0, length = groups.length; i < length; i++) {
                Map scores = (Map) regionEntries.get((IRegion) sampleRegionsMap.get(groups[i]));
                Float score = (Float) scores.get(name);
                if (score == null) {
                    score = Float.NaN;
                }

                scoreArray[i] = score;
            }

            regionScores.put(name, scoreArray);
        }

        return regionScores;
    }

    /**
     * Chooses the measure from the parameter and throws a RuntimeException for any other method. A
     * pair is skipped when either array is missing, holds NaN, has fewer than two values or
     * differs in length from the other. A NaN result is not stored. The gene array is always
     * passed to calc first.
     */
    private void computeCorrelations(FindMiRNATargetsParameter parameter) {

        DistanceMeasure cor = null;
        switch (parameter.getCorrelationsMethod()) {
            case PEARSON:
                cor = new PearsonCorrelation();
                break;
            case SPEARMAN:
                cor = new SpearmanCorrelation();
                break;
            case UNCENTERED:
                cor = new StandardCorrelation();
                break;
            default:
                throw new RuntimeException("Correlation Method(=" + parameter.getCorrelationsMethod() + ") is unexpected.");
        }

        for (MiRNAGenePair pair : parameter.getMiRNAGenePairs()) {
            String gene = pair.getGeneName();
            String targets = pair.getMiRNAName();

            float[] geneScore = (float[]) this.geneScores.get(gene);
            float[] targetScore = (float[]) this.miRNAScores.get(targets);

            if (geneScore == null || containsNaN(geneScore) ||
                    targetScore == null || containsNaN(targetScore)) {
                continue;
            }

            if (targetScore.length < 2 || geneScore.length < 2 || targetScore.length != geneScore.length) {
                continue;
            }

            float corre = cor.calc(geneScore, targetScore);
            if (!Float.isNaN(corre)) {
                this.correlationResults.put(pair, corre);
            }
        }
    }

    private static boolean containsNaN(float[] values) {
        for (float v : values) {
            if (Float.isNaN(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds selectionSet from the pairs lying outside the thresholds, that is below
     * lowerThreshold or above upperThreshold; a null bound turns that side off. With bounds -0.5
     * and 0.5, correlations -0.7 and 0.6 are selected while 0.2 and 0.5 are not. With both bounds
     * null, nothing is selected.
     */
    public void setFilterValues(Float lowerThreshold, Float upperThreshold) {
        selectionSet.clear();
        for (Iterator iterator = correlationResults.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            MiRNAGenePair pair = (MiRNAGenePair) entry.getKey();
            Float value = (Float) entry.getValue();

            if (lowerThreshold != null && value < lowerThreshold) {
                selectionSet.add(pair);
            } else if (upperThreshold != null && value > upperThreshold) {
                selectionSet.add(pair);
            }
        }
    }

    public int getSelectionCount() {
        return selectionSet.size();
    }
}
