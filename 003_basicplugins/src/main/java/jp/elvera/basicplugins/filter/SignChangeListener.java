package jp.elvera.basicplugins.filter;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.filter.Sign;

/**
 * Follows the model's condition: selects it and shows the range card (the second card) for the
 * range conditions, the single value card (the first) otherwise.
 */
class SignChangeListener implements PropertyChangeListener {

	final ManipulationPanel parent;

	SignChangeListener(ManipulationPanel parent) {
		this.parent = parent;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		Sign sign = this.parent.model.getSign();
		if (this.parent.signComboBox.getSelectedItem() != sign) {
			this.parent.signComboBox.setSelectedItem(sign);
		}
		CardLayout cards = (CardLayout) this.parent.conditionPanel.getLayout();
		if (sign == Sign.IN_RANGE || sign == Sign.OUT_OF_RANGE) {
			cards.last(this.parent.conditionPanel);
		} else {
			cards.first(this.parent.conditionPanel);
		}
	}
}
