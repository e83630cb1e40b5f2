/*
 * Runs standalone start-up on the event thread. It switches to the system look and feel and gives
 * every font in the UI defaults the family of the menu font, keeping each font's style and size.
 * It then opens a PcaPlugin window.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;

final class PcaLauncher implements Runnable {

    @Override
    public void run() {

        try {
            UIManager.getInstalledLookAndFeels();

            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // If the look-and-feel switch fails, the stack trace is printed and start-up continues
            // with the current look and feel.
            e.printStackTrace();
        }

        // font

        Font font = UIManager.getFont("Menu.font");

        Enumeration<Object> keys = UIManager.getDefaults().keys();

        while (keys.hasMoreElements()) {

            Object key = keys.nextElement();

            Object value = UIManager.get(key);

            if (value instanceof Font) {
                Font fontDefault = (Font) value;
                Font fontNew = new Font(font.getName(), fontDefault.getStyle(), fontDefault.getSize());
                UIManager.put(key, fontNew);
            }
        }

        // show the main window.

        new PcaPlugin().execute(null);
    }
}
