/*
 * On both the window-closing and the window-closed events, copies the parameter model values and
 * the overlap pane's expanded state into the plugin fields that seed the next window. It then
 * clears the result table and the overlap model and calls plugin.dispose. Because both events call
 * it, one close can run it twice; in that case the second pass copies the values again and deletes
 * the temporary folder again.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jp.elvera.framework.ui.VerticalDisclosurePane;

class SettingsSaveListener extends WindowAdapter {
    final CompareOneToAllPlugin plugin;
    final VerticalDisclosurePane overlapsPane;
    final CompareOneToAllFrame frame;

    SettingsSaveListener(CompareOneToAllFrame frame, CompareOneToAllPlugin plugin,
            VerticalDisclosurePane overlapsPane) {
        super();
        this.frame = frame;
        this.plugin = plugin;
        this.overlapsPane = overlapsPane;
    }

    @Override
    public void windowClosed(final WindowEvent e) {
        this.saveSettings();
    }


    @Override
    public void windowClosing(final WindowEvent e) {
        this.saveSettings();
    }


    /**
     * The assignments follow the plugin fields in the same order the frame passes them to
     * ComparisonPanel, so each getter must stay paired with the constructor position it restores.
     */
    private void saveSettings() {
        ComparisonParameters model = frame.parametersPanel.getModel();
        plugin.removeMode = model.getOutlierHandling();
        plugin.useFilter = model.isPaired();
        plugin.threshold = model.getThreshold();
        plugin.correctionMode = model.getDirection();
        plugin.unpairedOnly = model.isDegMode();
        plugin.testType = model.getTestType();
        plugin.pValueType = model.getMetric();
        plugin.pValueCutoff = model.getAlpha();
        plugin.panelExpanded = overlapsPane.isExpanded();

        frame.resultTablePanel.clear();
        frame.overlapsPanel.getModel().clear();

        // This also deletes the temporary folder, so files written by the last run do not survive
        // the window.
        plugin.dispose();
    }
}
