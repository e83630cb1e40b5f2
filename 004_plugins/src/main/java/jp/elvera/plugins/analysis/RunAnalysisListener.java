/*
 * Starts a new correlation analysis from the owner's current UI selections. It reads the
 * measurement list, dataset, method, setup parameter and log10 flag, covers the frame with the
 * mouse interceptor, replaces the owner's correlator and worker, and executes the worker.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.framework.model.CorrelationsMethod;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISetupParameter;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

class RunAnalysisListener implements ActionListener
{
    final GenesTiedInParameter owner;

    /**
     * Ctor.
     */
    RunAnalysisListener(final GenesTiedInParameter owner)
    {

        super();
        this.owner = owner;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        IMeasurementList measurementList = this.owner.measurementListSelector.getMeasurementList();
        IDataset dataset = this.owner.datasetSelector.getDataset();
        // The combo boxes must hold a CorrelationsMethod and an ISetupParameter; a null method
        // makes the TiedGeneCorrelator constructor fail in its switch.
        CorrelationsMethod correlationsMethod =
            (CorrelationsMethod) this.owner.methodComboBox.getSelectedItem();
        ISetupParameter setupParameter = (ISetupParameter) this.owner.parameterComboBox.getSelectedItem();
        final boolean useLog10 = this.owner.log10CheckBox.isSelected();

        FrameworkComponentUtilities.showMouseInterceptor(this.owner.frame);

        // Replace last correlations.
        this.owner.correlator = new TiedGeneCorrelator(this.owner, measurementList, dataset, correlationsMethod, setupParameter, useLog10);
        // The new worker is bound to the new correlator, and both owner fields are replaced before
        // execute, so listeners reading owner.correlator see the new instance at once.
        this.owner.worker = new GenesTiedWorker(this.owner, this.owner.correlator);
        this.owner.worker.execute();
    }
}
