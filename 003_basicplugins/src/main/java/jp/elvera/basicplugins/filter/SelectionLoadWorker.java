/*
 * Computes new extract and filter-out sets from the shared settings off the event thread, then on
 * completion swaps them into the plugin and updates the count labels.
 */
package jp.elvera.basicplugins.filter;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

class SelectionLoadWorker extends SwingWorker {

    final FilterPlugin plugin;

    SelectionLoadWorker(FilterPlugin plugin) {
        this.plugin = plugin;
    }

    protected SelectionSets computeSelections() {
        SelectionSets selections = new SelectionSets(plugin.settings);
        selections.compute();
        return selections;
    }

    @Override
    protected void done() {
        FilterPlugin.LOG.fine("done in");
        try {
            // The field is replaced only on success. On cancellation or interruption the previous
            // sets and counts stay, and a computation failure is rethrown unchecked.
            plugin.selections = (SelectionSets) get();
            plugin.updateCounts();
        } catch (CancellationException e) {
            FilterPlugin.LOG.log(Level.INFO, "Catch CancellationException.", e);
            return;
        } catch (InterruptedException e) {
            FilterPlugin.LOG.log(Level.INFO, "Catch InterruptedException.", e);
            return;
        } catch (ExecutionException e) {
            FilterPlugin.LOG.log(Level.WARNING, "Catch ExecutionException.", e);
            throw new RuntimeException(e);
        } finally {
            // Runs on every path, so the interceptor shown by RunAction is always removed.
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
    }

    @Override
    protected Object doInBackground() {
        return computeSelections();
    }
}
