/*
 * First wizard page for importing samples: it reads the files and format chosen on
 * SelectFileTypePanel and copies them into the shared ImportSampleExecutor when the user leaves.
 * aboutToHidePanel picks one of three routes by format. RNA-seq FASTQ goes through a pipeline
 * dialog. The three GDC formats need a confirmed background download, which advances the wizard by
 * itself once it finishes. Every other format is read straight from the panel. The
 * successfullyDownloaded flag, which is cleared each time the page is shown, lets a later hide
 * pass once a download has finished.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import io.reactivex.schedulers.Schedulers;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OpenBrowserHyperlinkListener;
import jp.elvera.ui.component.wizard.Wizard;
import jp.elvera.ui.component.wizard.WizardModel;
import jp.elvera.ui.component.wizard.WizardPanelDescriptor;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.RnaSeqPipelineDialog;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.RnaSeqPipelinePreference;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.RnaSeqPipelineResult;

public class SelectFileTypePanelDescriptor extends WizardPanelDescriptor implements ValidationListener
{
  public static final String IDENTIFIER = "SELECT_FILE_TYPE_PANEL";

  private static final Logger LOGGER = Logger.getLogger(SelectFileTypePanelDescriptor.class.getName());

  private ImportSampleExecutor executor;
  /**
   * Set to true only in the download's success callback. It is cleared on every failure and each
   * time the page is displayed.
   */
  private boolean successfullyDownloaded = false;

  public SelectFileTypePanelDescriptor(ImportSampleExecutor executor)
  {
    setPanelDescriptorIdentifier(IDENTIFIER);
    SelectFileTypePanel panel = new SelectFileTypePanel();
    setPanelComponent(panel);
    panel.addValidationListener(this);
    this.executor = executor;
  }

  @Override
  public Object getNextPanelDescriptor()
  {
    // RNA-seq FASTQ files first choose their gene identifier.
    if (((SelectFileTypePanel) getPanelComponent()).getSelectedFormat() == SampleFileFormatType.RNA_SEQ_FASTQ) {
      return "SELECT_RNA_SEQ_FASTQ_ID_PANEL";
    }
    return "SELECT_IMPORT_PLATFORM_PANEL";
  }

  @Override
  public boolean canBack()
  {
    // The wizard never offers Back from this page.
    return false;
  }
  
  private boolean aboutToHidePanelAsync() {
    
    // Once a download has finished, the user is not asked again and nothing is downloaded a second
    // time.
    if (successfullyDownloaded) return true;
    
    SelectFileTypePanel panel = (SelectFileTypePanel) getPanelComponent();
    
    // The panel's font is put into the HTML style, so the dialog text matches the rest of the UI.
    Font f = panel.getFont();
    String message =
        "<html><head><style>" +
        "  body {" +
        "    font-family: " + f.getFamily() + ";" +
        "    font-size: " + f.getSize() + ";" +
        "    width: 500px;" +
        "  }" +
        "  blockquote {" +
        "    font-style: italic;" +
        "    color: #666666;" +
        "    border-left: 5px solid #999999;" +
        "    margin: 10px 0 0;" +
        "    padding-left: 10px;" +
        "  }" +
        "  ul {" +
        "    margin-left: 10px;" +
        "  }" +
        "</style></head>" +
        "<body><div>" +
        "<p>" +
        "  You are accessing to GDC and required to adhere to &quot;GDC Data Access Policies&quot; below." +
        "</p>" +
        "<blockquote cite=\"https://gdc.cancer.gov/access-data/data-access-policies\">" +
        "  Any user accessing GDC open data must adhere to the NIH Genomic Data Sharing (GDS) Policy which indicates that investigators who download unrestricted-access data from NIH-designated data repositories should:" +
        "  <ul>" +
        "    <li>Not attempt to identify individual human research participants from whom the data were obtained.</li>" +
        "    <li>Acknowledge in all oral or written presentations, disclosures, or publications the specific dataset(s) or applicable accession number(s) and the NIH-designated data repositories through which the investigator accessed any data.</li>" +
        "  </ul>" +
        "</blockquote>" +
        "<p>" +
        "  <a href=\"https://gdc.cancer.gov/access-data/data-access-policies\"><cite>https://gdc.cancer.gov/access-data/data-access-policies</cite></a>" +
        "</p>" +
        "<p>" +
        "  It will take a couple of hours to download the files, and consume a lot of disk space." +
        "</p>" +
        "<p>" +
        "  Are you sure to proceed?" +
        "</p>" +
        "</div></body></html>";
    JEditorPane messagePane = new JEditorPane();
    messagePane.setContentType("text/html");
    // With honorDisplayProperties the pane uses the component font, and w3cLengthUnits makes CSS
    // lengths such as 500px follow W3C sizes.
    messagePane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
    messagePane.putClientProperty("JEditorPane.w3cLengthUnits", Boolean.TRUE);
    messagePane.addHyperlinkListener(new OpenBrowserHyperlinkListener());
    messagePane.setText(message);
    // A JEditorPane fires hyperlink events only when it is not editable, so this is what lets the
    // policy link open.
    messagePane.setEditable(false);
    messagePane.setOpaque(false);
    // Returns 0 (OK_OPTION) only for OK; Cancel or closing the dialog keeps the wizard on this
    // page.
    if (0 != JOptionPane.showConfirmDialog(panel, messagePane, "Are You Sure to Proceed?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
      return false;
    }
    
    // Next is disabled and mouse input is blocked until one of the callbacks or catch blocks below
    // restores them.
    getWizard().setNextButtonEnabled(false);
    FrameworkComponentUtilities.showMouseInterceptor(panel);
    panel.showDownloadProgress();
    
    // The catch blocks handle exceptions thrown when the download is set up. Failures during the
    // download itself reach the error callback instead.
    try {
      // The download runs on the I/O scheduler. Its result is handled on the Swing event
      // thread.
      panel.getSelectedFilesAsync().subscribeOn(Schedulers.io()).observeOn(Schedulers.from(SwingUtilities::invokeLater))
      .subscribe(
          files -> {
            // This runs on the event thread, so the panel getters and wizard calls are made there.
            executor.setSelectedFiles(files);
            executor.setSampleFileFormat(panel.getSelectedFormat());
            executor.setUseMultiSampleInOneFile(panel.isUseMultiSampleInOneFile());
            executor.setHits(panel.getHits());
            executor.setDataTypeColumnPair(panel.getDataTypeColumnPair());
            // Set before advancing, so a later call to aboutToHidePanel returns true at once.
            successfullyDownloaded = true;
            FrameworkComponentUtilities.hideMouseInterceptor();
            panel.hideDownloadProgress();
            Wizard wizard = getWizard();
            wizard.setNextButtonEnabled(true);
            WizardModel model = wizard.getModel();
            WizardPanelDescriptor descriptor = model.getCurrentPanelDescriptor();
            // The wizard is moved forward by hand because aboutToHidePanel has already returned
            // false. The next page comes from the same getNextPanelDescriptor used for a normal
            // Next.
            Object nextPanelDescriptor = descriptor.getNextPanelDescriptor();
            wizard.setCurrentPanel(nextPanelDescriptor);
            // Points the new page's Back at this page's identifier, so Back from there returns
            // here.
            wizard.getModel().getCurrentPanelDescriptor().setBackPanelDescriptor(descriptor.getPanelDescriptorIdentifier());
          },
          throwable -> {
            // Every failure clears the flag and gives back the controls before the error is
            // reported.
            successfullyDownloaded = false;
            panel.hideDownloadProgress();
            FrameworkComponentUtilities.hideMouseInterceptor();
            getWizard().setNextButtonEnabled(true);

            // The error type picks the message: extraction failures, network failures, GDC service
            // errors, and any other error each get their own dialog.
            if (throwable instanceof IOException) {
              LOGGER.log(Level.SEVERE, "Failed to process file.", throwable);
              JOptionPane.showMessageDialog(
                  panel,
                  "Failed to extract data file.",
                  "Failed to Extract Files",
                  JOptionPane.ERROR_MESSAGE);
            } else if (throwable instanceof SelectFileTypePanel.NetworkException) {
              
              LOGGER.log(Level.SEVERE, "Failed to download data.", throwable);
              JOptionPane.showMessageDialog(
                  panel,
                  "We tried 5 times, and all failed to connect to GDC.\n" +
                  "Please try later, or try from another network.",
                  "Failed to Download",
                  JOptionPane.ERROR_MESSAGE);
            } else if (throwable instanceof SelectFileTypePanel.GdcServiceException) {
              LOGGER.log(Level.WARNING, "Failed to download data.", throwable);
              JOptionPane.showMessageDialog(
                  panel,
                  "We tried 5 times, and all failed to download data because GDC service returned errors.\n" +
                  "Please try later, or try from another network.",
                  "Failed to Download",
                  JOptionPane.ERROR_MESSAGE);
            } else {
              LOGGER.log(Level.SEVERE, "Failed to download data.", throwable);
              JOptionPane.showMessageDialog(
                  panel,
                  "Failed to download data.",
                  "Failed to Download",
                  JOptionPane.ERROR_MESSAGE);
            }
          });
    } catch (SelectFileTypePanel.DiskSpaceException e) {
      // Running out of disk space is logged as a warning, not a severe error, and the message
      // gives the space still needed.
      LOGGER.log(Level.WARNING, "Not enough disk space.", e);

      JOptionPane.showMessageDialog(
          panel,
          MessageFormat.format(
              "You don''t have enough disk space to download and import these data.\n" +
              "You need at least {0} free space.",
              e.getNeededSpace()),
          "Not Enough Disk Space",
          JOptionPane.WARNING_MESSAGE);
      // Same cleanup as the error callback, since no download was started.
      successfullyDownloaded = false;
      panel.hideDownloadProgress();
      FrameworkComponentUtilities.hideMouseInterceptor();
      getWizard().setNextButtonEnabled(true);
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, "Failed to process file.", e);
      JOptionPane.showMessageDialog(
          panel,
          "Failed to extract data file.",
          "Failed to Extract Files",
          JOptionPane.ERROR_MESSAGE);
      successfullyDownloaded = false;
      panel.hideDownloadProgress();
      FrameworkComponentUtilities.hideMouseInterceptor();
      getWizard().setNextButtonEnabled(true);
    }
    
    // Always false: either the user cancelled, setup failed, or the download is running and its
    // success callback will advance the wizard.
    return false;
  }
  
  /**
   * Local files are read at once from the panel, and leaving is always allowed.
   */
  private boolean aboutToHidePanelSync() {
    SelectFileTypePanel panel = (SelectFileTypePanel) getPanelComponent();
    File[] selectedFiles = panel.getSelectedFilesSync();
    executor.setSelectedFiles(selectedFiles);
    executor.setSampleFileFormat(panel.getSelectedFormat());
    executor.setUseMultiSampleInOneFile(panel.isUseMultiSampleInOneFile());
    executor.setHits(panel.getHits());
    executor.setDataTypeColumnPair(panel.getDataTypeColumnPair());
    return true;
  }
  
  /**
   * RNA-seq FASTQ path: the pipeline dialog chooses and processes the FASTQ files, and its result
   * tables are imported. The wizard stays on this page when the dialog gives no results.
   */
  private boolean aboutToHidePanelRnaSeq() {
    // The pipeline results are read as soon as setVisible returns.
    RnaSeqPipelineDialog dialog = new RnaSeqPipelineDialog(SubioPlatform.getInstance().getMainFrame(), new RnaSeqPipelinePreference());
    dialog.setLocationRelativeTo(getPanelComponent());
    dialog.setVisible(true);
    List<RnaSeqPipelineResult> results = dialog.getResults();
    if (results.isEmpty()) {
      // An empty result list, for example when no files were processed, keeps the wizard on this
      // page.
      return false;
    }
    executor.setRnaSeqPipelineResults(results);
    // The result file of each pipeline result becomes a selected file, in the order of the list.
    executor.setSelectedFiles(results.stream().map(r -> r.getResultFilePath().toFile()).toArray(File[]::new));
    executor.setSampleFileFormat(SampleFileFormatType.RNA_SEQ_FASTQ);
    // Each result file is treated as one sample.
    executor.setUseMultiSampleInOneFile(false);
    return true;
  }

  @Override
  public boolean aboutToHidePanel()
  {
    SelectFileTypePanel panel = (SelectFileTypePanel) getPanelComponent();

    SampleFileFormatType format = panel.getSelectedFormat();
    // RNA-seq FASTQ is checked first, because it goes through its own dialog.
    if (format == SampleFileFormatType.RNA_SEQ_FASTQ) {
      return aboutToHidePanelRnaSeq();
    }
    
    // For example, GDC_MI_RNA_SEQ takes the download route, while a format outside these three is
    // read right away.
    return 
        Stream.of(
            SampleFileFormatType.GDC_RNA_SEQ,
            SampleFileFormatType.GDC_MI_RNA_SEQ,
            SampleFileFormatType.GDC_METHYLATION_ARRAY
        ).anyMatch(f -> format == f) ?
            aboutToHidePanelAsync() :
            aboutToHidePanelSync();
  }

  @Override
  public void aboutToDisplayPanel()
  {
    // Clearing the flag means a return to this page asks again and downloads again.
    successfullyDownloaded = false;
    getWizard().setPageTitle("Select Import Files");
    // Next is enabled only when the panel already holds at least one file.
    if (((SelectFileTypePanel) getPanelComponent()).getFileCount() > 0) {
      getWizard().setNextButtonEnabled(true);
    } else {
      getWizard().setNextButtonEnabled(false);
    }
  }

  @Override
  public void validationChanged(ValidationResult result)
  {
    getWizard().setNextButtonEnabled(result.isValid());
  }

  /**
   * Hands an initial file list to the panel.
   */
  void setImportFiles(List<File> importFiles)
  {
    ((SelectFileTypePanel) getPanelComponent()).setImportFiles(importFiles);
  }
}
