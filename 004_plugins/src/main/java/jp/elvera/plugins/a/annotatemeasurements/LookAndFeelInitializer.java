/*
 * Switches Swing to the system look and feel, then rewrites every font default to the family of
 * Menu.font while keeping each entry's own style and size, and finally installs the framework's UI
 * defaults after that loop.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class LookAndFeelInitializer implements Runnable {
    LookAndFeelInitializer() {
    }

    @Override
    public void run() {
        try {
            UIManager.getInstalledLookAndFeels();
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // A failure here is only printed; the font rewrite still runs on whatever look and
            // feel is active.
            e.printStackTrace();
        }
        Font font = UIManager.getFont("Menu.font");
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof    Font) {
                Font af = (Font) value;
                UIManager.put(key, new Font(font.getName(),
                        af.getStyle(),
                        af.getSize()));
            }
        }
        FrameworkComponentUtilities.installDefaults();
    }
}
