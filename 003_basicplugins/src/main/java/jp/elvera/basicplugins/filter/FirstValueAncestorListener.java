/*
 * Copies the first-bound value field's current text into the model's first value whenever that
 * field becomes visible or is added to a showing hierarchy. This resyncs the model when a card
 * showing that field is displayed.
 */
package jp.elvera.basicplugins.filter;

import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;

import jp.elvera.framework.event.AncestorAdapter;

class FirstValueAncestorListener extends AncestorAdapter {

    final ManipulationPanel parent;

    FirstValueAncestorListener(ManipulationPanel parent) {
	this.parent = parent;
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
	// The cast holds because createValueField attaches this listener only to text fields.
	JTextField source = (JTextField) event.getSource();
	this.parent.model.setFirstValue(source.getText());
    }

}
