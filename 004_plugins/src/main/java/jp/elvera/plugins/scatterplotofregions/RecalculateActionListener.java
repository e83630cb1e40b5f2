/*
 * Starts a new PointCalculationWorker for the window each time the recalculate action fires.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 再計算ボタンのアクションを反応させるリスナークラスです。<br>
 * 再計算を実行するワーカーを起動します。
 */
class RecalculateActionListener implements ActionListener {
    /** 関連するメインGUI */
    final ScatterPlotOfRegionsWindow window;

    RecalculateActionListener(final ScatterPlotOfRegionsWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new worker is made on every action because a SwingWorker can be executed only once;
        // its constructor blocks mouse input before execute starts the background work.
        new PointCalculationWorker(this.window).execute();
    }
}
