/*
 * Disposes the owning plug-in when Close is pressed, which cancels any running write and closes
 * the frame.
 */
package jp.elvera.subriumplugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener {
    final SoftFilePlugin owner;
    
    CloseButtonListener(SoftFilePlugin owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.dispose();
    }
    
}
