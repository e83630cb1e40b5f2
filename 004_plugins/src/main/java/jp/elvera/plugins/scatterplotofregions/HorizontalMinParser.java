/*
 * Supplies the horizontal axis model to MinAxisBinding so applyHorizontalMinScope can parse typed
 * text into a new scope.
 */
package jp.elvera.plugins.scatterplotofregions;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * 横軸の最小値の入力を解釈するために、横軸のモデルを提供するクラスです。
 */
class HorizontalMinParser extends MinAxisBinding {
    final AxisRangePanel settingsPanel;

    HorizontalMinParser(final AxisRangePanel settingsPanel) {
        super(settingsPanel);
        this.settingsPanel = settingsPanel;
    }

    @Override
    SignalAxisModel getAxisModel() {
        // Read on each call, so the parse is based on the horizontal model that is current when
        // Enter or focus loss happens.
        return this.settingsPanel.panel.horizontalAxisModel();
    }
}
