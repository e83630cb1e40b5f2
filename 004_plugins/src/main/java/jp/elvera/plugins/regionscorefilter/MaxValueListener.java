/*
 * Routes each parsed edit of its field into the model's second cutoff.
 */
package jp.elvera.plugins.regionscorefilter;

class MaxValueListener extends FloatDocumentListener {

    MaxValueListener(final ParameterPanel panel) {
        super(panel);
    }


    @Override
    void setValue(final float value) {
        this.panel.model.setCutoff2(value);
    }

}
