/*
 * Dispatches the PCA window's buttons by comparing the event source with the plugin's button
 * fields, and each branch returns once it has run. Run starts a PcaWorker that fills
 * plugin.profiles and the table. Save, Copy and Details read those results and are enabled only
 * while the table has rows.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import jp.elvera.framework.io.TableWriter;
import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.SaveProfilesWindow;

import org.apache.commons.math3.util.Precision;

/**
 * Buttons listener
 */
class ButtonActionListener implements ActionListener {

    final PcaPlugin plugin;

    ButtonActionListener(PcaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        if (ev.getSource() == plugin.runButton) {
            // The worker reads sample groups from the dataset and measurements from the list, so
            // with either missing the click is only logged.
            if (plugin.selectedDataset == null || plugin.selectedMeasurementList == null) {
                PcaPlugin.logger.warning("dataset or maeasurementList is null");
                return;
            }

            // The interceptor blocks mouse input until PcaWorker.done hides it in its finally
            // block, whether the run succeeds, fails or is cancelled.
            FrameworkComponentUtilities.showMouseInterceptor(plugin.frame);

            // Each click creates a new worker, since a SwingWorker runs only once; keeping it on
            // the plugin lets dispose cancel it.
            plugin.worker = new PcaWorker(plugin);

            plugin.worker.execute();

            return;
        }

        // ------- SAVE PROFILES - save profiles -------

        if (ev.getSource() == plugin.saveButton) {

            // Each profile's ID is set to null before saving. The window gets a copy of the list,
            // so a later clearResults does not empty what it holds. The title joins both names,
            // e.g. dataset "Liver" and list "Top" give "Liver - Top".
            PcaPlugin.logger.finest("saveWindow");

            // profiles ID -> null

            for (IProfile profile : plugin.profiles) {
                ((DefaultProfile) profile).setID(null);
            }

            // save window

            SaveProfilesWindow saveWindow =
                new SaveProfilesWindow(
                    plugin.frame,
                    plugin.selectedDataset.getSeries(),
                    plugin.selectedDataset.getName() + " - " + plugin.selectedMeasurementList.getName(),
                    new ArrayList<IProfile>(plugin.profiles));

            saveWindow.showWindow();

            return;
        }

        // ------- copy table button -------

        if (ev.getSource() == plugin.copyButton) {

            TableWriter tableWriter = null;

            try {

                // Writes the whole table to the system clipboard. Running out of memory is shown
                // in a dialog, while an I/O failure only goes to the log.
                tableWriter = new TableWriter(Toolkit.getDefaultToolkit().getSystemClipboard());

                tableWriter.write(plugin.table);

            } catch (OutOfMemoryError memError) {

                String message = "There is not enough memory to copy data.";

                PcaPlugin.logger.log(Level.WARNING, message, memError);

                OutOfMemoryErrorDialog.showDialog(plugin.frame, message);

            } catch (IOException eio) {

                PcaPlugin.logger.log(Level.WARNING, "Failed to copy the table to the clipboard.", eio);

            } finally {

                // The writer is closed whenever it was created, and an error on close is ignored.
                if (tableWriter != null) {
                    try {
                        tableWriter.close();
                    } catch (IOException ioEx) {
                    }
                }
            }

            return;
        }

        // ------- details button -------

        if (ev.getSource() == plugin.detailsButton) {

            // The axis maximum is maxAbsCoefficient from the last run, cast to float and rounded
            // to four decimals.
            plugin.detailsPanel.setMaxAxisValue(Precision.round((float) plugin.maxAbsCoefficient, 4, 0));

            // Table row i and profiles entry i are both built for component PC(i+1), so the
            // selected row picks that component's profile.
            plugin.detailsPanel.setProfile(plugin.profiles.get(plugin.table.getSelectedRow()));

            plugin.showDetails();

            return;
        }
    }
}
