/*
 * Copies the setting's combined miRNA-Target pairs into the window's parameter in the background,
 * then hides the window.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

class SaveWorker extends WindowWorker{

	final SaveActionListener listener;

	SaveWorker(SaveActionListener listener){
		super(listener.window);
		this.listener = listener;
	}

	@Override
	protected Void doInBackground() {

		//整理したmiRNA-Target遺伝子ペアをセット
		listener.window.parameter.setMiRNAGenePairs(listener.window.setting.getMiRNAGenePairs());

		return null;
	}

	@Override
	public void done(){

		// Removes the mouse interceptor before the window is hidden.
		super.done();

		//ウインドウを閉じる
		listener.window.setVisible(false);
	}
}
