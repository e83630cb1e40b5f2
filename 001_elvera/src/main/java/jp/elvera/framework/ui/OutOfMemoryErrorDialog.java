/*
 * Builds an HTML warning for memory shortages and shows it in a modal message dialog. The caller's
 * message is wrapped into a heading, followed by fixed advice about raising the heap size and a
 * help link, all styled with the font of the given component or, when none is given, of the
 * platform's main frame.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

import jp.elvera.framework.SubioPlatform;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

public class OutOfMemoryErrorDialog {

	public static void showDialog(final Component component, final String message) {
		
		// Wraps at 60 columns with HTML line breaks and breaks words longer than that, so a long
		// message stays narrow inside the heading.
		String wrapped = WordUtils.wrap(message, 60, "<br />", true);
		
	    final Font font;
	    if (component == null) {
	    	font = SubioPlatform.getInstance().getMainFrame().getFont();
	    } else {
		    font = component.getFont();
	    }
	    
	    final StringBuilder sb = new StringBuilder();
	    sb.append("<html>");
	    sb.append("<body style=\"font-family: ");
	    sb.append(font.getFamily());
	    sb.append("; font-size: ");
	    sb.append(font.getSize());
	    sb.append(";\">");
	    sb.append("<h2>");
	    sb.append(wrapped);
	    sb.append("</h2>");
	    sb.append("<p>");
	    sb.append(" It may be avoided if you assign more heap size for Acme <br />");
	    sb.append(" Platform in the vmargs.txt in the acmeplatform folder <br />");
	    sb.append("(/Applications/Acme/Acme.app/Contents/Info.plist on Mac. )");
	    sb.append("</p>");
	    sb.append("<p>");
	    sb.append(" For more information, please see User Forum. <br />");
	    sb.append(" https://www.vendor.example/instant_help/?q=memory&ref=pl");
	    sb.append("</p>");
	    sb.append("</body>");
	    sb.append("</html>");
	    
	    // The plain URL is turned into a link after the HTML is built. It must match the literal
	    // above exactly, or it stays plain text; the href escapes "&" as "&amp;".
	    final String html = StringUtils.replace(sb.toString(), "https://www.vendor.example/instant_help/?q=memory&ref=pl", "<a href=\"https://www.vendor.example/instant_help/?q=memory&amp;ref=pl\">https://www.vendor.example/instant_help/?q=memory&amp;ref=pl</a>");
	    
	    // The display-properties flag lets the pane honour its component font, and W3C units make
	    // CSS sizes follow standard units. JEditorPane fires hyperlink events only when not
	    // editable, which the link listener needs; non-opaque lets the dialog background show
	    // through.
	    JEditorPane pane = new JEditorPane();
	    pane.setContentType("text/html");
	    pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
	    pane.putClientProperty(JEditorPane.W3C_LENGTH_UNITS, Boolean.TRUE);
	    pane.addHyperlinkListener(new OpenBrowserHyperlinkListener());
	    pane.setText(html);
	    pane.setEditable(false);
	    pane.setOpaque(false);
	    
		JOptionPane.showMessageDialog(component, pane, "OutOfMemoryError", JOptionPane.WARNING_MESSAGE);
		
	}
	
	/**
	 * Shows the dialog with a long sample message and no parent, exercising the main-frame font
	 * path and the wrapping.
	 */
	public static void main(String[] args) {

		OutOfMemoryErrorDialog.showDialog(null, "There is not enough memory to load selected Region. There is not enough memory to load selected Region.");
		
	}
	
}
