/*
 * Handles the database checkbox. Unchecking records the current median score and deselects the
 * database at once, while checking starts a SelectionWorker that selects the database in the
 * background.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsDatabaseFileException;

class SelectionListener implements ItemListener{

	/**
	 * Median recorded at the last uncheck and compared by SelectionWorker; it is 0 before any
	 * uncheck.
	 */
	float previousMedian;
	
	final DatabasePanel panel;
	
	SelectionListener(DatabasePanel panel){
		this.panel = panel;
	}
	
	@Override
	public void itemStateChanged(ItemEvent event) {

		JCheckBox check = (JCheckBox)event.getSource();
		if(!check.isSelected()) {

			try {

				previousMedian = panel.database.getScoreMedian();
				panel.database.setSelected(false);

			} catch (FindMiRNATargetsDatabaseFileException fe){

				// 現時点では何も処理しない
			}

		} else {

			new SelectionWorker(this, check).execute();
		}
	}
}
