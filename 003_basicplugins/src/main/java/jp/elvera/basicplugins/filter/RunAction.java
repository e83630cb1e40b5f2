/*
 * Starts a fresh computation on each click. It stores the worker on the plugin so dispose can
 * cancel it, and blocks mouse input on the frame until the worker's done hides the interceptor.
 */
package jp.elvera.basicplugins.filter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

class RunAction extends AbstractAction {

    final FilterPlugin plugin;

    RunAction(FilterPlugin plugin) {
        super("Run");
        this.plugin = plugin;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        plugin.worker = new SelectionLoadWorker(plugin);
        FrameworkComponentUtilities.showMouseInterceptor(plugin.frame);
        plugin.worker.execute();
    }
}
