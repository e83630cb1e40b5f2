/*
 * Action behind the Save List button of the find-similar window. It turns the plugin's filtered
 * correlations into a new measurement list, names the list after the typed lower and upper bounds,
 * and opens a SaveMeasurementListWindow on the selected series. It does nothing when there are no
 * filtered correlations or no series is selected.
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.SaveMeasurementListWindow;

/**
 * SaveMeasurementListWindowを表示するAction
 */
class SaveListAction2 extends AbstractAction {

    /**
     * プラグイン
     */
    final FindSimilarPatternsPlugin plugin;

    /**
     * コンストラクタ
     * @param plugin プラグイン
     */
    public SaveListAction2(final FindSimilarPatternsPlugin plugin) {
        super("Save List");
        this.plugin = plugin;
        // Starts disabled; the null check in actionPerformed still covers a missing result.
        this.setEnabled(false);
    }

    /* (非 Javadoc)
    * @see javax.swing.Action#actionPerformed(java.awt.event.ActionEvent)
    */
    @Override
    public void actionPerformed(final ActionEvent e) {

        if (this.plugin.filteredCorrelations == null) {
            // List の作成をしていないので何もしない
            return;
        }

        // シリーズの取得
        final ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
        if (series == null) {
            // Series が取得できないので、何もしない（想定外）
            return;
        }

        // List の作成
        final DefaultMeasurementList list = new DefaultMeasurementList();
        final StringBuilder nameBuilder = new StringBuilder("Find Similar");
        final String lower = this.plugin.lowerField.getText();
        final String upper = this.plugin.upperField.getText();
        // isEmpty tests length only, so a field holding a space still adds its bound. Lower -0.8
        // with upper 0.8 gives "Find Similar (-1 to -0.8, 0.8 to 1)"; only upper 0.9 gives "Find
        // Similar (0.9 to 1)"; two empty fields leave "Find Similar".
        if (!lower.isEmpty() && !upper.isEmpty()) {
            nameBuilder.append(String.format(" (-1 to %1$s, %2$s to 1)", lower, upper));
        } else if (!lower.isEmpty()) {
            nameBuilder.append(String.format(" (-1 to %1$s)", lower));
        } else if (!upper.isEmpty()) {
            nameBuilder.append(String.format(" (%1$s to 1)", upper));
        }
        list.setName(nameBuilder.toString());

        // Each measurement holds one value, stored under the selected combo item's text, e.g.
        // "Pearson Correlation".
        final String key = this.plugin.correlationCombo.getSelectedItem().toString();
        for (final Map.Entry<String, Float> corr : this.plugin.filteredCorrelations.entrySet()) {
            // The map key becomes the measurement ID; because the keys come from a Map, no ID
            // repeats.
            final DefaultMeasurement m = new DefaultMeasurement(corr.getKey());
            m.put(key, corr.getValue());
            list.add(m);
        }

        // SaveMeasurementListWindow を生成して表示
        new SaveMeasurementListWindow(this.plugin.dialog, series, list).showWindow();

    }
}
