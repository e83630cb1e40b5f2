/*
 * Selects the database in the background through PanelFileLoadWorker. When done, if the median
 * differs from the one recorded at the last uncheck, it sets the threshold to the new median and
 * shows it in the threshold field.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import javax.swing.JCheckBox;

class SelectionWorker extends PanelFileLoadWorker{

	final SelectionListener listener;
	final JCheckBox checkBox;
	
	SelectionWorker(SelectionListener listener, JCheckBox checkBox){
		super(listener.panel);
		this.listener = listener;
		this.checkBox = checkBox;
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		
		listener.panel.database.setSelected(checkBox.isSelected());

		return null;
	}

	@Override
	protected void done(){
		
		super.done();
		
		// Example: if the median was 0.3 at uncheck and is 0.3 again, the user's threshold is
		// kept; a new median of 0.5 replaces it with 0.5.
		if(listener.previousMedian != listener.panel.database.getScoreMedian()){
			
			listener.panel.database.setScoreThreshold(listener.panel.database.getScoreMedian());
			
			// 保持されている閾値を設定する
			Float scoreThreshold = listener.panel.database.getScoreThreshold();
			listener.panel.thresholdField.setText(scoreThreshold == null ? "" : String.valueOf(scoreThreshold));
		}
	}
}
