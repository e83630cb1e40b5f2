package jp.elvera.basicplugins.filter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;

/**
 * Follows the model's value: selects it, offers the conditions it allows, and shows the sample
 * group rows only for a signal, which is tested per sample group.
 */
class SignalChangeListener implements PropertyChangeListener {

	final ManipulationPanel parent;

	SignalChangeListener(ManipulationPanel parent) {
		this.parent = parent;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		SignalOption signal = this.parent.model.getSignal();
		if (this.parent.signalComboBox.getSelectedItem() != signal) {
			this.parent.signalComboBox.setSelectedItem(signal);
		}
		this.parent.signComboBox.setModel(new DefaultComboBoxModel(this.parent.model.getSigns()));
		this.parent.signComboBox.setSelectedItem(this.parent.model.getSign());
		boolean perGroup = !signal.isMeasurementValue();
		this.parent.operationPanel.setVisible(perGroup);
		this.parent.passingSamplesPanel.setVisible(perGroup);
		this.parent.manipulationDataSetLabel.setVisible(perGroup);
		this.parent.manipulationDataSetPanel.setVisible(perGroup);
	}
}
