/*
 * Routes each parsed edit of its field into the model's first cutoff.
 */
package jp.elvera.plugins.regionscorefilter;

class MinValueListener extends FloatDocumentListener {

    MinValueListener(final ParameterPanel panel) {
        super(panel);
    }


    @Override
    void setValue(final float value) {
        this.panel.model.setCutoff1(value);
    }

}
