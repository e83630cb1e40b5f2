/*
 * Disposes the window when the action fires, which releases it instead of only hiding it as
 * HideWindowListener does.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WindowCloseListener implements ActionListener{

	final FindMiRNATargetsWindow window;

	WindowCloseListener(FindMiRNATargetsWindow window){
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		window.dispose();
	}
}
