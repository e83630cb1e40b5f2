/*
 * On each key release, parses the window's distance field as a whole number and stores it as the
 * distance in the window's parameter object.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * 距離入力フィールドのキー入力を反応させるリスナークラスです。<br>
 * 入力された値を統合クラスに格納します。<br>
 * 入力が無い、整数でない場合は入力を無視します。
 */
class DistanceFieldListener extends KeyAdapter {
    /** 関連するメインGUI */
    final ScatterPlotOfRegionsWindow window;

    DistanceFieldListener(final ScatterPlotOfRegionsWindow window) {
        this.window = window;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        try {
            // Runs after every keystroke, so partial input such as an empty field or a lone "-"
            // throws and is ignored, leaving the last valid distance stored.
            int value = Integer.parseInt(this.window.distanceField.getText());
            this.window.parameter.setDistance(value);
        } catch (NumberFormatException e1) {
        }
    }
}
