package jp.elvera.framework.ui.pathway;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A summary view is drawn again when the stage of its view range model changes.
 */
class StageChangeListener implements PropertyChangeListener {

    private final SummaryView view;

    StageChangeListener(SummaryView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.repaint();
    }
}
