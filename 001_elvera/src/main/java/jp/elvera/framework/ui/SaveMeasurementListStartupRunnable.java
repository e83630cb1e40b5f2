package jp.elvera.framework.ui;

import javax.swing.JFrame;

import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.ISeries;

/**
 * Shows a SaveMeasurementListWindow (its main method); without a list it says so.
 */
final class SaveMeasurementListStartupRunnable implements Runnable {

	@Override
	public void run() {
		new SaveMeasurementListWindow((JFrame) null, (ISeries) null, new DefaultMeasurementList()).showWindow();
	}
}
