/*
 * Saves the setting on the event thread first. It then starts a SaveWorker, which copies the
 * arranged pairs into the parameter and closes the window.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 「Save」ボタンがクリックされたときに実行する ActionListener
 */
class SaveActionListener implements ActionListener {

	final ArrangPairsWindow window;

	SaveActionListener(ArrangPairsWindow window){
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		//設定を保存
		window.setting.save();

		// マウスイベントを無効化させる SwingWorker を実行
		new SaveWorker(this).execute();
	}
}
