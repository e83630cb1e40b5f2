/*
 * Parses the threshold field's text and stores it as the database's score threshold while the
 * window is blocked; empty or unparsable text stores null.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

class ThresholdWorker extends WindowWorker{
	
	final EnterKeyListener listener;
	
	ThresholdWorker(EnterKeyListener listener){
		super(listener.panel.window);
		this.listener = listener;
	}
	
	@Override
	protected Void doInBackground(){

		listener.panel.database.setScoreThreshold(listener.panel.parseThreshold(listener.panel.thresholdField.getText()));
		
		return null;
	}
}
