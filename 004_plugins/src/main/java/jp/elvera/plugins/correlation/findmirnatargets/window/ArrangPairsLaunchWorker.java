/*
 * Opens the pair-arrangement window once the worker finishes. The window is built, packed and
 * centred in done(), on the event thread. The overview window's always-on-top flag is dropped
 * while the new window is shown, then restored, and the window is disposed.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

@SuppressWarnings("serial")
class ArrangPairsLaunchWorker extends OverviewMouseWorker
{
	final ArrangeActionListener action;
	
	ArrangPairsLaunchWorker(ArrangeActionListener action)
	{
		super(action.overview);
		this.action = action;
	}
	
	@Override
	protected void done()
	{
		// window launch must be done on EDT
		ArrangPairsWindow window = new ArrangPairsWindow(
				action.overview.window,
				action.overview.parameter);
		window.pack();
		window.setLocationRelativeTo(null);
		// window showing
		action.overview.window.setAlwaysOnTop(false);
		super.done();
		window.setVisible(true);
		action.overview.window.setAlwaysOnTop(true);
		// dispose
		window.dispose();
	}
}
