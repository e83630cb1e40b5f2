package jp.elvera.framework.ui.pathway;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A summary view is drawn again when the range of its view range model changes.
 */
class RangeChangeListener implements PropertyChangeListener {

    private final SummaryView view;

    RangeChangeListener(SummaryView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.repaint();
    }
}
