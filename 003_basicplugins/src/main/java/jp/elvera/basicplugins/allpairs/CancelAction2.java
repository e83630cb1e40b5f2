/*
 * Swing action labelled Cancel that closes the comparison window by disposing the frame it was
 * given.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction2 extends AbstractAction {
    final CompareOneToAllFrame frame;

    CancelAction2(CompareOneToAllFrame frame) {
        super("Cancel");
        this.frame = frame;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        this.frame.dispose();
    }
}
