/*
 * Supplies the vertical axis model to MinAxisBinding so applyVerticalMinScope can parse typed text
 * into a new scope.
 */
package jp.elvera.plugins.scatterplotofregions;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * 縦軸の最小値の入力を解釈するために、縦軸のモデルを提供するクラスです。
 */
class VerticalMinParser extends MinAxisBinding {
    final AxisRangePanel settingsPanel;

    VerticalMinParser(final AxisRangePanel settingsPanel) {
        super(settingsPanel);
        this.settingsPanel = settingsPanel;
    }

    @Override
    SignalAxisModel getAxisModel() {
        // Read on each call, so parsing uses the vertical model current at commit time.
        return this.settingsPanel.panel.verticalAxisModel();
    }
}
