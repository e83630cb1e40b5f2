/*
 * Shows a modal error dialog saying the running application cannot open a file of the given
 * extension, with a link to a newer release. It builds an HTML message styled with the parent
 * component's font, or with the main frame's font when no parent is given. The message goes into a
 * read-only, transparent JEditorPane whose hyperlink listener opens links in a browser, and
 * JOptionPane shows that pane as the message.
 */
package jp.elvera.ui.component;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.ui.OpenBrowserHyperlinkListener;

public class FileVersionErrorDialog {

	public static void showDialog(final Component parentComponent, String fileExtension) {

		Font font;
		// With no parent, the font still has to come from somewhere, so the platform singleton's
		// main frame supplies it; that frame must already exist.
		if (parentComponent == null) {
			font = SubioPlatform.getInstance().getMainFrame().getFont();
		} else {
			font = parentComponent.getFont();
		}
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("<html>");
		// The font's family and size go into the body's inline style so the HTML matches
		// surrounding Swing text; a 12-point Dialog font gives "font-family: Dialog; font-size:
		// 12;".
		messageBuilder.append("<body style=\"font-family: ");
		messageBuilder.append(font.getFamily());
		messageBuilder.append("; font-size: ");
		messageBuilder.append(font.getSize());
		messageBuilder.append(";\">");
		messageBuilder.append("<p>");
		messageBuilder.append(" This version of Subio Platform does NOT support this " + fileExtension + " file.<br />");
		messageBuilder.append(" Please update your Subio Platform to the latest version and try again.<br />");
		messageBuilder.append(
				"<a href=\"https://www.platform-vendor.example/info_general/latest_release?ref=pl\">https://www.platform-vendor.example/info_general/latest_release?ref=pl</a>");
		messageBuilder.append("</p>");
		messageBuilder.append("</body>");
		messageBuilder.append("</html>");

		String paragraph = messageBuilder.toString();

		final JEditorPane messagePane = new JEditorPane();
		messagePane.setContentType("text/html");
		// HONOR_DISPLAY_PROPERTIES makes the pane fall back to its component font and colours
		// where the HTML sets none.
		messagePane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		messagePane.putClientProperty(JEditorPane.W3C_LENGTH_UNITS, Boolean.TRUE);
		messagePane.addHyperlinkListener(new OpenBrowserHyperlinkListener());

		messagePane.setText(paragraph);
		// A JEditorPane fires hyperlink events only while it is not editable, so this line is what
		// makes the link clickable; the pane is also made non-opaque so the dialog background
		// shows through.
		messagePane.setEditable(false);
		messagePane.setOpaque(false);
		JOptionPane.showMessageDialog(parentComponent, messagePane, "File Version Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Manual preview with no parent, so it depends on the platform singleton having a main frame.
	 */
	public static void main(String[] args) {

		showDialog(null, "soa");
	}
}
