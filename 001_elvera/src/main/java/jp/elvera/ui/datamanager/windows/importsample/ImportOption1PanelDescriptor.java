/*
 * Wires ImportOption1Panel into the wizard under its identifier and decides which page comes next.
 * When the page is shown, it drops a loaded histogram if the executor reports the first file was
 * reset. When the page is hidden, it copies both cutoff flags and values into the shared executor.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import jp.elvera.ui.component.wizard.WizardPanelDescriptor;

public class ImportOption1PanelDescriptor extends WizardPanelDescriptor
{
    public static final String IDENTIFIER = "IMPORT_OPTION1_PANEL";
    
    private ImportSampleExecutor executor;
    
    public ImportOption1PanelDescriptor(ImportSampleExecutor executor)
    {
        super(IDENTIFIER, new ImportOption1Panel(executor));
        this.executor = executor;
    }
    
    @Override
    public Object getNextPanelDescriptor()
    {
        // When creating a platform without chromosome information, no next page is given;
        // otherwise the wizard goes on to option page 2.
        if(executor.isCreatePlatform() && !executor.hasChromosomeInformation())
        {
            return null;
        }
        else
        {
            return "IMPORT_OPTION2_PANEL";
        }
    }
    
    public Object getImportPanelDescriptor()
    {
        return "IMPORT_RESULT_PANEL";
    }
    
    public void aboutToDisplayPanel()
    {
        getWizard().setPageTitle("Import Option1:  Filtering by Signal");
        
        ImportOption1Panel panel = (ImportOption1Panel)getPanelComponent();
        // Hiding the histogram marks it as not loaded, so ticking Show Histogram again reloads
        // data from the new first file.
        if(executor.isFirstFileReset())
        {
            panel.hideHistogram();
        }
    }
    
    public boolean aboutToHidePanel()
    {
        ImportOption1Panel panel = (ImportOption1Panel)getPanelComponent();
        executor.setUseGreaterCutoff(panel.isUseGreaterCutoff());
        executor.setGreaterCutoff(panel.getGreaterCutoff());
        executor.setUseLessCutoff(panel.isUseLessCutoff());
        executor.setLessCutoff(panel.getLessCutoff());
        // The cutoffs are saved unconditionally and leaving the page is always allowed.
        return true;
    }
}
