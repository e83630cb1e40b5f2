/*
 * Sets up Swing and opens a standalone summarize window. It switches to the system look and feel,
 * printing and ignoring any failure. It then gives every font default the family of Menu.font
 * while keeping each font's style and size, installs the framework defaults, and shows the window
 * centred on screen.
 */
package jp.elvera.plugins.analysis;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.WindowConstants;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class SummarizeLauncher implements Runnable {
  @Override
  public void run() {
    try {
      UIManager.getInstalledLookAndFeels();
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      e.printStackTrace();
    }

    Font baseFont = UIManager.getFont("Menu.font");
    for (Enumeration<Object> e = UIManager.getDefaults().keys(); e.hasMoreElements();) {
      Object key = e.nextElement();
      Object value = UIManager.get(key);
      if (value instanceof Font) {
        Font oldFont = (Font) value;
        Font newFont = new Font(baseFont.getName(), oldFont.getStyle(), oldFont.getSize());
        UIManager.put(key, newFont);
      }
    }

    FrameworkComponentUtilities.installDefaults();

    final SummarizeWindow mainWindow = new SummarizeWindow(null);
    mainWindow.pack();
    mainWindow.setLocationRelativeTo(null);
    mainWindow.setVisible(true);
    mainWindow.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  }
}
