/*
 * Ties the option-3 panel to the wizard: it creates the panel, registers it under IDENTIFIER, and
 * copies every panel setting into the shared ImportSampleExecutor when the page is left. It also
 * keeps the latest validation result and mirrors it onto the wizard's import button.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import jp.elvera.ui.component.wizard.WizardPanelDescriptor;

public class ImportOption3PanelDescriptor extends WizardPanelDescriptor implements ValidationListener {
	public static final String IDENTIFIER = "IMPORT_OPTION3_PANEL";

	private ImportSampleExecutor executor;

	/**
	 * Latest validation outcome; it starts true, so the import button is enabled before any
	 * validation event arrives.
	 */
	boolean valid;

	public ImportOption3PanelDescriptor(ImportSampleExecutor executor) {
		ImportOption3Panel panel = new ImportOption3Panel();

		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);

		this.executor = executor;
		this.valid = true;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return null;
	}

	public Object getImportPanelDescriptor() {
		return "IMPORT_RESULT_PANEL";
	}

	public void aboutToDisplayPanel() {
		getWizard().setPageTitle("Import Option3:  Merging");

		getWizard().setImportButtonEnabled(valid);
	}

	/**
	 * Copies all eight values whatever the mode, relying on the panel's getters to return false
	 * for mode-dependent flags that do not apply, and returns true so leaving the page is not
	 * blocked.
	 */
	public boolean aboutToHidePanel() {
		ImportOption3Panel panel = ((ImportOption3Panel)getPanelComponent());

		executor.setReduceWay(panel.getReduceNumberWay());
		executor.setMaxGap(panel.getMaxGap());
		executor.setMinSize(panel.getMinSize());
		executor.setConsiderStrand(panel.isConsiderStrand());
		executor.setBin(panel.getBin());
		executor.setConsiderBinStrand(panel.isConsiderBinStrand());
		executor.setWeightingSignalByLength(panel.isWeightingSignalByLength());
		executor.setConvertToAbsoluteValues(panel.isConvertToAbsoluteValuesSelected());

		return true;
	}

	@Override
	public void validationChanged(ValidationResult result) {
		valid = result.isValid();

		getWizard().setImportButtonEnabled(valid);
	}
}
