/*
 * Sends every edit of the second-bound value field to the model's second value as the field's
 * whole current text.
 */
package jp.elvera.basicplugins.filter;

class SecondValueDocumentListener extends ValueDocumentListener {

    final ManipulationPanel parent;

    SecondValueDocumentListener(ManipulationPanel parent) {
	super(parent);
	this.parent = parent;
    }

    @Override
    void onTextChanged(String text) {
	this.parent.model.setSecondValue(text);
    }

}
