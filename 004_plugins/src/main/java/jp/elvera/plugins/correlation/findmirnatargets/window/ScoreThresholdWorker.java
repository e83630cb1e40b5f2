/*
 * Background worker that parses the threshold field's text and stores the result as the database's
 * score threshold, reaching the panel and window through the focus listener it receives.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

class ScoreThresholdWorker extends WindowWorker {
    final ThresholdFocusListener panel;

    ScoreThresholdWorker(ThresholdFocusListener panel) {
        super(panel.panel.window);
        this.panel = panel;
    }

    @Override
    protected Void doInBackground() {
        panel.panel.database.setScoreThreshold(panel.panel.parseThreshold(panel.panel.thresholdField.getText()));
        return null;
    }
}
