/*
 * Refreshes the vertical Min and Max fields when the graph panel fires a change of its
 * "verticalAxisModel" property.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 縦軸のモデルが変更された際に、縦軸の値フィールドの表示を更新させるリスナーです。
 *
 * @see HorizontalModelChangeListener
 */
class VerticalModelChangeListener implements PropertyChangeListener {
    /** テキストフィールドの保持されているクラス */
    final AxisRangePanel settingsPanel;

    /**
     * 関連する {@link AxisRangePanel} を指定してインスタンスを初期化します。
     *
     * @param settingsPanel 関連する {@link AxisRangePanel}
     */
    VerticalModelChangeListener(final AxisRangePanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        ScatterPlotOfRegionsGraphPanel.LOGGER.finest("verticalAxisModel changed.");
        // The event's values are not used; refreshVerticalFields rereads the vertical model from
        // the panel and overwrites any text still being typed in either field.
        this.settingsPanel.refreshVerticalFields();
    }
}
