package jp.elvera.basicplugins.filter;

/**
 * Writes the number of sample groups that must pass to the model whenever the field holds a
 * number.
 */
class PassingGroupsDocumentListener extends ValueDocumentListener {

	PassingGroupsDocumentListener(ManipulationPanel parent) {
		super(parent);
	}

	@Override
	void onTextChanged(String text) {
		try {
			this.parent.model.setPassingSampleGroups((int) Float.parseFloat(text));
		} catch (NumberFormatException e) {
			// an empty or partial entry keeps the last number
		}
	}
}
