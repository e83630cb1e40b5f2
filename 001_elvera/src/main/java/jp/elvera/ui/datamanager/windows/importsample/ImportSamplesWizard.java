/*
 * Opens the import samples wizard as a single modeless dialog. startWizard builds a Wizard and
 * creates one ImportSampleExecutor, then gives that same instance to every panel descriptor so all
 * pages work on one executor. It registers each page under its own identifier, preloads any given
 * files into the first page and shows the dialog. The static wizard field marks an open dialog,
 * and a cancel listener clears it so a later call can open a new one.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.awt.Frame;
import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import jp.elvera.ui.component.wizard.Wizard;
import jp.elvera.ui.component.wizard.WizardCancelListener;

public class ImportSamplesWizard {
	@SuppressWarnings("unused")
	private static final Logger LOGGER = Logger.getLogger(ImportSamplesWizard.class.getName());

    /**
     * Non-null while a dialog is open; only startWizard and the cancel listener change it.
     */
    private static Wizard wizard = null;

    public static void startWizard(Frame frame) {
        startWizard(frame, null);
    }

    /**
     * sampleFiles may be null, which is what the one-argument overload passes.
     */
    public static void startWizard(Frame frame, List<File> sampleFiles) {
	        // A second call while a dialog is open does nothing, and the files given to that call
	        // are dropped.
	        if(wizard != null) {
	            return;
	        }

	        wizard = new Wizard(frame);
	        wizard.setPageDescriptionAreaVisible(false);
	        wizard.setTitle("Import Samples Wizard");

	        // This executor is shared by every descriptor below, including the result page that
	        // runs the import.
	        ImportSampleExecutor executor = new ImportSampleExecutor();

	        SelectFileTypePanelDescriptor selectFileFormtDescriptor = new SelectFileTypePanelDescriptor(executor);
	        wizard.registerWizardPanel(selectFileFormtDescriptor.getPanelDescriptorIdentifier(), selectFileFormtDescriptor);

	        SelectImportPlatformPanelDescriptor selectImportPlatform = new SelectImportPlatformPanelDescriptor(executor);
	        wizard.registerWizardPanel(selectImportPlatform.getPanelDescriptorIdentifier(), selectImportPlatform);

	        // The first page is chosen by this identifier string, here and again after all pages
	        // are registered; it must match the identifier SelectFileTypePanelDescriptor registers
	        // under.
	        wizard.setCurrentPanel("SELECT_FILE_TYPE_PANEL");

	        SelectRnaSeqFastqIdDescriptor selectRnaSeqFastqIdDescriptor = new SelectRnaSeqFastqIdDescriptor(executor);
	        wizard.registerWizardPanel(selectRnaSeqFastqIdDescriptor.getPanelDescriptorIdentifier(), selectRnaSeqFastqIdDescriptor);

	        SelectRnaSeqFastqSignalDescriptor selectRnaSeqFastqSignalDescriptor = new SelectRnaSeqFastqSignalDescriptor(executor);
	        wizard.registerWizardPanel(selectRnaSeqFastqSignalDescriptor.getPanelDescriptorIdentifier(), selectRnaSeqFastqSignalDescriptor);

	        SelectFormatPanelDescriptor selectFormatDescriptor = new SelectFormatPanelDescriptor(executor);
	        wizard.registerWizardPanel(selectFormatDescriptor.getPanelDescriptorIdentifier(), selectFormatDescriptor);

	        SelectDataStartRowPanelDescriptor selectDataStartRowDescriptor = new SelectDataStartRowPanelDescriptor(executor);
	        wizard.registerWizardPanel(selectDataStartRowDescriptor.getPanelDescriptorIdentifier(), selectDataStartRowDescriptor);

	        CheckSamplesPanelDescriptor checkFormatDescriptor = new CheckSamplesPanelDescriptor(executor);
	        wizard.registerWizardPanel(checkFormatDescriptor.getPanelDescriptorIdentifier(), checkFormatDescriptor);

	        ImportOption1PanelDescriptor importOption1Descriptor = new ImportOption1PanelDescriptor(executor);
	        wizard.registerWizardPanel(importOption1Descriptor.getPanelDescriptorIdentifier(), importOption1Descriptor);

	        ImportOption2PanelDescriptor importOption2Descriptor = new ImportOption2PanelDescriptor(executor);
	        wizard.registerWizardPanel(importOption2Descriptor.getPanelDescriptorIdentifier(), importOption2Descriptor);

	        ImportOption3PanelDescriptor importOption3Descriptor = new ImportOption3PanelDescriptor(executor);
	        wizard.registerWizardPanel(importOption3Descriptor.getPanelDescriptorIdentifier(), importOption3Descriptor);

	        ImportResultPanelDescriptor importResultDescriptor = new ImportResultPanelDescriptor(executor);
	        wizard.registerWizardPanel(importResultDescriptor.getPanelDescriptorIdentifier(), importResultDescriptor);

	        wizard.setCurrentPanel("SELECT_FILE_TYPE_PANEL");

	        // default input files
	        selectFileFormtDescriptor.setImportFiles(sampleFiles);

	        // Reset the static wizard reference when the wizard is closed
	        wizard.addCancelListener(new WizardCancelListener() {
				@Override
				public void canceled() {
					wizard = null;
				}
	        });

	        wizard.showModalessDialog();
    }
}
