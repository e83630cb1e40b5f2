package jp.elvera.basicplugins.filter;

/**
 * Writes the percent of passing samples to the model whenever the field holds a number.
 */
class PassingSamplesDocumentListener extends ValueDocumentListener {

	PassingSamplesDocumentListener(ManipulationPanel parent) {
		super(parent);
	}

	@Override
	void onTextChanged(String text) {
		try {
			this.parent.model.setPassingSamples(Float.parseFloat(text));
		} catch (NumberFormatException e) {
			// an empty or partial entry keeps the last number
		}
	}
}
