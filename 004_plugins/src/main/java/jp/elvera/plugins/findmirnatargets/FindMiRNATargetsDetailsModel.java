/*
 * Holds the details view of a threshold selection: the correlations of the selected pairs, the
 * score arrays of the names those pairs involve, and score ranges taken once at construction.
 * Construction copies from a FindMiRNATargetsModel whose selection set has already been filled.
 * Later changes to that selection are not reflected here. setSelectedPair turns one pair into a
 * selection model for the registered listener. preview pushes the pair's measurement IDs to the
 * parameter's measurement selection model.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.ICorrelatioinSelectionListener;
import jp.elvera.framework.model.IMeasurement;

import org.apache.commons.lang.math.FloatRange;

/**
 * A class for processing each miRNA-target set.
 *
 */
public class FindMiRNATargetsDetailsModel {

    static final Logger logger = Logger.getLogger(FindMiRNATargetsModel.class.getName());

    FindMiRNATargetsParameter parameter;
    FindMiRNATargetsModel model;

    Map miRNAScoreArrays;
    Map geneScoreArrays;

    Map selectedCorrelations;

    private FloatRange miRNAScoreRange;
    private FloatRange geneScoreRange;

    private float miRNAScorePositiveMin;
    private float geneScorePositiveMin;

    ICorrelatioinSelectionListener selectionListener;

    private final transient Object companion = new ModelFinalizer(this);


    public FindMiRNATargetsDetailsModel(FindMiRNATargetsModel model, FindMiRNATargetsParameter parameter) {
        this.model = model;
        this.parameter = parameter;
        // Copies the result map and then keeps only the keys in the selection set, which leaves
        // the model's own map untouched.
        this.selectedCorrelations = new HashMap(model.getCorrelationResultMap());
        this.selectedCorrelations.keySet().retainAll(model.getSelectionSet());

        Map miRNAScores = model.getMiRNAScores();
        Map geneScores = model.getGeneScores();

        miRNAScoreArrays = new HashMap();
        geneScoreArrays = new HashMap();

        // Score arrays are kept only for names that appear in selected pairs; a name missing from
        // the model's score map is stored with a null array.
        for (MiRNAGenePair pair : (Set<MiRNAGenePair>) model.getSelectionSet()) {
            String miRNAName = pair.getMiRNAName();
            String geneName = pair.getGeneName();
            miRNAScoreArrays.put(miRNAName, miRNAScores.get(miRNAName));
            geneScoreArrays.put(geneName, geneScores.get(geneName));
        }

        // The range and smallest positive value are computed by RangeStatistics over the selected
        // arrays only, and stay fixed from here on.
        RangeStatistics miRNAStatistics = new RangeStatistics(this, miRNAScoreArrays);
        miRNAScoreRange = miRNAStatistics.getRange();
        miRNAScorePositiveMin = miRNAStatistics.getMinPositiveValue();

        RangeStatistics geneStatistics = new RangeStatistics(this, geneScoreArrays);
        geneScoreRange = geneStatistics.getRange();
        geneScorePositiveMin = geneStatistics.getMinPositiveValue();
    }

    /**
     * Does nothing when no listener is set, and a null pair sends null to clear the listener's
     * selection. A non-null pair must be among the selected correlations, because its Float is
     * unboxed into the constructor and a missing entry would throw NullPointerException.
     */
    public void setSelectedPair(MiRNAGenePair pair) {

        if (selectionListener == null)
            return;

        FindMiRNATargetsDetailsSelectionModel selectionModel;

        if (pair != null) {
            selectionModel = new FindMiRNATargetsDetailsSelectionModel(
                    (float[]) miRNAScoreArrays.get(pair.getMiRNAName()),
                    (float[]) geneScoreArrays.get(pair.getGeneName()),
                    (Float) selectedCorrelations.get(pair),
                    pair);

        } else {
            selectionModel = null;
        }

        selectionListener.selectionChanged(selectionModel);
    }

    public void setSelectionListener(ICorrelatioinSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public Map getSelectedCorrelationResultMap() {
        return selectedCorrelations;
    }

    public FindMiRNATargetsParameter getParameter() {
        return parameter;
    }

    public FloatRange getMiRNAScoreRange() {
        return miRNAScoreRange;
    }

    public FloatRange getGeneScoreRange() {
        return geneScoreRange;
    }

    public float getMiRNAScorePositiveMin() {
        return miRNAScorePositiveMin;
    }

    public float getGeneScorePositiveMin() {
        return geneScorePositiveMin;
    }

    /**
     * Replaces the measurement selection with the IDs of the measurements behind this one pair;
     * nothing happens when the parameter has no measurement selection model.
     */
    public void preview(MiRNAGenePair pair) {
        MeasurementSelectionModel measurementSelectionModel = parameter.getMeasurementSelectionModel();

        if (measurementSelectionModel != null) {
            Set ids = new HashSet();

            for (Iterator iterator = model.getSelectedMeasurements(pair).iterator(); iterator.hasNext();) {
                IMeasurement measurement = (IMeasurement) iterator.next();
                ids.add(measurement.getID());
            }

            measurementSelectionModel.replaceSelection(ids);
        }
    }
}
