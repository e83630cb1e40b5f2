/*
 * Copies the second-bound value field's text into the model's second value whenever that field
 * becomes visible, for example when the range card is shown.
 */
package jp.elvera.basicplugins.filter;

import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;

import jp.elvera.framework.event.AncestorAdapter;

class SecondValueAncestorListener extends AncestorAdapter {

    final ManipulationPanel parent;

    SecondValueAncestorListener(ManipulationPanel parent) {
	this.parent = parent;
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
	// The cast holds because only second-bound text fields get this listener.
	JTextField source = (JTextField) event.getSource();
	this.parent.model.setSecondValue(source.getText());
    }
}
