/*
 * Opens the save dialog when Create is pressed; passing null means no starting directory is set on
 * the chooser.
 */
package jp.elvera.subriumplugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateButtonListener implements ActionListener {
    final SoftFilePlugin owner;
    
    CreateButtonListener(SoftFilePlugin owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.chooseFile(null);
    }

}
