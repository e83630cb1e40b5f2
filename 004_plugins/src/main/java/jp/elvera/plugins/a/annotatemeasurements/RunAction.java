/*
 * Copies the window's form values into its shared parameter object and starts an AnnotateWorker,
 * which reads them on its background thread.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunAction extends AbstractAction {
    final AnnotateMeasurmentsWindow window;

    public RunAction(AnnotateMeasurmentsWindow window) {
        super("Run");
        this.window = window;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        window.parameter.setColumns(window.getSelectedColumns());
        window.parameter.setStarandConsidaration(window.considerRadio.isSelected());
        // Integer.valueOf throws NumberFormatException for empty or non-numeric margin text,
        // before any worker is started.
        window.parameter.setUpstreamMargin(Integer.valueOf(window.upstreamField.getText()));
        window.parameter.setDownstreamMargin(Integer.valueOf(window.downstreamField.getText()));
        window.parameter.setDelimiter(window.delimiterField.getText());
        // A new worker per click, since a SwingWorker instance runs only once.
        new AnnotateWorker(window).execute();
    }
}
