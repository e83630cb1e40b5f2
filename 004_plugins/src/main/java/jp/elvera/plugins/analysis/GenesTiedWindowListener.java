/*
 * Window listener that calls dispose() on the GenesTiedInParameter dialog when the user closes its
 * window.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * フレームを閉じる処理を指定します。
 *
 */
class GenesTiedWindowListener extends WindowAdapter {
    final GenesTiedInParameter parameter;

    GenesTiedWindowListener(GenesTiedInParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        parameter.dispose();
    }
}
