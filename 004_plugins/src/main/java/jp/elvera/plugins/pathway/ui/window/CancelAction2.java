/*
 * Cancels the new-pathway wizard. The action is labelled "Cancel", and it hides and disposes the
 * wizard window, then clears the wizard's result to null.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction2 extends AbstractAction {

  final NewPathwayWizard wizard;

  public CancelAction2(NewPathwayWizard wizard) {
    super("Cancel");
    this.wizard = wizard;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    wizard.setVisible(false);
    wizard.dispose();
    wizard.result = null;
  }

}
