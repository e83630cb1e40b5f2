/*
 * Runs buildResult on a background thread. reportProgress sets SwingWorker's bound "progress"
 * property, which accepts only 0 to 100.
 */
package jp.elvera.basicplugins.anova;

import javax.swing.SwingWorker;

public class ProgressWorker extends SwingWorker<Object, Void> {
    
    protected String buildResult() {
        return null;
    }

    public void reportProgress(int value) {
        this.setProgress(value);
    }

    @Override
    protected Object doInBackground() {
        return buildResult();
    }
}
