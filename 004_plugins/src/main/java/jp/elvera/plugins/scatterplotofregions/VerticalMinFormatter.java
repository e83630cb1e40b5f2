/*
 * Supplies the vertical axis model to MinAxisBinding so refreshVerticalFields can format the
 * minimum of its scope for display.
 */
package jp.elvera.plugins.scatterplotofregions;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * 縦軸の最小値を表示用の文字列に整形するために、縦軸のモデルを提供するクラスです。
 */
class VerticalMinFormatter extends MinAxisBinding {
    final AxisRangePanel settingsPanel;

    VerticalMinFormatter(final AxisRangePanel settingsPanel) {
        super(settingsPanel);
        this.settingsPanel = settingsPanel;
    }

    @Override
    SignalAxisModel getAxisModel() {
        // Fetched from the panel on every call, so a newly set vertical model is used.
        return this.settingsPanel.panel.verticalAxisModel();
    }
}
