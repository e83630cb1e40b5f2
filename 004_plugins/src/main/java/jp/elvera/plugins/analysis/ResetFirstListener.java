/*
 * Resets entries when the first Reset button is clicked by calling the shared window's
 * resetEntries with its resultEntries field.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reset（第一）ボタン押下時リスナー
 */
class ResetFirstListener implements ActionListener {
	final GenomicLocationFilter filter;

	/**
	 * Reset（第一）ボタン押下時リスナーを生成する
	 */
	ResetFirstListener(GenomicLocationFilter filter) {
		this.filter = filter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		filter.resetEntries(filter.resultEntries);
	}
}
