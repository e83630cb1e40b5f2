package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSplitPane;

/**
 * Moves the divider of the split pane of the SplitPane sample to the bottom.
 */
class DownButtonListener implements ActionListener {

    private final JSplitPane splitPane;

    DownButtonListener(final JSplitPane splitPane) {
        this.splitPane = splitPane;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.splitPane.setDividerLocation(1.0);
    }
}
