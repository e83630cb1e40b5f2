/*
 * Button action labelled Preview. On each click it shows the framework's mouse interceptor over
 * the clicked component, then starts a PreviewWorker for its panel. The worker hides the
 * interceptor when it finishes.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * Preview Action
 *
 */
final class PreviewAction extends AbstractAction {
	final PreviewPanel panel;

	/**
	 * Constructor
	 *
	 * @param panel PreviewPanel
	 */
	public PreviewAction(final PreviewPanel panel) {
		super("Preview");
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		FrameworkComponentUtilities.showMouseInterceptor((Component) e.getSource());
		new PreviewWorker(panel).execute();
	}

}
