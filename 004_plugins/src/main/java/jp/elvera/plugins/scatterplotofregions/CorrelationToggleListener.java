/*
 * Redraws the graph panel whenever the Correlation check box in the axis range panel changes
 * state.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 相関表示のボタンを監視し、散布図を更新させるリスナークラスです。
 */
class CorrelationToggleListener implements ItemListener {
    /** 相関表示のチェックボックスの含まれるクラス */
    final AxisRangePanel settingsPanel;

    CorrelationToggleListener(final AxisRangePanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void itemStateChanged(final ItemEvent evt) {
        // Both selecting and deselecting reach this method, and each causes one full refresh of
        // the graph panel.
        this.settingsPanel.panel.refresh();
    }
}
