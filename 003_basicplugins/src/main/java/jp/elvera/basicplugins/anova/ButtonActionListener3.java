/*
 * Handles clicks from the plugin's save, unit-list save and cancel buttons by comparing the event
 * source with the owner's button fields. Save works only while the first tab is active, and cancel
 * hides the frame.
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener3 implements ActionListener {

  final AnovaPlugin owner;

  ButtonActionListener3(AnovaPlugin owner) {

    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    // Index of the active tab
    final int index = owner.tabbedPane.getSelectedIndex();

    // "Save List" for ANOVA
    if (e.getSource() == owner.saveListButton) {
      AnovaPlugin.logger.fine("saveSelectedListsButton is clicked.");
      // Index 0 is the 1-way tab, the only tab the plugin adds.
      if (index == 0) {
        owner.saveMeasurementList();
      }
    } else
    // "Save A Unit List" for ANOVA
    if (e.getSource() == owner.saveUnitListButton) {
      AnovaPlugin.logger.fine("saveAUnitListButton is clicked.");
    } else

    // "Cancel" button
    if (e.getSource() == owner.cancelButton) {
      AnovaPlugin.logger.fine("cancelButton is clicked.");
      owner.frame.setVisible(false);
    }
  }
}
