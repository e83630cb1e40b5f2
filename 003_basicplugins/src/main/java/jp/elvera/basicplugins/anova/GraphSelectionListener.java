/*
 * Switches the plugin's shown graph whenever either radio button changes, choosing the volcano
 * card if its button is selected, else the histogram.
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class GraphSelectionListener implements ItemListener {

  final ParameterPanel parentPanel;

  GraphSelectionListener(ParameterPanel parentPanel) {
    super();
    this.parentPanel = parentPanel;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    if (parentPanel.observer == null) {
      return;
    }

    parentPanel.observer.setGraphType(parentPanel.volcanoButton.isSelected() ?
            GraphType.VOLCANO_PLOT : GraphType.HISTOGRAM);
  }

}
