/*
 * Base worker for the arrange-pairs window: the constructor shows the mouse interceptor and done
 * hides it. Subclasses that override done must call super.done, or the window stays blocked.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import javax.swing.SwingWorker;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

class WindowWorker extends SwingWorker<Void, Void>{

	final ArrangPairsWindow window;
	
	WindowWorker(ArrangPairsWindow window){
		this.window = window;
		FrameworkComponentUtilities.showMouseInterceptor(window);
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		return null;
	}

	@Override
	protected void done(){
		FrameworkComponentUtilities.hideMouseInterceptor();
	}

}
