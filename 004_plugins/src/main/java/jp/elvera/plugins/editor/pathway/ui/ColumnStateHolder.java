package jp.elvera.plugins.editor.pathway.ui;

import jp.elvera.ui.analysis.ColumnWidthSortInfo;

/**
 * Holds the width and sort state saved for one column header while the measurement table is
 * reloaded. A later set replaces the earlier state.
 */
final class ColumnStateHolder {

	private ColumnWidthSortInfo state;

	void set(final ColumnWidthSortInfo state) {
		this.state = state;
	}

	ColumnWidthSortInfo get() {
		return this.state;
	}
}
