/*
 * Startup task that switches Swing to the system look and feel. It then changes every font default
 * to the family of the menu font, keeping each font's own style and size. After installing the
 * framework defaults, it builds the GenesTiedInParameter dialog with its plugin icon and runs it.
 */
package jp.elvera.plugins.analysis;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * <p>Filename: LookAndFeelInitializer.java</p>
 *
 */
final class LookAndFeelInitializer implements Runnable {
    @Override
    public void run() {
        try {
            UIManager.getInstalledLookAndFeels();
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // If the look and feel cannot be set, the stack trace is printed and setup carries on
            // with the current one.
            e.printStackTrace();
        }
        Font menuFont = UIManager.getFont("Menu.font");
        Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof Font) {
                Font font = (Font) value;
                UIManager.put(key, new Font(menuFont.getName(), font
                        .getStyle(), font.getSize()));
            }
        }
        FrameworkComponentUtilities.installDefaults();
        GenesTiedInParameter self =
            new GenesTiedInParameter(new ImageIcon(GenesTiedInParameter.class
                .getClassLoader().getResource(
                    "icons/Icon_AdvancedPlugin_16.png")));
        self.execute(null);
    }
}
