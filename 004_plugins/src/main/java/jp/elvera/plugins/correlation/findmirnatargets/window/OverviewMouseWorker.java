/*
 * Shows the mouse interceptor over the overview panel's window when constructed and hides it in
 * done. Because doInBackground does nothing, the block lasts only until the worker completes.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import javax.swing.SwingWorker;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

/** 
 * 全てのマウスイベントを無効化する SwingWorker
 */
class OverviewMouseWorker extends SwingWorker<Void, Void> {

	final FindMiRNATargetsOverviewPanel panel;

	OverviewMouseWorker(FindMiRNATargetsOverviewPanel panel) {
		this.panel = panel;
		FrameworkComponentUtilities.showMouseInterceptor(panel.window);
	}

	@Override
	protected Void doInBackground() {
		return null;
	}

	@Override
	protected void done(){
		FrameworkComponentUtilities.hideMouseInterceptor();
	}
}
