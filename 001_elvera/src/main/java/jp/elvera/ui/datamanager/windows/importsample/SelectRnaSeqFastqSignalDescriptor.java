/*
 * Wizard step for RNA-seq FASTQ imports that turns the user's choice between count and TPM as the
 * prior signal into settings on the shared ImportSampleExecutor. The constructor registers a
 * SelectRnaSeqFastqSignalPanel under IDENTIFIER. When the panel hides, the choice is copied into
 * each pipeline result and into a new FormatModel stored on the executor. Moving forward then
 * leads to "CHECK_SAMPLES_PANEL". Any format other than RNA_SEQ_FASTQ makes both the next-panel
 * lookup and the hide step throw IllegalStateException.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import jp.elvera.model.FormatModel;
import jp.elvera.model.FormatModelFactory;
import jp.elvera.ui.component.wizard.Wizard;
import jp.elvera.ui.component.wizard.WizardPanelDescriptor;

public class SelectRnaSeqFastqSignalDescriptor extends WizardPanelDescriptor {

	/**************************************************************************
	 * 
	 * Variables - Static
	 * 
	 **************************************************************************/
	public static final String IDENTIFIER = "SELECT_RNA_SEQ_FASTQ_FORMAT_PANEL";

	/**************************************************************************
	 * 
	 * Variables
	 * 
	 **************************************************************************/
	private final ImportSampleExecutor executor;

	/**************************************************************************
	 * 
	 * Constructor
	 * 
	 **************************************************************************/
	public SelectRnaSeqFastqSignalDescriptor(final ImportSampleExecutor executor) {
		final SelectRnaSeqFastqSignalPanel panel = new SelectRnaSeqFastqSignalPanel();

		this.setPanelDescriptorIdentifier(IDENTIFIER);
		this.setPanelComponent(panel);

		this.executor = executor;
	}

	/**************************************************************************
	 * 
	 * Methods - WizardPanelDescriptor
	 * 
	 **************************************************************************/
	@Override
	public Object getNextPanelDescriptor() {
		// The format is read from the executor on each call, so a change made by an earlier step
		// is seen here.
		final SampleFileFormatType sampleFileFormat = executor.getSampleFileFormat();

		// Only RNA_SEQ_FASTQ has a next step; any other value, null included, throws instead of
		// returning a panel id.
		if (sampleFileFormat == SampleFileFormatType.RNA_SEQ_FASTQ) {
			return "CHECK_SAMPLES_PANEL";
		} else {
			throw new IllegalStateException(String.format("Unsupported format: %s", sampleFileFormat));
		}
	}

	@Override
	public void aboutToDisplayPanel() {
		final Wizard wizard = getWizard();

		wizard.setPageTitle("Select the Prior Signal for Subsequent Data Analysis");
		wizard.setNextButtonEnabled(true);
	}

	@Override
	public boolean aboutToHidePanel() {
		final SampleFileFormatType sampleFileFormat = executor.getSampleFileFormat();

		if (sampleFileFormat != SampleFileFormatType.RNA_SEQ_FASTQ) {
			throw new IllegalStateException(String.format("Unsupported format: %s", sampleFileFormat));
		} else {
			// The cast holds because the constructor installed a SelectRnaSeqFastqSignalPanel as
			// this descriptor's component.
			final boolean useTpm = ((SelectRnaSeqFastqSignalPanel) getPanelComponent()).isTpmSelected();

			// Every pipeline result gets the same flag; an empty result list leaves nothing to
			// update.
			executor.getRnaSeqPipelineResults().forEach(r -> r.setUseTpmAsPriorSignal(useTpm));

			final FormatModel format = FormatModelFactory.getPreprocessedRnaSeqModel(executor.getPlatformID(),
					executor.getPlatformName(), executor.getRnaSeqMeasurementIdColumn());
			// Choosing TPM puts "tpm" in Ch1 Raw Signal and "count" in Ch1 Reserved; with Count
			// chosen, the factory's settings are kept unchanged.
			if (useTpm) {
				format.setCh1RawSignal("tpm");
				format.setCh1Reserved("count");
			}
			// The format is stored before returning true, so later steps read the model built
			// here.
			executor.setFormat(format);

			return true;
		}
	}
}
