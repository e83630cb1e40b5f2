/*
 * Holds the display state of one normalize step (its name, plugin, expanded flag and height) as
 * bound properties. Each setter returns early when the value is unchanged. Otherwise it stores the
 * value and reports old and new values through firePropertyChange, so listeners such as the
 * panel's bindings see only real changes.
 */
package jp.elvera.ui.analysis.setup.normalizeorder;

import jp.elvera.application.AbstractBean;
import jp.elvera.framework.plugin.INormalizePlugin;

public class NormalizeDisplayModel extends AbstractBean {
    
    protected String name;
    /**
     * Starts expanded, matching the panel's toggle button, which is also created selected.
     */
    private boolean expanded = true;
    private int height;
    private INormalizePlugin plugin;
    
    public NormalizeDisplayModel() {
    }
    
    
    public boolean isExpanded() {
        return expanded;
    }


    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        final boolean oldValue = this.expanded;
        this.expanded = expanded;
        firePropertyChange("expanded", oldValue, expanded);
    }


    public int getHeight() {
        return height;
    }


    public void setHeight(int height) {
        if (this.height == height) {
            return;
        }
        final int oldValue = this.height;
        this.height = height;
        firePropertyChange("height", oldValue, height);
    }


    public NormalizeDisplayModel getModel() {
        return this;
    }

    public void setModel(NormalizeDisplayModel model) {}

    public INormalizePlugin getPlugin() {
        return plugin;
    }
    
    public void setPlugin(INormalizePlugin plugin) {
        // Equality for object values is decided by isSameValue rather than the == check the
        // primitive setters use.
        if (isSameValue(plugin, this.plugin)) {
            return;
        }
        final INormalizePlugin oldValue = this.plugin;
        this.plugin = plugin;
        firePropertyChange("plugin", oldValue, plugin);
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        if (isSameValue(name, this.name)) {
            return;
        }
        final String oldValue = this.name;
        this.name = name;
        firePropertyChange("name", oldValue, name);
    }

    @Override
    public String toString() {
        // Without a plugin this falls back to Object's default text; otherwise the plugin's label
        // is shown, so a list of these models displays plugin labels.
        if (plugin == null) {
            return super.toString();
        }
        return plugin.getLabel();
    }
}
