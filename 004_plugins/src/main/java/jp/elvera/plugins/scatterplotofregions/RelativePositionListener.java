/*
 * Stores the combo box's selected relative position in the parameter object, updates the position
 * illustration, and enables the distance field for every mode except OVERLAPPING.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 相対位置コンボボックスの値変更を反応させるリスナークラスです。<br>
 * 選択された値を一時保持クラスに格納し、対応するイラストに変更します。<br>
 * また、「重複」が選択された場合距離入力フィールドをdisableにします。
 */
class RelativePositionListener implements ItemListener {
    /** 関連するメインGUI */
    final ScatterPlotOfRegionsWindow window;

    RelativePositionListener(final ScatterPlotOfRegionsWindow window) {
        this.window = window;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // The selection is read from the combo box, not from the event, so deselect and select
        // events both store the current item.
        this.window.parameter.setRelativePosition((RegionOverlapMode) this.window.relativePositionBox
                .getSelectedItem());
        this.window.positionImageLabel.setIcon(this.window.parameter.getPositionImage());
        // Checked against the value just stored in the parameter, so the field is greyed out
        // exactly while OVERLAPPING is held there.
        this.window.distanceField.setEnabled(this.window.parameter.getRelativePosition() != RegionOverlapMode.OVERLAPPING);
    }
}
