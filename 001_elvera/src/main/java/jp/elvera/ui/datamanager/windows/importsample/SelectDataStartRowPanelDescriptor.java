/*
 * Wizard page descriptor that wraps SelectDataStartRowPanel. On display it reloads the preview and
 * turns off Import. On leaving it copies the chosen data start row into the executor's format, and
 * it always lets the wizard move on to the checking page.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import jp.elvera.ui.component.wizard.WizardPanelDescriptor;

public class SelectDataStartRowPanelDescriptor extends WizardPanelDescriptor implements ValidationListener
{
  /**
   * Identifier the wizard uses to find this page.
   */
  public static final String IDENTIFIER = "SELECT_DATA_START_ROW_PANEL";

  private ImportSampleExecutor executor;

  public SelectDataStartRowPanelDescriptor(ImportSampleExecutor executor)
  {
    setPanelDescriptorIdentifier(IDENTIFIER);
    SelectDataStartRowPanel panel = new SelectDataStartRowPanel(executor);
    setPanelComponent(panel);
    this.executor = executor;
  }

  @Override
  public Object getNextPanelDescriptor()
  {
    return "CHECK_SAMPLES_PANEL";
  }

  public Object getImportPanelDescriptor()
  {
    return "IMPORT_RESULT_PANEL";
  }

  @Override
  public void aboutToDisplayPanel()
  {
    getWizard().setPageTitle("Select Data Start Row");
    getWizard().setImportButtonEnabled(false);
    ((SelectDataStartRowPanel) getPanelComponent()).resetView();
  }

  @Override
  public boolean aboutToHidePanel()
  {
    SelectDataStartRowPanel panel = (SelectDataStartRowPanel) getPanelComponent();
    // Stores the 1-based row from the spinner in the format held by the executor.
    executor.getFormat().setDataRow(panel.getDataStartRow());
    return true;
  }

  @Override
  public void validationChanged(ValidationResult result)
  {
    getWizard().setNextButtonEnabled(result.isValid());
  }
}
