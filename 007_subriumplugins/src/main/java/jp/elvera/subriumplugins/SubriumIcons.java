/*
 * Loads the icon once from the classpath when the class initializes and hands out that single
 * instance.
 */
package jp.elvera.subriumplugins;

import javax.swing.ImageIcon;

public class SubriumIcons {
    private static final ImageIcon ICON;
    static {
        ICON = new ImageIcon(SubriumIcons.class.getClassLoader().getResource("icons/Icon_Subrium_16.png"));
    }
    
    public static ImageIcon getIcon() {
        return ICON;
    }
}
