package jp.elvera.ui.datamanager.windows.importsample;

import jp.elvera.ui.component.wizard.WizardPanelDescriptor;

/**
 * SelectFormatPanelのディスクリプター
 */
public class SelectFormatPanelDescriptor extends WizardPanelDescriptor implements ValidationListener {

  public static final String IDENTIFIER = "SELECT_FORMAT_PANEL";

  private ImportSampleExecutor executor;

  /**
   * コンストラクタ.
   */
  public SelectFormatPanelDescriptor(ImportSampleExecutor executor) {
    super();

    setPanelDescriptorIdentifier(IDENTIFIER);
    SelectFormatPanel panel = new SelectFormatPanel(executor);
    panel.addValidationListener(this);
    setPanelComponent(panel);
    this.executor = executor;
  }

  @Override
  public Object getNextPanelDescriptor() {
    // This page skips the data-start-row page and goes straight to the sample check.
    return "CHECK_SAMPLES_PANEL";
  }

  public Object getImportPanelDescriptor() {
    return "IMPORT_RESULT_PANEL";
  }

  @Override
  public void aboutToDisplayPanel() {
    getWizard().setPageTitle("Select Format");
    // Next stays disabled until the panel reports a valid selection through validationChanged.
    getWizard().setNextButtonEnabled(false);
    getWizard().setImportButtonEnabled(false);
    ((SelectFormatPanel) getPanelComponent()).resetView();
  }

  @Override
  public boolean aboutToHidePanel() {
    SelectFormatPanel panel = (SelectFormatPanel) getPanelComponent();
    // Stores the chosen format on the executor. It already holds the header and data rows set on
    // this page; the data-start-row page is only on the BED and GFF route.
    executor.setFormat(panel.getSelectedFormat());
    return true;
  }

  @Override
  public void validationChanged(ValidationResult result) {
    getWizard().setNextButtonEnabled(result.isValid());
  }
}
