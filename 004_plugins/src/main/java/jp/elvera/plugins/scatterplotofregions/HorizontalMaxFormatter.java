/*
 * Supplies the horizontal axis model to MaxAxisBinding so refreshHorizontalFields can format the
 * maximum of its scope for display.
 */
package jp.elvera.plugins.scatterplotofregions;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * 横軸の最大値を表示用の文字列に整形するために、横軸のモデルを提供するクラスです。
 */
class HorizontalMaxFormatter extends MaxAxisBinding {
    final AxisRangePanel settingsPanel;

    HorizontalMaxFormatter(final AxisRangePanel settingsPanel) {
        super(settingsPanel);
        this.settingsPanel = settingsPanel;
    }

    @Override
    SignalAxisModel getAxisModel() {
        // Looked up on every call rather than stored, so a model replaced on the graph panel is
        // picked up.
        return this.settingsPanel.panel.horizontalAxisModel();
    }
}
