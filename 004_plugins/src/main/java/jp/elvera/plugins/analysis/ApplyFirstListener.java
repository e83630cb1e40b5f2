/*
 * Saves the entries held in the shared filter window's resultEntries field when the first Apply
 * button is clicked, by calling the window's saveEntries.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Apply（第一）ボタン押下時リスナー
 */
class ApplyFirstListener implements ActionListener {
	final GenomicLocationFilter filter;

	/**
	 * Apply（第一）ボタン押下時リスナーを生成する
	 */
	ApplyFirstListener(GenomicLocationFilter filter) {
		this.filter = filter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		filter.saveEntries(filter.resultEntries);
	}
}
