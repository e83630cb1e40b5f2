package jp.elvera.framework.ui.pathway;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A detail view follows the stage and range of its view range model.
 */
class ViewRangeChangeListener implements PropertyChangeListener {

    private final AbstractDetailView view;

    ViewRangeChangeListener(AbstractDetailView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.updateVisibility();
    }
}
