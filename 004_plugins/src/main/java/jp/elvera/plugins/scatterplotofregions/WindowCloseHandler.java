/*
 * Disposes the plot object on both windowClosing and windowClosed, so dispose() can run twice for
 * one close.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * ウィンドウが閉じられるときに{@link ScatterPlotOfRegions#dispose()
 * ScatterPlotOfRegions.dispose()}を実行させます。
 */
class WindowCloseHandler extends WindowAdapter {

  final ScatterPlotOfRegions regions;

  WindowCloseHandler(ScatterPlotOfRegions regions) {
    this.regions = regions;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    this.regions.dispose();
  }

  @Override
  public void windowClosed(WindowEvent e) {
    this.regions.dispose();
  }
}
