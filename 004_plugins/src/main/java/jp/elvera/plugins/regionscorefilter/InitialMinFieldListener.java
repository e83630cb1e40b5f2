/*
 * When the watched text field gets an ancestor, seeds the model's first cutoff from the field's
 * current text, so text present before any edit still reaches the model.
 */
package jp.elvera.plugins.regionscorefilter;

import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;

import jp.elvera.framework.event.AncestorAdapter;

class InitialMinFieldListener extends AncestorAdapter {

    final ParameterPanel panel;


    InitialMinFieldListener(final ParameterPanel panel) {
        this.panel = panel;
    }


    @Override
    public void ancestorAdded(final AncestorEvent e) {
        final JTextField minField = (JTextField)e.getSource();

        try {
            this.panel.model.setCutoff1(Float.parseFloat(minField.getText()));
        } catch (final NumberFormatException ex) {
            // Empty or unparsable text sets NaN, as the document listeners do.
            this.panel.model.setCutoff1(Float.NaN);
        }

    }

}
