/*
 * Immutable view of one selected pair for a correlation display, with miRNA scores on the
 * horizontal axis and target gene scores on the vertical one.
 */
package jp.elvera.plugins.findmirnatargets;

import jp.elvera.framework.model.ICorrelationSelectionModel;

public class FindMiRNATargetsDetailsSelectionModel implements ICorrelationSelectionModel {

    private static final String horizontalLabelFormat = "miRNA (%s)";
    private static final String verticalLabelFormat = "Target (%s)";

    private static final String nameFormat = "%s_vs_%s";

    /**
     * Arrays are kept as passed and not copied, so they share state with the caller's score maps.
     */
    private final float[] horizontalScores;
    private final float[] verticalScores;
    private final float correlation;
    private final MiRNAGenePair pair;

    public FindMiRNATargetsDetailsSelectionModel(float[] horizontalScores, float[] verticalScores, float correlation, MiRNAGenePair pair) {
        this.horizontalScores = horizontalScores;
        this.verticalScores = verticalScores;
        this.correlation = correlation;
        this.pair = pair;
    }

    @Override
    public float[] getHorizontalScores() {
        return this.horizontalScores;
    }

    @Override
    public float[] getVerticalScores() {
        return this.verticalScores;
    }

    @Override
    public float getCorrelation() {
        return correlation;
    }

    @Override
    public String getHorizontalLabel() {
        return String.format(horizontalLabelFormat, pair.getMiRNAName());
    }

    @Override
    public String getVerticalLabel() {
        return String.format(verticalLabelFormat, pair.getGeneName());
    }

    /**
     * For miRNA m1 and gene G1 this gives m1_vs_G1, and the label getters give miRNA (m1) and
     * Target (G1).
     */
    @Override
    public String getName() {
        return String.format(nameFormat, pair.getMiRNAName(), pair.getGeneName());
    }
}
