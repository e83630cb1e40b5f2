/*
 * Runs the point calculation off the event dispatch thread and then pushes the regions and points
 * into the graph panel. The constructor shows the mouse interceptor over the window before execute
 * is called, and done hides it after the results are applied. doInBackground and done both read
 * the window's shared parameter and model objects, so the points shown come from the parameters as
 * they were when calcPoints read them.
 */
package jp.elvera.plugins.scatterplotofregions;

import javax.swing.SwingWorker;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * 集合・グラフの表示を更新するワーカークラスです。<br>
 * 計算中はマウス操作を遮り、終了後に表示更新メソッドを呼び出します。
 */
class PointCalculationWorker extends SwingWorker {
    /** 関連するメインGUI */
    final ScatterPlotOfRegionsWindow window;

    public PointCalculationWorker(final ScatterPlotOfRegionsWindow window) {
        // The interceptor is shown here rather than in doInBackground because Swing components
        // must be touched on the event thread, where the constructor runs.
        this.window = window;

        // 計算中はマウス操作を遮る
        FrameworkComponentUtilities.showMouseInterceptor(window);
    }

    @Override
    protected Object doInBackground() {
        // 集合のパラメータを保持しているので、モデルクラスに計算を依頼
        this.window.model.calcPoints(this.window.parameter);

        // Nothing is returned; done reads the computed points from the window's model instead.
        return null;
    }

    @Override
    protected void done() {
        // 描画範囲を反映
        this.window.graphPanel.setHorizontalRegion(this.window.parameter.getRegion1());
        // Both regions are set from the parameter object before the entries, so the graph has its
        // regions in place when the new points arrive.
        this.window.graphPanel.setVerticalRegion(this.window.parameter.getRegion2());

        // 描画エントリを反映、グラフを更新
        this.window.graphPanel.setEntries(this.window.model.getPointList());

        // マウス操作の遮断を解除
        FrameworkComponentUtilities.hideMouseInterceptor();
    }
}
