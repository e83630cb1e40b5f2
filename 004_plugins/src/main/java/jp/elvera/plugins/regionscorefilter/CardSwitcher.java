/*
 * Switches the parameter panel's card layout between the range card and the normal card on each
 * watched property change, choosing by the model's current sign.
 */
package jp.elvera.plugins.regionscorefilter;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class CardSwitcher implements PropertyChangeListener {

    final ParameterPanel panel;


    CardSwitcher(final ParameterPanel panel) {
        this.panel = panel;
    }


    @Override
    public void propertyChange(final PropertyChangeEvent e) {
        // Without a model or a sign there is nothing to choose by, so whichever card is showing
        // stays.
        if ((this.panel.model == null) || (this.panel.model.getSign() == null)) {
            return;
        }

        final CardLayout layout = (CardLayout)this.panel.cardPanel.getLayout();
        switch (this.panel.model.getSign()) {
        case IN_RANGE:
        case OUT_OF_RANGE:
            layout.show(this.panel.cardPanel, "Range");
            break;
        default:
            layout.show(this.panel.cardPanel, "Normal");
            break;
        }

    }

}
