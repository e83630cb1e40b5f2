/*
 * Supplies the vertical axis model to MaxAxisBinding so refreshVerticalFields can format the
 * maximum of its scope for display.
 */
package jp.elvera.plugins.scatterplotofregions;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * 縦軸の最大値を表示用の文字列に整形するために、縦軸のモデルを提供するクラスです。
 */
class VerticalMaxFormatter extends MaxAxisBinding {
    final AxisRangePanel settingsPanel;

    VerticalMaxFormatter(final AxisRangePanel settingsPanel) {
        super(settingsPanel);
        this.settingsPanel = settingsPanel;

    }

    @Override
    SignalAxisModel getAxisModel() {
        // Looked up on each call, so a vertical model replaced on the graph panel is the one
        // formatted.
        return this.settingsPanel.panel.verticalAxisModel();
    }
}
