/*
 * Ties matching to panel visibility. Each show event starts a new matching run; each hide event
 * empties the table and blanks the status line.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import jp.elvera.ui.component.UnEditableTableModel;

/** Starts matching when the panel is shown and clears the result when hidden. */
final class VisibilityListener extends ComponentAdapter implements
    ComponentListener {
  final MatchingPanel panel;

  VisibilityListener(MatchingPanel matchingPanel) {
    this.panel = matchingPanel;
  }

  @Override
  public void componentShown(ComponentEvent e) {
    panel.runMatching();
  }

  @Override
  public void componentHidden(ComponentEvent e) {
    // Only the view is reset; matchedElements keeps the last run's contents.
    panel.table.setModel(new UnEditableTableModel());
    panel.statusLabel.setText(" ");
  }

}
