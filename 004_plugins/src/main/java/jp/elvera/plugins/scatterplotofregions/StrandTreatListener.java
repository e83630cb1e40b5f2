/*
 * Sets the parameter's strand treatment to CONSIDER when the consider button is selected and to
 * IGNORE otherwise, then shows the matching position illustration.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jp.elvera.plugins.analysis.StrandTreat;

/**
 * 鎖の向きの考慮ボタンの状態変更を反応させるリスナークラスです。<br>
 * 選択の状態を統合クラスに格納し、対応するイラストに変更します。
 */
class StrandTreatListener implements ItemListener {
    /** 関連するメインGUI */
    final ScatterPlotOfRegionsWindow window;

    StrandTreatListener(final ScatterPlotOfRegionsWindow window) {
        this.window = window;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Reads the consider button's state directly, so an item event from either button gives
        // the same result for the same selection.
        this.window.parameter.setStrandTreat(this.window.considerButton.isSelected() ? StrandTreat.CONSIDER
                : StrandTreat.IGNORE);
        this.window.positionImageLabel.setIcon(this.window.parameter.getPositionImage());
    }
}
