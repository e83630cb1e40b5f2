/*
 * Plugin entry that opens a scatter plot window for regions on each execution and keeps only the
 * newest window as its own. Execution seeds the first region from the platform's selected region
 * when the stored parameters lack one, detaches the close handler from any earlier window, then
 * builds, sizes and shows the new window and attaches a fresh handler. dispose strips every
 * listener from the current window, hides and disposes it, and forgets it.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowListener;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.plugins.common.PluginConfigWrapper;

public class ScatterPlotOfRegions implements IActionPlugin {

    private final static Logger logger = Logger.getLogger(ScatterPlotOfRegions.class.getName());

    public final static String PLUGIN_NAME = "Scatter Plot of Regions";

    /**
     * The newest window, or null before the first run and after dispose.
     */
    private JFrame window;
    private final ImageIcon icon;
    private PluginConfigWrapper config;


    public ScatterPlotOfRegions(final ImageIcon icon, final PluginConfigWrapper config) {
        this.icon = icon;
        this.config = config;
    }


    @Override
    public void execute(final Object frame) {
        final ScatterPlotOfRegionsParameter parameter = new ScatterPlotOfRegionsParameter(this.config);
        // A region already in the stored parameters wins over the platform's current selection.
        if (parameter.getRegion1() == null) {
            final IRegion region = SubioPlatform.getInstance().getRegionManager().getSelectedRegion();
            if (region != null) {
                parameter.setRegion1(region);
            }
        }

        // An older window stays open and disposes itself on close. Its close handler is removed so
        // that closing it does not dispose the newer window.
        if (this.window != null) {
            for (final WindowListener listener : this.window.getWindowListeners()) {
                if (listener instanceof WindowCloseHandler) {
                    this.window.removeWindowListener(listener);
                }
            }
        }
        this.window = new ScatterPlotOfRegionsWindow(new ScatterPlotOfRegionsModel(), parameter, this.icon, this.config);
        this.window.pack();
        // The fixed size replaces the one pack computed.
        this.window.setSize(new Dimension(550, 680));
        this.window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.window.setLocationRelativeTo(null);
        this.window.setVisible(true);
        this.window.addWindowListener(new WindowCloseHandler(this));
    }


    @Override
    public void dispose() {
        if (this.window != null) {
            // Listeners are removed before disposing, so none of them reacts to the window being
            // closed here.
            for (final WindowListener listener : this.window.getWindowListeners()) {
                this.window.removeWindowListener(listener);
            }
            this.window.setVisible(false);
            this.window.dispose();
            this.window = null;
        }
    }


    @Override
    public Component getComponent() {
        // The plugin offers no embedded component and no preference; it works only through its own
        // window.
        return null;
    }


    @Override
    public String getLabel() {
        return ScatterPlotOfRegions.PLUGIN_NAME;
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
        // The class name serves as the ID, so every instance of this plugin shares it.
        return this.getClass().getName();
    }

}
