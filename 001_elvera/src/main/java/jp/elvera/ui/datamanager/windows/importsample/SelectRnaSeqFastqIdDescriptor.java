/*
 * Wizard step that lets the user choose gene_id or gene_name as the RNA-seq measurement
 * identifier, then moves on to platform selection. Before display it loads the executor's current
 * column into the panel. On leaving it writes the panel's choice back to the executor and always
 * allows the move.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import jp.elvera.ui.component.wizard.WizardPanelDescriptor;

public final class SelectRnaSeqFastqIdDescriptor extends WizardPanelDescriptor {
	public static final String IDENTIFIER = "SELECT_RNA_SEQ_FASTQ_ID_PANEL";
	private final ImportSampleExecutor executor;

	public SelectRnaSeqFastqIdDescriptor(ImportSampleExecutor executor) {
		this.executor = executor;
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(new SelectRnaSeqFastqIdPanel());
	}

	@Override
	public Object getNextPanelDescriptor() {
		// This must equal the identifier registered by the platform-selection step.
		return "SELECT_IMPORT_PLATFORM_PANEL";
	}

	@Override
	public void aboutToDisplayPanel() {
		((SelectRnaSeqFastqIdPanel) getPanelComponent()).setIdColumn(executor.getRnaSeqMeasurementIdColumn());
		getWizard().setPageTitle("Select the Gene Identifier");
		getWizard().setNextButtonEnabled(true);
	}

	@Override
	public boolean aboutToHidePanel() {
		executor.setRnaSeqMeasurementIdColumn(((SelectRnaSeqFastqIdPanel) getPanelComponent()).getIdColumn());
		return true;
	}
}
