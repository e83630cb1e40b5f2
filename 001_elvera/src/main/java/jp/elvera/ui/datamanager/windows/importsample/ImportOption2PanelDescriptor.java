/*
 * Wraps ImportOption2Panel as a wizard page and follows its validity as a ValidationListener,
 * enabling or disabling the wizard buttons to match. When the page is left, it copies the panel's
 * settings into the shared ImportSampleExecutor.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import jp.elvera.ui.component.wizard.WizardPanelDescriptor;

public class ImportOption2PanelDescriptor extends WizardPanelDescriptor
        implements ValidationListener {

    public static final String IDENTIFIER = "IMPORT_OPTION2_PANEL";

    private ImportSampleExecutor executor;
    /**
     * Mirrors the panel's validity and starts true, like the panel's own flag.
     */
    boolean valid;

    public ImportOption2PanelDescriptor(ImportSampleExecutor executor) {
        ImportOption2Panel panel = new ImportOption2Panel();
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
        this.executor = executor;
        valid = true;
        panel.addValidationListener(this);
    }

    @Override
    public Object getNextPanelDescriptor() {
        // The third option page follows only when a platform is to be created; otherwise this page
        // has no next page.
        if (executor.isCreatePlatform()) {
            return "IMPORT_OPTION3_PANEL";
        } else {
            return null;
        }
    }

    public Object getImportPanelDescriptor() {
        return "IMPORT_RESULT_PANEL";
    }

    public void aboutToDisplayPanel() {
        getWizard().setPageTitle("Import Option2:  Filtering by Locatioin");
    }

    public boolean aboutToHidePanel() {
        // An invalid page cannot be left, and the executor is then left unchanged.
        if (!valid) {
            return false;
        }
        ImportOption2Panel panel =
                (ImportOption2Panel) getPanelComponent();
        executor.setUseReferenceTrack(panel.isUseReferenceTrack());
        executor.setReferenceTrack(panel.getReferenceTrack());
        executor.setSearchModeKind(panel.getSearchModeKind());
        executor.setDistance(panel.getDistance());
        executor.setFringe(panel.getFringe());
        executor.setFilterKind(panel.getFilterKind());
        return true;
    }

    @Override
    public void validationChanged(ValidationResult result) {
        valid = result.isValid();
        // The Next button matters only when a next page exists, while Import is toggled in either
        // case.
        if (executor.isCreatePlatform()) {
            getWizard().setNextButtonEnabled(valid);
        }
        getWizard().setImportButtonEnabled(valid);
    }
}
