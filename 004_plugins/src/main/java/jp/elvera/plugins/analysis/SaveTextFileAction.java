/*
 * Toolbar action that asks for a destination in a save dialog, which suggests the panel's file
 * name and offers a tab-delimited .txt filter. It then exports the panel's table to the chosen
 * file with a TableTextExporter.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.TableTextExporter;

/**
 * <p>Filename: SaveTextFileAction.java</p>
 *
 */
final class SaveTextFileAction extends AbstractAction {
    final AbstractCorrelationDetailsPanel panel;

    public SaveTextFileAction(AbstractCorrelationDetailsPanel panel) {
        super("Save A Text File");
        this.panel = panel;
        putValue(SHORT_DESCRIPTION, getValue(NAME));
        putValue(SMALL_ICON, UIManager.getIcon("subio.saveIcon"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AdvancedFileChooser chooser = new AdvancedFileChooser();
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("tab delimited file(*.txt)", "txt"));
        chooser.setSelectedFile(new File(panel.getSaveFileName()));
        // Any answer other than approve, such as cancel or closing the dialog, ends the action
        // with nothing written.
        if (AdvancedFileChooser.APPROVE_OPTION != chooser.showSaveDialog(panel)) {
            return;
        }
        new TableTextExporter(chooser.getSelectedFile(), panel.table, panel).start();
        return;
    }
}
