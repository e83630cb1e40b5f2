/*
 * Opens the miRNA target window on the Swing event thread after a background step that prepares a
 * fresh parameter object. The constructor blocks mouse input on the main frame. execute runs
 * doInBackground, which stores new parameters in the field. done then fills those parameters from
 * the selected series, builds and shows the window, and attaches a close handler. The cancel,
 * failure and success paths of done each hide the mouse interceptor.
 */
package jp.elvera.plugins.findmirnatargets;

import java.awt.Dimension;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.plugins.correlation.findmirnatargets.window.FindMiRNATargetsWindow;

class FindMiRNATargetsLoader extends SwingWorker {

	final FindMiRNATargets targets;
	private FindMiRNATargetsParameter parameters;

	FindMiRNATargetsLoader(FindMiRNATargets targets) {
		super();
		this.targets = targets;
		// The interceptor is shown here and hidden in a done() that gets past the cancel check.
		FrameworkComponentUtilities.showMouseInterceptor(SubioPlatform.getInstance().getMainFrame());
	}

	/**
	 * Runs on the worker thread and hands its result over through the field, not the return value,
	 * so done must read this.parameters rather than the value from get().
	 */
	protected FindMiRNATargetsParameter loadParameters() {
		this.parameters = new FindMiRNATargetsParameter();
		return null;
	}

	@Override
	protected void done() {
		if (isCancelled()) {
			FrameworkComponentUtilities.hideMouseInterceptor();
			return;
		}
		// get() rethrows what doInBackground threw, and both failure branches hide the interceptor
		// first so the main frame takes mouse input again.
		try {
			get();
		} catch (InterruptedException e) {
			FrameworkComponentUtilities.hideMouseInterceptor();
			throw new RuntimeException(e);
		} catch (ExecutionException e) {
			FindMiRNATargets.logger.log(Level.WARNING, "", e.getCause());
			FrameworkComponentUtilities.hideMouseInterceptor();
			throw new RuntimeException();
		}
		// Set measurement and data to find miRNA targets window
		ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
		if (series != null) {
			this.parameters.setMeasurementList(series.getSelectedMeasurementList());
			this.parameters.setDataset(series.getSelectedDataset());
		}
		targets.window = new FindMiRNATargetsWindow(new FindMiRNATargetsModel(), this.parameters, targets.icon);
		// Positioning and setting of the dialog
		targets.window.pack();
		// pack has already set the preferred size, so the width comes from it and the height is
		// fixed at 580 pixels.
		targets.window.setSize(new Dimension(targets.window.getPreferredSize().width, 580));
		targets.window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Centering on the screen comes after sizing, so it uses the final height.
		targets.window.setLocationRelativeTo(null);
		targets.window.setVisible(true);
		targets.window.addWindowListener(new WindowCloseHandler(this));
		// Free members
		this.parameters = null;
		FrameworkComponentUtilities.hideMouseInterceptor();
	}


	@Override
	protected Object doInBackground() {
		return loadParameters();
	}

}
