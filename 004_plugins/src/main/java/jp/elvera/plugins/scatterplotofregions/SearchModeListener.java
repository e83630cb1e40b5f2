/*
 * Sets the parameter's search mode to WHOLE when the whole button is selected and to BLOCKS
 * otherwise, then shows the matching position illustration.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jp.elvera.plugins.common.SearchModeKind;

/**
 * 探索ボタンの状態変更を反応させるリスナークラスです。<br>
 * 選択の状態を統合クラスに格納し、対応するイラストに変更します。
 */
class SearchModeListener implements ItemListener {
    /** 関連するメインGUI */
    final ScatterPlotOfRegionsWindow window;

    SearchModeListener(final ScatterPlotOfRegionsWindow window) {
        this.window = window;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // The state is read from the button, not the event, so any item event leads to the same
        // result for the same button state.
        this.window.parameter.setSearchMode(this.window.wholeButton.isSelected() ? SearchModeKind.WHOLE
                : SearchModeKind.BLOCKS);
        this.window.positionImageLabel.setIcon(this.window.parameter.getPositionImage());
    }
}
