/*
 * Sets the JToggleButton that fired the event back to selected, so a click can never deselect it.
 */
package jp.elvera.plugins.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

final class SelectOnClickListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        JToggleButton button = ((JToggleButton) e.getSource());
        button.setSelected(true);
    }
}
