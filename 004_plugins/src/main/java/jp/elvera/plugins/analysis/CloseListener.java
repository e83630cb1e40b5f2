/*
 * Closes the filter window when the Close button is pressed, by calling dispose on the shared
 * window.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closeボタン押下時リスナー
 */
class CloseListener implements ActionListener {
	final GenomicLocationFilter filter;

	/**
	 * Closeボタン押下時リスナーを生成する
	 */
	CloseListener(GenomicLocationFilter filter) {
		this.filter = filter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		filter.dispose();
	}
}
