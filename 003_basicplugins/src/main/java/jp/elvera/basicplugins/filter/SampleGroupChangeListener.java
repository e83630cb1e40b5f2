/*
 * Refreshes the panel when the model's dataset or sample group changes. With none set, it clears
 * the name field and resets the count label and passing field to 0. With one set, it shows its
 * name, reloads the signal options, puts the total number of sample groups in both the count label
 * and the passing field, and reapplies the mode radio.
 */
package jp.elvera.basicplugins.filter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.model.IModel;
import jp.elvera.framework.model.ISeriesElement;

class SampleGroupChangeListener implements PropertyChangeListener {

    final ManipulationPanel parent;

    SampleGroupChangeListener(ManipulationPanel parent) {
	this.parent = parent;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
	ISeriesElement sg = this.parent.model.getDatasetOrSampleGroup();
	if (sg == null) {
	    this.parent.dataTableField.setText("");
	    this.parent.sampleGroupCountLabel.setText("0");
	    this.parent.passingSampleGroupsField.setText("0");
	} else {
	    // The element is cast to IModel to read its name.
	    this.parent.dataTableField.setText(((IModel)sg).getName());
	    this.parent.setSignalComboBoxItems(this.parent.model.getSignalOptions());

	    int totalSampleGroups = this.parent.model.getSampleGroups().length; // initial value for the number of sample groups
	    this.parent.sampleGroupCountLabel.setText(String.valueOf(totalSampleGroups));
	    // For example, with 4 sample groups the row reads "Passing at 4 / 4". This setText also
	    // fires PassingGroupsDocumentListener, so the model receives the new count.
	    this.parent.passingSampleGroupsField.setText(String.valueOf(totalSampleGroups));

	    if (this.parent.model.isOperateSamplesSelected()) {
		this.parent.operationRadio.setSelected(true);
	    } else {
		this.parent.passingRadio.setSelected(true);
	    }
	}
    }

}
