/*
 * Runs the sample import as the wizard's last page. When the page is shown, aboutToDisplayPanel
 * disables navigation and starts an ImportWorker. The worker calls the shared ImportSampleExecutor
 * off the event thread, and the executor's "progress" events drive the panel's progress bar.
 * Cancelling the wizard cancels the worker. When the worker finishes, done() runs on the event
 * thread. On cancellation or failure it removes the imported data. Otherwise it shows the
 * per-sample results, and if at least one sample succeeded it points the main window's sample
 * views and selected platform at the new data.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.model.PlatformSelectionModel;
import jp.elvera.ui.component.wizard.Wizard;
import jp.elvera.ui.component.wizard.WizardCancelListener;
import jp.elvera.ui.component.wizard.WizardPanelDescriptor;
import jp.elvera.ui.datamanager.SamplePanel;

import org.jdesktop.beansbinding.PropertyResolutionException;

public class ImportResultPanelDescriptor extends WizardPanelDescriptor {
	private static final Logger LOGGER = Logger.getLogger(ImportResultPanelDescriptor.class.getName());

    public static final String IDENTIFIER = "IMPORT_RESULT_PANEL";

    private ImportSampleExecutor executor;

    public ImportResultPanelDescriptor(ImportSampleExecutor executor) {
        super(IDENTIFIER, new ImportResultPanel());

        this.executor = executor;
    }

    /**
     * Back is refused on this page, so once the import starts the user can only wait, cancel or
     * finish.
     */
    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    public void aboutToDisplayPanel() {
        getWizard().setPageTitle("Importing Samples");

        // Back, next and import are disabled so no other step can start while the worker runs; the
        // cancel button is not touched here.
        getWizard().setBackButtonEnabled(false);
        getWizard().setNextButtonEnabled(false);
        getWizard().setImportButtonEnabled(false);

        LOGGER.finest("currentThread=" + Thread.currentThread());

        ImportWorker worker = new ImportWorker();
        // Cancelling the wizard calls cancel(true), which interrupts the worker thread; done()
        // then sees the cancellation and removes the data already imported.
        getWizard().addCancelListener(new WizardCancelListener() {
			@Override
			public void canceled() {
				worker.cancel(true);
			}
        });
        // execute returns at once and runs doInBackground on a worker thread; done() is called
        // later on the event dispatch thread.
        worker.execute();
    }

    private class ImportWorker extends SwingWorker<List<ImportSampleResult>, String> {
        private JProgressBar progressBar;

        ImportWorker() {
            ImportResultPanel panel = (ImportResultPanel) getPanelComponent();
            progressBar = panel.getProgressBar();

            // Only the "progress" property moves the bar, and its new value must be an Integer or
            // the cast fails.
            executor.addPropertyChangeListener(new PropertyChangeListener() {
            	@Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("progress".equals(evt.getPropertyName())) {
                        progressBar.setValue((Integer) evt.getNewValue());
                    }
                }
            });
        }

        @Override
        protected List<ImportSampleResult> doInBackground() throws Exception {
            // The worker itself is passed to the executor; any exception thrown here reaches
            // done() wrapped in an ExecutionException.
            return executor.execute(this);
        }

        @Override
        protected void done() {
            LOGGER.finest("done in");
            LOGGER.finest("currentThread=" + Thread.currentThread());

            List<ImportSampleResult> resultList = null;
            boolean outOfMemory = false;

            try {
                // get() does not wait here because done() runs only after the background work has
                // ended; it rethrows the outcome as one of the exceptions below.
                resultList = get();
            } catch(CancellationException e) {
        		LOGGER.log(Level.INFO, "Catch InterruptedException.", e);
        		executor.removeImportedData();
        		return;
            } catch (InterruptedException e) {
                LOGGER.log(Level.WARNING, "A fatal error occurred during execution." , e);
                LOGGER.log(Level.WARNING, "A fatal error occurred during execution." , e.getCause());
                executor.removeImportedData();
            } catch (ExecutionException e) {
                Throwable t = e.getCause();

                // Strips reflection and bean-binding wrappers so the real cause is tested and
                // logged: a chain of InvocationTargetException, then OutOfMemoryError, sets
                // outOfMemory.
                while(t instanceof PropertyResolutionException || t instanceof InvocationTargetException) {
                    t = t.getCause();
                }

                // resultList stays null in this branch, so the panel later receives null together
                // with this flag.
                if(t instanceof OutOfMemoryError) {
                    outOfMemory = true;
                }

                executor.removeImportedData();
                LOGGER.log(Level.WARNING, "A fatal error occurred during execution." , t);
            }

            if(isCancelled()) {
        		executor.removeImportedData();
        		LOGGER.warning("ImportWorker was canceld.");
        		return;
            }

            ImportResultPanel panel = (ImportResultPanel) getPanelComponent();
            // resultList is null after a failure; outOfMemory is true only when the unwrapped
            // cause was an OutOfMemoryError.
            panel.setResult(resultList, outOfMemory);

            panel.showResultPanel();

        	getWizard().setPageTitle("Summary of Import Samples");
        	// The cancel button is relabelled with Wizard.FINISH_TEXT, so the user closes the
        	// finished wizard through it.
        	getWizardModel().setCancelButtonText(Wizard.FINISH_TEXT);

        	// Change tree and sample view
            if(resultList != null && resultList.size() > 0) {
            	boolean success = false;

            	// success turns true at the first result whose status is true; a list of only
            	// failures leaves the main views unchanged.
            	for(ImportSampleResult result : resultList) {
            		if(result.isStatus()) {
            			success = true;
            			break;
            		}
            	}

            	if(success) {
                    SubioPlatform platform = SubioPlatform.getInstance();
                    ComponentMap map = platform.getComponentMap();

                    // Both components are fetched by their registered keys; the casts and
                    // setSelectedIndex(0) require both keys to be present in the map.
                    JTabbedPane lowerTabbedPane = (JTabbedPane) map.get("DMlowerTabbedPane");
                    lowerTabbedPane.setSelectedIndex(0);
                    
                    SamplePanel samplePanel = (SamplePanel) map.get("DMsamplePanel");

                    List<String> importedFileList = new ArrayList<String>();
                    // Only the IDs of successful results are passed on: results A ok, B failed, C
                    // ok give [A, C].
                    for(ImportSampleResult result : resultList) {
                        if(! result.isStatus()) {
                            continue;
                        }

                    	importedFileList.add(result.getSampleID());
                    }

                    // The platform is selected before the sample panel gets the IDs, and update()
                    // comes last, after both have changed.
                    PlatformSelectionModel.INSTANCE.setSelectedPlatform(executor.getPlatformID(), executor.getPlatformName());
                    samplePanel.setImportedSample(importedFileList);
                    PlatformSelectionModel.INSTANCE.update();
            	}

            	return;
            }
        }
    }
}
