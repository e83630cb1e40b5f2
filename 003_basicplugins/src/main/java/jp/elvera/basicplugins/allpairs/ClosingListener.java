/*
 * Window listener that, when the window is closing or closed, copies the current comparison
 * parameters and the preview pane's expanded state back into the plugin's fields. It then empties
 * every result view and calls the plugin's dispose. The next window reads those fields to seed its
 * parameters panel.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jp.elvera.framework.ui.VerticalDisclosurePane;

class ClosingListener extends WindowAdapter {

    final CompareAllPairsFrame frame;
    final ComparePairsPlugin owner;
    final VerticalDisclosurePane previewPane;

    ClosingListener(final CompareAllPairsFrame frame,
                            final ComparePairsPlugin owner,
                            final VerticalDisclosurePane previewPane) {
        super();
        this.frame = frame;
        this.owner = owner;
        this.previewPane = previewPane;
    }

    @Override
    public void windowClosed(final WindowEvent event) {
        saveSettingsAndDispose();
    }

    @Override
    public void windowClosing(final WindowEvent event) {
        saveSettingsAndDispose();
    }

    /**
     * Both windowClosing and windowClosed call this method. The settings are read before the
     * panels are cleared, and CompareAllPairsFrame's constructor reads these same plugin fields to
     * fill the next parameters panel.
     */
    private void saveSettingsAndDispose() {
        final ComparisonParameters parameters =
            this.frame.parametersPanel.getModel();
        this.frame.plugin.outlierHandling = parameters.getOutlierHandling();
        this.frame.plugin.paired = parameters.isPaired();
        this.frame.plugin.foldThreshold = parameters.getThreshold();
        this.frame.plugin.direction = parameters.getDirection();
        this.frame.plugin.degMode = parameters.isDegMode();
        this.frame.plugin.testType = parameters.getTestType();
        this.frame.plugin.metric = parameters.getMetric();
        this.frame.plugin.alpha = parameters.getAlpha();
        // previewOnly records whether the Combine DEGs pane is expanded, and OpenedListener reads
        // it the next time a window opens.
        this.frame.plugin.previewOnly = previewPane.isExpanded();
        this.frame.resultTablePanel.clear();
        this.frame.degChartPanel.clear();
        this.frame.correlationChartPanel.clear();
        this.frame.overlapsPanel.setEnabled(false);
        this.frame.overlapsPanel.getModel().clear();
        this.frame.plugin.dispose();
    }

}
