/*
 * Hides the window without disposing it, so its components and state remain and it can be shown
 * again.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 「Close」ボタンがクリックされたときに実行するActionListener
 */
class HideWindowListener implements ActionListener {

	final ArrangPairsWindow window;

	HideWindowListener(ArrangPairsWindow window){
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		// ウインドウを非表示にする
		window.setVisible(false);
	}
}
