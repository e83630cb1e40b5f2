/*
 * Keeps Copy, Save and Details enabled only while the result table has at least one row, and
 * checks again on every change of the model it listens to. Clearing the rows disables them, and
 * PcaWorker.done's refill enables them.
 */
package jp.elvera.basicplugins.anova;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class ButtonStateListener implements TableModelListener {
    final PcaPlugin plugin;

    ButtonStateListener(PcaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        if (((TableModel) e.getSource()).getRowCount() > 0) {
            plugin.copyButton.setEnabled(true);
            plugin.saveButton.setEnabled(true);
            plugin.detailsButton.setEnabled(true);
        } else {
            plugin.copyButton.setEnabled(false);
            plugin.saveButton.setEnabled(false);
            plugin.detailsButton.setEnabled(false);
        }
    }
}
