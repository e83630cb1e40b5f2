/*
 * Wraps CheckSamplesPanel as the wizard step CHECK_SAMPLES_PANEL and listens to its validation, so
 * the next and import buttons are enabled only while at least one file matched. When the panel is
 * shown it starts the check, disables both buttons, and resets the executor's cutoff flags and
 * same-ID treatment to median. When the panel is hidden it copies the matched files and the chosen
 * treatment into the executor, and always allows leaving.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import jp.elvera.ui.component.wizard.Wizard;
import jp.elvera.ui.component.wizard.WizardPanelDescriptor;

public class CheckSamplesPanelDescriptor extends WizardPanelDescriptor implements ValidationListener{

	public static final String IDENTIFIER = "CHECK_SAMPLES_PANEL";
	
	private ImportSampleExecutor executor;
	
	public CheckSamplesPanelDescriptor(ImportSampleExecutor executor){
		setPanelDescriptorIdentifier(IDENTIFIER);
		CheckSamplesPanel panel = new CheckSamplesPanel(executor);
		panel.addValidationListener(this);
		setPanelComponent(panel);
		
		this.executor = executor;
	}
	
	@Override
	public Object getNextPanelDescriptor(){
		return "IMPORT_OPTION1_PANEL";
	}
	
	public Object getImportPanelDescriptor(){
		return "IMPORT_RESULT_PANEL";
	}
	
	public void aboutToDisplayPanel(){
		getWizard().setPageTitle("Check Samples");
		getWizardModel().setNextButtonText(Wizard.IMPORT_OPTION_TEXT);
		((CheckSamplesPanel)getPanelComponent()).setFiles();
		// Disabled after setFiles so both buttons stay off while the worker runs; setCheckResults
		// turns them back on through validationChanged if any file matched.
		getWizard().setNextButtonEnabled(false);
		getWizard().setImportButtonEnabled(false);
		
		executor.setUseGreaterCutoff(false);
		executor.setUseLessCutoff(false);
		executor.setSameIDTreat(SameIDTreat.MEDIAN);
	}

	public boolean aboutToHidePanel(){
		CheckSamplesPanel panel = (CheckSamplesPanel)getPanelComponent();
		executor.setMatchedFiles(panel.getMatchedFiles());
		executor.setSameIDTreat(panel.getSameIDTreat());
		return true;
	}

	@Override
	public void validationChanged(ValidationResult result) {
		getWizard().setNextButtonEnabled(result.isValid());
		getWizard().setImportButtonEnabled(result.isValid());
	}
}
