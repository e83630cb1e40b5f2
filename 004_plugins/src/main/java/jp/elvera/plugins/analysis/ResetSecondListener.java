/*
 * Resets entries when the second Reset button is clicked by calling the shared window's
 * resetEntries with its filterOutEntries field.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reset（第二）ボタン押下時リスナー
 */
class ResetSecondListener implements ActionListener {
	final GenomicLocationFilter filter;

	/**
	 * Reset（第二）ボタン押下時リスナーを生成する
	 */
	ResetSecondListener(GenomicLocationFilter filter) {
		this.filter = filter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		filter.resetEntries(filter.filterOutEntries);
	}
}
