/*
 * Action plugin that shows a SummarizeWindow, created on the first execute and reused afterwards.
 * Each execute resets, packs, centres and shows the window; dispose hides and releases it when one
 * exists.
 */
package jp.elvera.plugins.analysis;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;

/**
 * Summarize
 */
public class Summarize implements IActionPlugin {

    public static final String PLUGIN_NAME = "Summarize";
    /**
     * The four filter kinds, in this order, shared by the class and its package.
     */
    static FilterKind[] filterKinds =
        {FilterKind.UPSTREAM, FilterKind.DOWNSTREAM, FilterKind.OVERLAPPING, FilterKind.BIN};
    private SummarizeWindow window;
    private static final Logger log = Logger.getLogger(Summarize.class
            .getName());
    private final ImageIcon icon;

    public Summarize(ImageIcon icon) {
        this.icon = icon;
    }

    private void createWindow() {
        window = new SummarizeWindow(icon);
    }

    public void execute(Object source) {
        // The window is created on first use and kept, so later runs reuse it after resetWindow.
        if (window == null)
            createWindow();
        window.resetWindow();
        // pack sizes the window to its contents before it is centred on the screen.
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    public void dispose() {
        // The window exists only if execute has run, because only execute creates it.
        log.fine("dispose");
        if (window == null)
            return;
        window.setVisible(false);
        window.dispose();
    }

    public Component getComponent() {
        return null;
    }

    public String getLabel() {
        return PLUGIN_NAME;
    }

    public Icon getLabelIcon() {
        return icon;
    }

    public IPreference getPreference() {
        return null;
    }

    public String getID() {
        return this.getClass().getName();
    }
}
