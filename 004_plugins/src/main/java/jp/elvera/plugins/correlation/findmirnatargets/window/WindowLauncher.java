/*
 * Sets up the Swing look and feel and opens a frame. It switches to the system look and feel and
 * rewrites every font in UIDefaults to the family of the menu font, keeping each style and size.
 * It then installs the framework's defaults and shows a frame holding a BranchPanel(2), which is
 * disposed on close.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class WindowLauncher implements Runnable
{
	@Override
	public void run()
	{
		try
		{
			UIManager.getInstalledLookAndFeels();
			UIManager.setLookAndFeel(
					UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception ex)
		{
			// A look-and-feel failure is only printed; the font pass and the frame still run with
			// the current look and feel.
			ex.printStackTrace();
		}
		
		// apply the menu font family to every UI font, keeping style and size
		Font systemFont = UIManager.getFont("Menu.font");
		UIDefaults defaults = UIManager.getDefaults();
		Enumeration<Object> keys = defaults.keys();
		while(keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if ( value instanceof Font )
			{
				Font old = (Font)value;
				UIManager.put(
						key,
						new Font(systemFont.getName(), old.getStyle(), old.getSize()));
			}
		}
		
		// The fonts are rewritten before any component is created, so the frame and its panel take
		// the new fonts from UIManager.
		FrameworkComponentUtilities.installDefaults();
		JFrame window = new JFrame();
		window.add(new BranchPanel(2));
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
	}
}
