/*
 * Holds the fold change controls' state: the on/off toggle, the value text and the direction
 * choices. ComparisonPanel binds its checkbox, text field and combo box to these models and reads
 * the results through isSelected, getValue and getDirection.
 */
package jp.elvera.basicplugins.allpairs;

import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

final class FoldChangeViewModel {
	private final ButtonModel toggleModel;
	private final Document valueDocument;
	private final ComboBoxModel directionModel;

	final ComparisonPanel panel;

	FoldChangeViewModel(ComparisonPanel panel, boolean isSingleMeasurement) {
		this.panel = panel;
		this.toggleModel = new JToggleButton.ToggleButtonModel();
		this.valueDocument = new PlainDocument();
		// In single-measurement mode the only direction offered is UP_AND_DOWN.
		if (isSingleMeasurement) {
			this.directionModel = new DefaultComboBoxModel<>(new Direction[]{Direction.UP_AND_DOWN});
		} else {
			this.directionModel = new DefaultComboBoxModel<>(Direction.values());
		}
	}

	ButtonModel getToggleModel() {
		return toggleModel;
	}

	Document getValueDocument() {
		return valueDocument;
	}

	ComboBoxModel getDirectionModel() {
		return directionModel;
	}

	boolean isSelected() {
		return toggleModel.isSelected();
	}

	Direction getDirection() {
		// When the toggle is off, reports UP_AND_DOWN whatever the combo box shows.
		return isSelected() ? (Direction) directionModel.getSelectedItem() : Direction.UP_AND_DOWN;
	}

	/**
	 * Does not look at the toggle. Unparsable or empty text falls back to 1.0f: "2.5" gives 2.5,
	 * "" gives 1.0.
	 */
	float getValue() {
		try {
			return Float.parseFloat(valueDocument.getText(0, valueDocument.getLength()));
		} catch (BadLocationException | NumberFormatException e) {
			return 1.0f;
		}
	}
}
