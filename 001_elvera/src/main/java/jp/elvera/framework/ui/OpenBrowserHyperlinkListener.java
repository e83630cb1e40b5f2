/*
 * Turns an activated link event into a desktop browser call: entered and exited events and a null
 * URL end the call first, and a failure of the URI conversion or of the browser is logged as a
 * warning, not thrown.
 */
package jp.elvera.framework.ui;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens an activated hyperlink in the desktop browser. Without desktop support nothing happens.
 */
public class OpenBrowserHyperlinkListener implements HyperlinkListener {

	private static final Logger LOGGER = Logger.getLogger(OpenBrowserHyperlinkListener.class.getName());

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null
				|| !Desktop.isDesktopSupported()) {
			return;
		}
		try {
			// UnsupportedOperationException comes from a desktop that lacks the browse action.
			Desktop.getDesktop().browse(e.getURL().toURI());
		} catch (IOException | URISyntaxException | UnsupportedOperationException ex) {
			LOGGER.log(Level.WARNING, "Failed to open " + e.getURL(), ex);
		}
	}
}
