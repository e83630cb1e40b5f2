/*
 * On each key release, parses the fringe field as a whole number, stores it in the parameter
 * object and swaps the position illustration for the one matching the new value.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * はみ出しウェイトフィールドのキー入力を反応させるリスナークラスです。<br>
 * 入力された値を統合クラスに格納し、対応するイラストに変更します。<br>
 * 入力が無い、整数でない場合は入力を無視します。
 */
class FringeFieldListener extends KeyAdapter {
    /** 関連するメインGUI */
    final ScatterPlotOfRegionsWindow window;

    FringeFieldListener(final ScatterPlotOfRegionsWindow window) {
        this.window = window;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        try {
            int value = Integer.parseInt(this.window.fringeField.getText());
            // The icon changes only after a successful parse; on NumberFormatException neither the
            // stored fringe nor the picture changes.
            this.window.parameter.setFringe(value);
            this.window.positionImageLabel.setIcon(this.window.parameter.getPositionImage());
        } catch (NumberFormatException e1) {
        }
    }
}
