/*
 * Notifies every listener of its FilterPanel when the operator box changes; JComboBox reports a
 * switch as a deselection plus a selection, so listeners run twice.
 */
package jp.elvera.plugins.enrichment;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class OperatorChangeListener implements ItemListener {

	final FilterPanel panel;

	OperatorChangeListener(final FilterPanel panel) {
		this.panel = panel;
	}

	public void itemStateChanged(final ItemEvent ev) {
		for (FilterListener listener : panel.listeners) {
			listener.filterChanged();
		}
	}

}
