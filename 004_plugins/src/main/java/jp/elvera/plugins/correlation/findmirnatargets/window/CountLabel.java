/*
 * A label whose shown text appends a grouped count. For example, text "Pairs" with count 12345
 * reads "Pairs (12,345)" in an English locale. A negative count shows the bare text, and a new
 * label starts at 0.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import javax.swing.JLabel;

@SuppressWarnings("serial")
class CountLabel extends JLabel
{
	private int count;
	
	CountLabel(String text)
	{
		super(text);
		setCount(0);
	}

	@Override
	public String getText()
	{
		String text = super.getText();
		// Only a negative count suppresses the suffix; zero still shows " (0)".
		if ( count<0 ) return text;
		
		StringBuilder builder = new StringBuilder();
		builder.append(text);
		builder.append(" (");
		builder.append(String.format("%,d", count));
		builder.append(")");
		return builder.toString();
	}
	
	public void setCount(int count)
	{
		this.count = count;
	}
}
