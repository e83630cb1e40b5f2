/*
 * Disposes the owning plug-in when the user closes the window, cancelling any write and releasing
 * the frame.
 */
package jp.elvera.subriumplugins;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    final SoftFilePlugin owner;
    
    WindowCloseListener(SoftFilePlugin owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.dispose();
    }

 
}
