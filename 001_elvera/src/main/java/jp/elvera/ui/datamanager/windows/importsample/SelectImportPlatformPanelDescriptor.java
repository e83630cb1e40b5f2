/*
 * Wraps SelectImportPlatformPanel as a wizard step that shares an ImportSampleExecutor with the
 * other steps. Before display it disables Next and limits the panel to new platforms for formats
 * outside isTsvOrSoft. The panel's validation callbacks then toggle Next. On hide it copies the
 * choice into the executor and, for fixed-layout formats, sets the format model;
 * getNextPanelDescriptor routes by file format.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import jp.elvera.model.FormatModel;
import jp.elvera.ui.component.wizard.WizardPanelDescriptor;

/**
 * サンプルのインポート対象プラットフォーム選択パネルの説明です。
 */
public class SelectImportPlatformPanelDescriptor extends
        WizardPanelDescriptor implements ValidationListener {
    /** パネルの識別子 */
    public final static String IDENTIFIER = "SELECT_IMPORT_PLATFORM_PANEL";

    private ImportSampleExecutor executor;

    /**
     * コンストラクタ 識別子を設定する。
     */
    public SelectImportPlatformPanelDescriptor(ImportSampleExecutor executor) {
        SelectImportPlatformPanel panel = new SelectImportPlatformPanel();

        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
        // Registering this makes the panel's validity drive the Next button through
        // validationChanged.
        panel.addValidationListener(this);
        this.executor = executor;
    }

    /**
     * サンプルファイルの形式により次の画面の識別子を返す
     */
    @Override
    public Object getNextPanelDescriptor() {
        // For example TSV goes to format selection, BED to the data start row step and WIG
        // straight to sample checking; an unlisted format throws.
        switch (executor.getSampleFileFormat()) {
        case TSV:
        case SOFT:
            return "SELECT_FORMAT_PANEL";
        case BED:
        case GFF:
            return "SELECT_DATA_START_ROW_PANEL";
        case BAR:
        case SAMBAM:
        case WIG:
        case GDC_RNA_SEQ:
        case GDC_MI_RNA_SEQ:
        case GDC_METHYLATION_ARRAY:
            return "CHECK_SAMPLES_PANEL";
        case RNA_SEQ_FASTQ:
            return "SELECT_RNA_SEQ_FASTQ_FORMAT_PANEL";
        default:
            throw new RuntimeException(executor.getSampleFileFormat().name() + " is not a member of SampleFileFormatType");
        }
    }

    /**
     * パネル表示前の処理
     */
    public void aboutToDisplayPanel() {
        getWizard().setPageTitle("Select Platform or Create New Platform");
        // Next starts disabled; setCreatePlatformOnly then resets the panel's validity so a valid
        // state notifies and re-enables it.
        getWizard().setNextButtonEnabled(false);

        ((SelectImportPlatformPanel) getPanelComponent()).setCreatePlatformOnly(!isTsvOrSoft());
    }

    /**
     * パネル閉じるときの処理
     */
    public boolean aboutToHidePanel() {
        SelectImportPlatformPanel panel = (SelectImportPlatformPanel) getPanelComponent();
        // The executor keeps these values for the later steps.
        executor.setCreatePlatform(panel.isCreateNewPlatform());
        executor.setPlatformID(panel.getPlatformID());
        executor.setPlatformName(panel.getPlatformName());

        // Only these eight formats get a format model here; TSV, SOFT and RNA_SEQ_FASTQ fall to
        // default and are left unchanged.
        switch (executor.getSampleFileFormat()) {
        case BED:
            executor.setFormat(FormatModel.getBEDFormatModel());
            break;
        case GFF:
            executor.setFormat(FormatModel.getGFFFormatModel());
            break;
        case BAR:
            executor.setFormat(FormatModel.getBARFormatModel());
            break;
        case SAMBAM:
            executor.setFormat(FormatModel.getSAMBAMFormatModel());
            break;
        case WIG:
            executor.setFormat(FormatModel.getWIGFormatModel());
            break;
        case GDC_RNA_SEQ:
            // In create mode the GDC models receive the literal ID from getPlatformID together
            // with the typed name.
            executor.setFormat(FormatModel.getGdcRnaSeqModel(panel.getPlatformID(), panel.getPlatformName()));
            break;
        case GDC_MI_RNA_SEQ:
            executor.setFormat(FormatModel.getGdcMiRnaSeqModel(executor.getDataTypeColumnPair(), panel.getPlatformID(), panel.getPlatformName()));
            break;
        case GDC_METHYLATION_ARRAY:
            executor.setFormat(FormatModel.getGdcMethylationArrayModel(panel.getPlatformID(), panel.getPlatformName()));
            break;
        default:
        }
        // Always true, so hiding this step is never refused.
        return true;
    }

    public void validationChanged(ValidationResult result) {
        // Called only on transitions, so Next follows the panel's validity.
        getWizard().setNextButtonEnabled(result.isValid());
    }

    /**
     * True for TSV, SOFT, the three GDC formats and RNA-Seq FASTQ. Any format not listed gives false.
     */
    private boolean isTsvOrSoft() {
        switch (executor.getSampleFileFormat()) {
        case TSV:
        case SOFT:
        case GDC_RNA_SEQ:
        case GDC_MI_RNA_SEQ:
        case GDC_METHYLATION_ARRAY:
        case RNA_SEQ_FASTQ:
            return true;
        case BED:
        case GFF:
        case BAR:
        case SAMBAM:
        case WIG:
        default:
            return false;
        }
    }
}
