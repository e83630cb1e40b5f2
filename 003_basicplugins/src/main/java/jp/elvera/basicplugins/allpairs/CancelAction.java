/*
 * Cancel button action that disposes the comparison window, whose closing listener then saves the
 * settings and clears the results.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction
     extends AbstractAction {

    final CompareAllPairsFrame frame;

    CancelAction(final CompareAllPairsFrame frame) {
        super("Cancel");
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        frame.dispose();
    }

}
