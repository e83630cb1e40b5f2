/*
 * Sends every edit of a first-bound value field to the model's first value as the field's whole
 * current text.
 */
package jp.elvera.basicplugins.filter;

class FirstValueDocumentListener extends ValueDocumentListener {

    final ManipulationPanel parent;

    FirstValueDocumentListener(ManipulationPanel parent) {
	super(parent);
	this.parent = parent;
    }

    @Override
    void onTextChanged(String text) {
	this.parent.model.setFirstValue(text);
    }

}
