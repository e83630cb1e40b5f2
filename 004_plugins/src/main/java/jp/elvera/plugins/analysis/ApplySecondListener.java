/*
 * Saves the entries held in the shared window's filterOutEntries field when the second Apply
 * button is clicked, by calling the window's saveEntries.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Apply（第二）ボタン押下時リスナー
 */
class ApplySecondListener implements ActionListener {
	final GenomicLocationFilter filter;

	/**
	 * Apply（第二）ボタン押下時リスナーを生成する
	 */
	ApplySecondListener(GenomicLocationFilter filter) {
		this.filter = filter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		filter.saveEntries(filter.filterOutEntries);
	}
}
