package jp.elvera.basicplugins.anova;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JProgressBar;

/**
 * Copies a SwingWorker's bound "progress" property onto a bar; other properties, such as "state",
 * are ignored.
 */
class ProgressBarListener implements PropertyChangeListener {
    
    private final JProgressBar progressBar;
    
    ProgressBarListener(JProgressBar progressBar) {
        this.progressBar = progressBar;
        this.progressBar.setValue(0);
    }
    
    /**
     * This method gets called when a bound property is changed.
     * @param evt A PropertyChangeEvent object describing the event source
     *          and the property that has changed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("progress".equals(evt.getPropertyName())) {
            // SwingWorker reports progress as an Integer from 0 to 100 and notifies listeners on
            // the event dispatch thread, so the bar is set directly.
            int progress = (Integer) evt.getNewValue();
            progressBar.setValue(progress);
        }
    }
    
}
