/*
 * Commits the threshold when Enter is pressed in a database panel's threshold field by running a
 * ThresholdWorker; other keys are ignored.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter {
	
	final DatabasePanel panel;
	
	EnterKeyListener(DatabasePanel panel){
		super();
		this.panel = panel;
	}

	@Override
	public void keyPressed(KeyEvent event){
	
		if(event.getKeyCode() == KeyEvent.VK_ENTER){
			new ThresholdWorker(this).execute();
		}
	}
}
