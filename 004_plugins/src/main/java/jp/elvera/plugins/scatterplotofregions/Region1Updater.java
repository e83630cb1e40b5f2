/*
 * Copies the region from region1Label into the window's parameter object whenever the property it
 * watches changes.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 領域1変更を監視し、領域情報を一時保持クラスに反映させるクラスです。
 */
class Region1Updater implements PropertyChangeListener {
    /** 関連するメインGUI */
    final ScatterPlotOfRegionsWindow window;

    Region1Updater(final ScatterPlotOfRegionsWindow window) {
        this.window = window;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Events that arrive while the parameter object or the label is still null are ignored, so
        // nothing is copied until both exist.
        if (this.window.parameter != null && this.window.region1Label != null) {
            this.window.parameter.setRegion1(this.window.region1Label.getRegion());
        }
    }
}
