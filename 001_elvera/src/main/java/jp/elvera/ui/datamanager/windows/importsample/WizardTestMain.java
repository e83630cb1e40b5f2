/*
 * Runs the sample import wizard on its own on the Swing event thread, with a dummy organism
 * selected. One ImportSampleExecutor is passed to every registered descriptor, so the steps share
 * the user's choices. The wizard opens as a modal dialog at the file type step.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import javax.swing.SwingUtilities;

import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.model.Organism;
import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.component.wizard.Wizard;

public class WizardTestMain {
    public static void main(String[] arg) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Look and feel is set before any component is built, so every panel picks it up.
                ComponentUtilities.initLookAndFeels();
                
                // Select a dummy organism for testing.
                OrganismSelectionModel.INSTANCE.setSelected(new Organism("OR1", "dummy"));
                
                Wizard wizard = new Wizard();
                wizard.setTitle("Import Samples");
                ImportSampleExecutor executor = new ImportSampleExecutor();
                
                SelectFileTypePanelDescriptor selectFileFormtDescriptor = new SelectFileTypePanelDescriptor(executor);
                // Each step is registered under its own identifier, the value that
                // getNextPanelDescriptor returns and setCurrentPanel takes.
                wizard.registerWizardPanel(selectFileFormtDescriptor.getPanelDescriptorIdentifier(), selectFileFormtDescriptor);
                
                // The dummy organism must be selected before this constructor runs, because the
                // panel loads active platforms by the selected organism's ID.
                SelectImportPlatformPanelDescriptor selectImportPlatform = new SelectImportPlatformPanelDescriptor(executor);
                wizard.registerWizardPanel(selectImportPlatform.getPanelDescriptorIdentifier(), selectImportPlatform);

                wizard.setCurrentPanel("SELECT_FILE_TYPE_PANEL");
                
                SelectFormatPanelDescriptor selectFormatDescriptor = new SelectFormatPanelDescriptor(executor);
                wizard.registerWizardPanel(selectFormatDescriptor.getPanelDescriptorIdentifier(), selectFormatDescriptor);
                
                ImportOption1PanelDescriptor importOption1Descriptor = new ImportOption1PanelDescriptor(executor);
                wizard.registerWizardPanel(importOption1Descriptor.getPanelDescriptorIdentifier(), importOption1Descriptor);
                ImportOption2PanelDescriptor importOption2Descriptor = new ImportOption2PanelDescriptor(executor);
                wizard.registerWizardPanel(importOption2Descriptor.getPanelDescriptorIdentifier(), importOption2Descriptor);
                ImportOption3PanelDescriptor importOption3Descriptor = new ImportOption3PanelDescriptor(executor);
                wizard.registerWizardPanel(importOption3Descriptor.getPanelDescriptorIdentifier(), importOption3Descriptor);
                ImportResultPanelDescriptor importResultDescriptor = new ImportResultPanelDescriptor(executor);
                wizard.registerWizardPanel(importResultDescriptor.getPanelDescriptorIdentifier(), importResultDescriptor);
                
                // Set again once every step is registered, so the dialog opens at the file type
                // step with all routes available.
                wizard.setCurrentPanel("SELECT_FILE_TYPE_PANEL");
                // Modal, so the call returns only after the wizard closes.
                wizard.showModalDialog();
            }
        });
    }
}
