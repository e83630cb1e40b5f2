/*
 * Refreshes the horizontal Min and Max fields when the graph panel fires a change of its
 * "horizontalAxisModel" property.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 横軸のモデルが変更された際に、横軸の値フィールドの表示を更新させるリスナーです。
 */
class HorizontalModelChangeListener implements PropertyChangeListener {
    /** テキストフィールドの保持されているクラス */
    final AxisRangePanel settingsPanel;

    /**
     * 関連する {@link AxisRangePanel} を指定してインスタンスを初期化します。
     *
     * @param settingsPanel 関連する {@link AxisRangePanel}
     */
    HorizontalModelChangeListener(final AxisRangePanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        ScatterPlotOfRegionsGraphPanel.LOGGER.finest("horizontalAxisModel changed.");
        // The event's old and new values are not used; refreshHorizontalFields rereads the model
        // from the panel and overwrites both fields.
        this.settingsPanel.refreshHorizontalFields();
    }
}
