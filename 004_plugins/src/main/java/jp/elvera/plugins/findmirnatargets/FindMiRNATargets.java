/*
 * Action plugin that runs a FindMiRNATargetsLoader worker and tears it down together with its
 * window. execute first publishes this plugin's config wrapper to the static
 * FindMiRNATargetsConfigUtilities, so code that reads that wrapper sees this plugin's
 * configuration. Only then does it start a loader. The plugin has no embedded component and no
 * preference object.
 */
package jp.elvera.plugins.findmirnatargets;

import java.awt.Component;
import java.awt.event.WindowListener;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.plugins.correlation.findmirnatargets.window.FindMiRNATargetsWindow;
import jp.elvera.plugins.common.PluginConfigWrapper;

public class FindMiRNATargets implements IActionPlugin {
    private static final String label = "Find miRNA Targets";

    static final Logger logger = Logger.getLogger(FindMiRNATargets.class.getName());

    private PluginConfigWrapper configWrapper;

    final ImageIcon icon;

    private FindMiRNATargetsLoader worker;

    FindMiRNATargetsWindow window;

    public FindMiRNATargets(ImageIcon icon, PluginConfigWrapper configWrapper) {
        this.icon = icon;
        this.configWrapper = configWrapper;
    }

    @Override
    public void execute(Object args) {
        FindMiRNATargetsConfigUtilities.setConfigWrapper(this.configWrapper);
        // Any earlier run that has not finished is cancelled with interruption before a fresh
        // loader replaces it, so each execution starts from a new loader.
        if (worker != null && !worker.isDone())
            worker.cancel(true);
        worker = new FindMiRNATargetsLoader(this);
        worker.execute();
    }

    @Override
    public void dispose() {
        if (worker != null && !worker.isDone())
            worker.cancel(true);
        worker = null;
        if (window != null) {
            // Listeners are removed before hiding and disposing, so none of them reacts to the
            // close events that these calls raise.
            WindowListener[] listeners = window.getWindowListeners();
            for (WindowListener listener : listeners) {
                window.removeWindowListener(listener);
            }
            window.setVisible(false);
            window.dispose();
            window=null;
        }
    }

    @Override
    public Component getComponent() {
        return null;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Icon getLabelIcon() {
        return this.icon;
    }

    @Override
    public IPreference getPreference() {
        return null;
    }

    @Override
    public String getID() {
        // Uses the runtime class name, so a subclass reports its own ID.
        return this.getClass().getName();
    }
}
