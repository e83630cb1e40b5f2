/*
 * A non-editable, transparent pane that shows a clickable "Website" link for a database URL;
 * OpenBrowserHyperlinkListener opens the link. A null, empty or malformed URL leaves the pane
 * blank, with only its padding border.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

import jp.elvera.framework.ui.OpenBrowserHyperlinkListener;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
class WebsiteLinkPane extends JEditorPane
{
	private final static String LABEL = "Website";
	
	WebsiteLinkPane(String url)
	{
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		setEditable(false);
		setOpaque(false);
		// use the component font for HTML text
		putClientProperty(
				JEditorPane.HONOR_DISPLAY_PROPERTIES,
				Boolean.TRUE);
		// The default label font keeps the link text matching the labels around it.
		setFont(new JLabel().getFont());
		
		// check URL
		if ( url == null || StringUtils.isEmpty(url) || !isUrl(url) )
		{
			return;
		}
		
		setContentType("text/html");
		addHyperlinkListener(new OpenBrowserHyperlinkListener());
		setText(String.format(
				"<body><a href=\"%s\">%s</a></body>",
				url,
				LABEL));
		// The height is capped at one text line, so a BoxLayout row stretches the pane only in
		// width.
		setMaximumSize(new Dimension(
				Short.MAX_VALUE,
				getFontMetrics(getFont()).getHeight()));
	}
	
	/**
	 * Checks only that java.net.URL accepts the string, which needs a scheme whose protocol
	 * handler is known. A bare host name without a scheme is rejected.
	 */
	private boolean isUrl(String target)
	{
		try
		{
			new URL(target);
		}
		catch(MalformedURLException e)
		{
			return false;
		}
		return true;
	}
}
