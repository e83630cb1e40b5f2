/*
 * After each key release in the value field, notifies every listener registered on its
 * FilterPanel, so the table filter is rebuilt as the user types.
 */
package jp.elvera.plugins.enrichment;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FilterKeyListener extends KeyAdapter {

	final FilterPanel panel;

	FilterKeyListener(final FilterPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void keyReleased(final KeyEvent ev) {
		for (FilterListener listener : panel.listeners) {
			listener.filterChanged();
		}
	}

}
