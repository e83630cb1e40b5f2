/*
 * Runs an RNA-seq pipeline from a modal Swing dialog. The dialog collects an index, an annotation
 * file, the read type and a FASTQ folder, then runs fastp followed by HISAT2/StringTie or Kallisto
 * as a chain of background Workers. Each Worker runs one task from a shared deque and, on success,
 * creates the next Worker on the same deque. beginTrial opens a fresh trial directory and run log,
 * then queues setup tasks and a ResumePlanningTask; that task pushes per-sample work and the
 * completion tasks to the front of the deque. Worker failures go through onError to one of four
 * paths: replanning a changed source, skipping an invalid input, an automatic retry with optional
 * thread reduction, or interruptPipeline, which also serves Pause, Stop and Close. After a
 * successful run, closing first prepares the sample import behind a blocking overlay, and
 * getResults returns data only once that preparation is ready.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import htsjdk.samtools.Defaults;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.util.Log;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

import jp.elvera.Subio;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.rnaseq.FastqFileUtils;
import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.rnaseq.pipeline.KallistoGeneCountsTask;
import jp.elvera.framework.rnaseq.pipeline.PipelineAutoRetry;
import jp.elvera.framework.rnaseq.pipeline.PipelineBamMode;
import jp.elvera.framework.rnaseq.pipeline.PipelineHisat2Mode;
import jp.elvera.framework.rnaseq.pipeline.PipelineInvalidInputs;
import jp.elvera.framework.rnaseq.pipeline.PipelineNativeThreadMode;
import jp.elvera.framework.rnaseq.pipeline.PipelinePrepareTable;
import jp.elvera.framework.rnaseq.pipeline.PipelineResumeContext;
import jp.elvera.framework.rnaseq.pipeline.PipelineResumeSourceChangedException;
import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;
import jp.elvera.framework.rnaseq.pipeline.PipelineTaskWorkspace;
import jp.elvera.framework.rnaseq.pipeline.PipelineValidateInputTask;
import jp.elvera.framework.rnaseq.status.AbstractStatus;
import jp.elvera.framework.rnaseq.status.AlignmentStatus;
import jp.elvera.framework.rnaseq.status.PreAlignmentStatus;
import jp.elvera.framework.rnaseq.task.AlignmentTask;
import jp.elvera.framework.rnaseq.task.FastpTask;
import jp.elvera.framework.rnaseq.task.Hisat2Task;
import jp.elvera.framework.rnaseq.task.PostAlignmentTask;
import jp.elvera.framework.rnaseq.task.PreAlignmentTask;
import jp.elvera.framework.rnaseq.task.ProcessFailedException;
import jp.elvera.framework.rnaseq.task.PublishableTask;
import jp.elvera.framework.rnaseq.task.Sam2BamTask;
import jp.elvera.framework.rnaseq.task.SampleTask;
import jp.elvera.framework.rnaseq.task.ThreadedPipelineTask;
import jp.elvera.framework.rnaseq.task.WriteProcessResultTask;
import jp.elvera.framework.rnaseq.task.WriteVersionLogTask;
import jp.elvera.framework.rnaseq.ui.ChooseFileAction;
import jp.elvera.framework.rnaseq.ui.PauseIcon;
import jp.elvera.framework.rnaseq.ui.PrepareTable;
import jp.elvera.framework.rnaseq.ui.ProcessTable;
import jp.elvera.framework.rnaseq.ui.ReadableAndWritableDirectoryInputVerifier;
import jp.elvera.framework.rnaseq.ui.ReadableAndWritableDirectoryTransferHandler;
import jp.elvera.framework.rnaseq.ui.ReadableFileFileFilter;
import jp.elvera.framework.rnaseq.ui.ReadableFileInputVerifier;
import jp.elvera.framework.rnaseq.ui.ReadableFileTransferHandler;
import jp.elvera.framework.rnaseq.ui.ResetCaretPositionFocusListener;
import jp.elvera.framework.rnaseq.ui.ResumeIcon;
import jp.elvera.framework.rnaseq.ui.RnaSeqWorker;
import jp.elvera.framework.rnaseq.ui.StopIcon;
import jp.elvera.framework.rnaseq.ui.StreamTextArea;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.PlaceholderTextField;
import jp.elvera.ui.component.UnEditableTableModel;
import jp.elvera.framework.ui.YappyTextField;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.status.AssembleStatus;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.task.CollectVersionInformationTask;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.task.CreateWorkingDirectoryTask;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.task.ExportCountAndTpmTask;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.task.MergeTask;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.task.RecordRunVersionsTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.WordUtils;

/**
 * RNA-Seqのリード長下処理および発現データ取得を行うウィンドウ
 */
public class RnaSeqPipelineDialog extends JDialog {
    /**
     * Receives every line passed to log() at INFO level, before the trimming applied for the text
     * area.
     */
    private static final Logger LOGGER = Logger.getLogger(RnaSeqPipelineDialog.class.getName());

    /**
     * Title while the inputs are editable; in Kallisto mode the constructor and resetAfterStop
     * append " (Kallisto)".
     */
    public static final String PREPARING_TITLE = "Preparing RNA-Seq FASTQ Files";
    /**
     * Set by RunAction while the process card is shown, and reused in the preferences dialog
     * title; it never gets a Kallisto suffix.
     */
    public static final String PROCESSING_TITLE = "Processing RNA-Seq FASTQ Files";

    // 解析結果テーブルのカラム名
    private static final String[] COLUMN_NAMES_PROCESS = {"Sample", "Filter-passing Reads", "% Alignment Rate",
            "# Transcripts"};
    /** 解析結果で利用者がみるパラメータ名(列名) */
    private static final List<String> COLUMN_NAMES_REPORT = List.of("Sample", "% Filtering Passed", "% Mapping Rate",
                                                                 "# Transcripts");

    /** 結果格納フォルダのプレフィックス */
    private static final String RESULT_FOLDER_PREFIX = "rna-seq-pipeline.";

    /** エラーダイアログの折り返し幅 */
    private static final int ERROR_DIALOG_WRAP_LENGTH = 80;

    /** 結果ファイル名 */
    private static final String RESULT_FILENAME = "merged.tsv.gz"; // 発現量集計ファイル
    private static final String RUN_LOG_FILENAME = "run.log.gz"; // 実行ログ
    /**
     * Staged through the "summary" workspace in appendCompletionTasks and resolved inside the
     * current trial directory.
     */
    private static final String SUMMARY_FILENAME = "summary.txt"; // 実行結果のサマリーファイル
    /**
     * Written by WriteVersionLogTask from the versions map that the version-collection task queued
     * just before it fills.
     */
    private static final String VERSION_LOG_FILENAME = "versions.log"; // 使用したツールのバージョンリスト

    /**
     * Holds the HISAT2 index in HISAT2 mode and the Kallisto .idx file in Kallisto mode; RunAction
     * copies it into preference.setHisat2Index before a run.
     */
    private final YappyTextField hisat2IndexTextField;
    /**
     * Copied into preference.setStringTieAnnotation on Run and by compareKallistoStrands; the
     * accepted extensions depend on the mode.
     */
    private final YappyTextField referenceAnnotationTextField;
    private final JRadioButton singleEndButton;
    private final JRadioButton pairedEndButton;
    private final YappyTextField directoryTextField;
    private final JPanel samplePanel;
    /**
     * One row per sample group; validInputs reads column 3 as a Boolean selection flag, and
     * block() marks rows whose inputs failed validation earlier, with a reason.
     */
    private final PipelinePrepareTable prepareTable;
    /**
     * Starts as a single space rather than empty text, so the label keeps its line height while it
     * has no message.
     */
    private final JLabel inputHistoryMessage = new JLabel(" ");
    /**
     * True while the background invalid-input lookup runs, and left true if that lookup fails;
     * while set, validInputs returns false and the selection listener ignores changes.
     */
    private boolean checkingInputHistory;
    /**
     * Bumped by each folder fill and each history check; a history SwingWorker whose captured
     * value no longer matches drops its result, so only the latest folder's answer is applied.
     */
    private long inputHistoryGeneration;
    /**
     * Sample name to a proof object carrying "reason"; filled by resume planning and
     * skipInvalidInput, cleared per trial, and counted separately from exclusions in the
     * completion summary.
     */
    private final Map<String, JsonObject> invalidSamples = new LinkedHashMap<>();
    /**
     * Columns are name, PreAlignmentStatus, AlignmentStatus and AssembleStatus; status cells are
     * cast by column index throughout the class.
     */
    private final JTable processTable;
    /**
     * Driven by ProgressListener from the Worker's "progress" property; its painted string is also
     * used for status text such as retry countdown notices.
     */
    private final JProgressBar progressBar;
    /** リード長下処理ワークとアセンブルワークの停止/中止ボタン */
    private final JButton stopButton;
    /** リード長下処理ワークとアセンブルワークの一時停止/再開ボタン */
    private final JButton pauseOrResumeButton;
    /**
     * Its output stream is wrapped by the journal's diagnostic stream and installed as the htsjdk
     * global print stream at the start of each Worker.
     */
    private final StreamTextArea logTextArea;
    private final JButton openOutputFolderButton;
    private final Action chooseHisat2IndexAction;
    private final Action chooseReferenceAnnotationAction;
    private final Action chooseDirectoryAction;
    private final Action runAction;
    private final Action openPreferencesAction;
    /**
     * Its table model listener re-evaluates Run on every change, so replacing the data with an
     * empty vector disables Run.
     */
    private final DefaultTableModel prepareTableModel;
    /**
     * Rows are added in beginTrial in selection order; status cells are mutable and updated in
     * place, and are replaced only when a sample is replanned.
     */
    private final DefaultTableModel processTableModel;
    /**
     * Either a plain preference or a KallistoPreference; isKallisto checks this instance and
     * switches labels, columns, extensions, configuration keys and tasks.
     */
    private final RnaSeqPipelinePreference preference;
    /**
     * Created only in Kallisto mode, so every use outside the Kallisto branches checks it for null
     * first.
     */
    private KallistoParametersPanel kallistoParameters;
    /**
     * Decided once by the preference type, which is fixed for the dialog's lifetime because the
     * field is final.
     */
    private boolean isKallisto() {
        return preference instanceof KallistoPreference;
    }

    /**
     * Stage key used for the executables map and for plan.result / plan.paths lookups, so it must
     * match the names the resume planner records.
     */
    private String alignmentStage() {
        return isKallisto() ? "kallisto" : "hisat2";
    }
    /** 退避した元の出力ストリーム */
    private final PrintStream backupStream;
    /** 実行中のワーカー */
    private Worker worker;
    /** 中断処理中かどうか */
    private boolean interruptionPending;
    /**
     * True when the last interruption could not confirm cleanup; it makes Run a no-op and sends
     * dispose into the confirmation path even when no worker exists.
     */
    private boolean cleanupBlocked;
    /**
     * Message produced by the final cleanup task; the completing Worker shows it once in a warning
     * dialog and then clears it; new trials and Stop also clear it.
     */
    private String deferredCleanupNotice;

    /**
     * Retry bookkeeping for the current run. A new instance is created on each manual run or
     * resume but kept across automatic retries, so attempt counts accumulate; Workers capture it,
     * and callbacks compare identity to detect a newer run.
     */
    private PipelineAutoRetry automaticRetry = new PipelineAutoRetry();
    /**
     * Single-shot timer that starts the next automatic trial; cancelAutomaticRetry stops it, and
     * the timer clears the field itself when it fires.
     */
    private Timer automaticRetryTimer;
    /**
     * Recorded as execution_origin in the run configuration; beginTrial sets it to "manual_run",
     * "manual_resume" or "automatic_retry".
     */
    private String trialOrigin = "manual_run";
    /**
     * Thread policies rebuilt from the input folder at each trial; retryFailure lowers them after
     * thread-related failures, and Workers read them just before each matching task runs.
     */
    private PipelineHisat2Mode hisat2Mode;
    private PipelineBamMode bamMode;
    private PipelineNativeThreadMode fastpMode;
    private PipelineNativeThreadMode kallistoMode;

    /** cleanup後の最終成果物パスマッピング */
    private final Map<Path, Path> cleanupRelocations = new LinkedHashMap<>();
    /** interrupt済みだが未だ停止を確認できないワーカー */
    private Worker interruptedWorker;
    /**
     * Single-shot 2 s timer that re-enters interruptPipeline in recheck mode while background
     * termination is still unconfirmed.
     */
    private Timer terminationRecheck;
    /**
     * Bumped by each new (non-recheck) interruption request; the recheck timer and
     * skipInvalidInput compare their captured value against it to abandon stale callbacks.
     */
    private long terminationRequestGeneration;
    /** 最終的な解析が完了したことを表すフラグ(Closeボタンを置き換える) */
    private boolean pipelineSucceeded;
    /**
     * Relabelled by updateCloseButton to Close, Next or Retry; the five fields below keep its
     * original look so the Close state can be restored exactly.
     */
    private JButton closeButton;
    private Color closeButtonBackground;
    private Color closeButtonForeground;
    private Font closeButtonFont;
    private boolean closeButtonOpaque;
    private boolean closeButtonContentAreaFilled;
    /**
     * Set after import preparation fails so the button reads Retry; updateCloseButton resets it
     * whenever continuing to import is no longer possible.
     */
    private boolean importPreparationRetry;
    /**
     * Runs result preparation off the dialog's normal flow; busy() makes dispose and interruption
     * return early, and ready() gates both getResults and the final close.
     */
    private final PipelineImportPreparation<List<RnaSeqPipelineResult>> importPreparation =
            new PipelineImportPreparation<>();
    /**
     * Replaced in appendCompletionTasks by the same map instance the version tasks fill, so the
     * filled versions are the ones copied for import.
     */
    private Map<String, String> importVersions = Map.of();
    /**
     * Identity-keyed because components are tracked as objects; it records each component's
     * enabled state before the overlay so unblocking restores the previous state rather than
     * enabling everything.
     */
    private final Map<Component, Boolean> importEnabledStates = new IdentityHashMap<>();
    private java.awt.Component importPreviousGlass;
    private boolean importPreviousGlassVisible;
    private KeyEventDispatcher importKeyBlocker;
    /**
     * nanoTime start used to report elapsed_ms in the import preparation events.
     */
    private long importPreparationStarted;
    /**
     * Incremented by each blockImportInteraction; the success path's deferred unblock runs only if
     * no newer block began in the meantime.
     */
    private long importUiGeneration;
    /**
     * Journal of the current trial; Workers and interruption callbacks capture it, so late
     * callbacks still write to the run they belong to.
     */
    private PipelineRunLog runLog;

    /** この実行で処理対象のタスク */
    private Deque<PublishableTask> taskDeque;
    /** 処理対象のタスクの件数 */
    private int taskCount;
    /**
     * Trial directory from PipelineTrialDirectories.next for the input folder; a resume or retry
     * moves to a new one and records the previous one as requestedSourceDirectory.
     */
    private Path workingDirectory;
    /**
     * Single-thread scheduler that repaints the process table once per second; shut down by
     * cancelWorker, by interruptions and before an automatic retry.
     */
    private ScheduledExecutorService periodicalTablePainter;

    /**
     * PAUSE can requeue the task and offers Resume, STOP returns to the preparation card, CLOSE
     * disposes the dialog once processes are stopped, and ERROR shows the cause.
     */
    private enum Interruption { PAUSE, STOP, CLOSE, ERROR }

    /** 処理結果のファイルパス */
    private final LinkedHashMap<String, Path> results = new LinkedHashMap<>();
    /**
     * Transcript-level output per sample; pruned to the keys of results before merging, so both
     * maps cover the same samples.
     */
    private final LinkedHashMap<String, Path> transcriptResults = new LinkedHashMap<>();
    /**
     * Snapshot of the prepare table taken on Run; every trial of that run, including resumes and
     * retries, plans and orders samples from it.
     */
    private final LinkedHashMap<String, List<Path>> selectedFastq = new LinkedHashMap<>();
    /**
     * Plans adopted by the latest planning pass, keyed by sample; used to prefill statuses, find
     * the owner of a changed source and collect reusable merge fingerprints.
     */
    private final LinkedHashMap<String, PipelineResumePlanner.Plan> resumePlans = new LinkedHashMap<>();
    /**
     * Input identity context captured by the latest planning pass; cleared at each trial.
     */
    private JsonObject resumeContext;
    /**
     * Counts source-change replans per sample; the fourth change of the same sample stops the run
     * with an error. Cleared only by manual runs and resumes.
     */
    private final Map<String, Integer> sourceReplans = new LinkedHashMap<>();
    /**
     * Sample observations recorded by the first trial of a run; later trials record them as
     * "samples" and move the fresh ones to current_input_observations. RunAction resets it to
     * null.
     */
    private JsonArray selectedInputObservations;
    /**
     * Previous trial directory when resuming, otherwise null; recorded in the configuration when
     * present.
     */
    private Path requestedSourceDirectory;

    /**
     * コンストラクタ
     * @param owner ウィンドウオーナー
     * @param preference [設定] ダイアログに渡す設定
     */
    public RnaSeqPipelineDialog(Frame owner, RnaSeqPipelinePreference preference) {
        // Modal dialog; the owner stays blocked until the dialog is disposed.
        super(owner, PREPARING_TITLE, true);
        // Saves htsjdk's global print stream so it can be restored after Workers have redirected
        // it into the log area.
        this.backupStream = Log.getGlobalPrintStream();
        this.preference = preference;
        if (isKallisto()) {
            setTitle(PREPARING_TITLE + " (Kallisto)");
        }

        // DISPOSE_ON_CLOSE routes the window close box to the overridden dispose, which may
        // refuse, prepare the import or ask for confirmation.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Escape fires on key release and goes through CloseAction, the same path as the Close
        // button.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "close_pipeline");
        getRootPane().getActionMap().put("close_pipeline", new CloseAction());

        // 設定、閉じる
        Container container = getContentPane();
        final JPanel southPanel = new JPanel();
        container.add(southPanel, BorderLayout.SOUTH);
        // Windows gets slightly wider side padding; the same platform split recurs for several
        // panels below.
        if (SystemUtils.IS_OS_WINDOWS) {
            southPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 5, 7));
        } else {
            southPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));

        // [設定]ボタン
        this.openPreferencesAction = new OpenPreferencesAction();
        final JButton openPreferencesButton = new JButton(openPreferencesAction);
        southPanel.add(openPreferencesButton);

        southPanel.add(Box.createHorizontalGlue());

        // [閉じる]ボタン
        this.closeButton = new JButton(new CloseAction());
        this.closeButtonBackground = closeButton.getBackground();
        this.closeButtonForeground = closeButton.getForeground();
        this.closeButtonFont = closeButton.getFont();
        this.closeButtonOpaque = closeButton.isOpaque();
        this.closeButtonContentAreaFilled = closeButton.isContentAreaFilled();
        southPanel.add(closeButton);
        // Nothing has succeeded yet, so this sets the plain Close state.
        updateCloseButton();

        // 入力ファイルや実行のパネル
        final JPanel centerPanel = new JPanel();
        container.add(centerPanel, BorderLayout.CENTER);

        final ResetCaretPositionFocusListener focusListener = new ResetCaretPositionFocusListener();

        // HISAT2 Index
        final JLabel hisat2IndexLabel = new JLabel(isKallisto() ? "Kallisto Index" : "HISAT2 Index");
        final JPanel hisat2IndexPanel = new JPanel(new BorderLayout());
        if (SystemUtils.IS_OS_WINDOWS) {
            hisat2IndexPanel.setLayout(new BorderLayout(5, 0));
        }
        this.hisat2IndexTextField = new YappyTextField();
        hisat2IndexPanel.add(hisat2IndexTextField, BorderLayout.CENTER);
        hisat2IndexTextField.addFocusListener(focusListener);
        // Extended verifier that also re-evaluates Run; .idx is accepted in Kallisto mode and .ht2
        // otherwise.
        hisat2IndexTextField.setInputVerifier(new ReadableInputVerifier(hisat2IndexTextField, "HISAT2 index",
                isKallisto() ? ".idx" : ".ht2"));
        hisat2IndexTextField.setTransferHandler(new ReadableTransferHandler(hisat2IndexTextField,
                isKallisto() ? ".idx" : ".ht2"));
        // Prefilled from the stored preference; the preference listener below keeps it in sync
        // later.
        hisat2IndexTextField.setText(preference.getHisat2Index());
        this.chooseHisat2IndexAction = new ChooseReadableAction(hisat2IndexTextField,
                new ReadableFileFileFilter("HISAT2 Index File", isKallisto() ? ".idx" : ".ht2"));
        final JButton hisat2IndexButton = new JButton(chooseHisat2IndexAction);
        hisat2IndexPanel.add(hisat2IndexButton, BorderLayout.EAST);

        // GTF/GFF3 ファイル
        final JLabel referenceAnnotationLabel = new JLabel(isKallisto() ? "GTF File" : "GTF/GFF3 File");
        final JPanel referenceAnnotationPanel = new JPanel(new BorderLayout());
        if (SystemUtils.IS_OS_WINDOWS) {
            referenceAnnotationPanel.setLayout(new BorderLayout(5, 0));
        }
        this.referenceAnnotationTextField = new YappyTextField();
        referenceAnnotationPanel.add(referenceAnnotationTextField, BorderLayout.CENTER);
        referenceAnnotationTextField.addFocusListener(focusListener);
        // Kallisto accepts only GTF extensions, while HISAT2/StringTie also accept GFF3.
        referenceAnnotationTextField.setInputVerifier(new ReadableInputVerifier(referenceAnnotationTextField,
                "GTF/GFF3", isKallisto() ? KallistoPreference.GTF_FILE_EXTENSIONS
                : RnaSeqPipelinePreference.ANNOTATION_FILE_EXTENSIONS));
        referenceAnnotationTextField.setTransferHandler(
                new ReadableTransferHandler(referenceAnnotationTextField,
                        isKallisto() ? KallistoPreference.GTF_FILE_EXTENSIONS
                        : RnaSeqPipelinePreference.ANNOTATION_FILE_EXTENSIONS));
        referenceAnnotationTextField.setText(preference.getStringTieAnnotation());
        // Describes the .gz support repeated in the label under the field.
        referenceAnnotationTextField.setToolTipText("Gzip-compressed annotation files (.gz) are supported.");
        this.chooseReferenceAnnotationAction = new ChooseReadableAction(referenceAnnotationTextField,
                new ReadableFileFileFilter("GTF/GFF3 File", isKallisto()
                ? KallistoPreference.GTF_FILE_EXTENSIONS : RnaSeqPipelinePreference.ANNOTATION_FILE_EXTENSIONS));
        final JButton referenceAnnotationButton = new JButton(chooseReferenceAnnotationAction);
        referenceAnnotationPanel.add(referenceAnnotationButton, BorderLayout.EAST);
        referenceAnnotationPanel.add(new JLabel("<html>Supported formats: "
                + (isKallisto() ? "GTF (.gtf)" : "GTF (.gtf), GFF3 (.gff)")
                + "<br>(including gzip-compressed .gz files).</html>"), BorderLayout.SOUTH);

        // read type
        final JLabel readTypeLabel = new JLabel("Read Type");
        final JPanel readTypePanel = new JPanel();
        readTypePanel.setLayout(new BoxLayout(readTypePanel, BoxLayout.X_AXIS));
        // The group keeps exactly one read type selected; single end is the default.
        final ButtonGroup buttonGroup = new ButtonGroup();
        this.singleEndButton = new JRadioButton("Single End", true);
        readTypePanel.add(singleEndButton);
        buttonGroup.add(singleEndButton);
        readTypePanel.add(Box.createHorizontalStrut(10));
        this.pairedEndButton = new JRadioButton("Paired End", false);
        readTypePanel.add(pairedEndButton);
        buttonGroup.add(pairedEndButton);

        // FASTQ directory
        final JLabel directoryLabel = new JLabel("Input FASTQs");
        final JPanel directoryPanel = new JPanel(new BorderLayout());
        if (SystemUtils.IS_OS_WINDOWS) {
            directoryPanel.setLayout(new BorderLayout(5, 0));
        }
        // A placeholder field so an empty folder prompt is shown without setting real text.
        this.directoryTextField = new PlaceholderTextField(
                "Set the directory that contains FASTQ files to process. You can drop it here.");
        directoryPanel.add(directoryTextField, BorderLayout.CENTER);
        directoryTextField.addFocusListener(focusListener);
        // Typing a new folder path triggers the FASTQ check and regroups the table when focus
        // leaves.
        directoryTextField.setInputVerifier(new DirectoryInputVerifier(directoryTextField));
        directoryTextField.setTransferHandler(new TextFieldDirectoryTransferHandler(directoryTextField));
        this.chooseDirectoryAction = new ChooseDirectoryAction();
        final JButton directoryButton = new JButton(chooseDirectoryAction);
        directoryPanel.add(directoryButton, BorderLayout.EAST);

        // サンプル
        final JLabel samplesLabel = new JLabel("Samples");
        final JPanel sampleOuterPanel = new JPanel(new BorderLayout());
        if (SystemUtils.IS_OS_WINDOWS) {
            sampleOuterPanel.add(Box.createHorizontalStrut(1), BorderLayout.EAST);
        } else {
            sampleOuterPanel.add(Box.createHorizontalStrut(4), BorderLayout.WEST);
            sampleOuterPanel.add(Box.createHorizontalStrut(4), BorderLayout.EAST);
        }
        // Two cards, PREPARE then PROCESS; RunAction calls next and resetAfterStop calls previous,
        // which switch between them.
        this.samplePanel = new JPanel(new CardLayout());
        sampleOuterPanel.add(samplePanel, BorderLayout.CENTER);

        // サンプル・ファイル準備テーブル
        final JPanel preparePanel = new JPanel(new BorderLayout());
        samplePanel.add("PREPARE", preparePanel);
        this.prepareTableModel = PrepareTable.createEmptyModel();
        this.prepareTable = new PipelinePrepareTable(prepareTableModel);
        // Shows details only for blocked rows; selecting an unblocked row leaves the current
        // message unchanged.
        prepareTable.getSelectionModel().addListSelectionListener(event -> {
            if (checkingInputHistory) {
                return;
            }
            int row = prepareTable.getSelectedRow();
            String reason = row < 0 ? null : prepareTable.reason(row);
            if (reason != null) {
                String sample = Objects.toString(prepareTableModel.getValueAt(row, 0));
                // Escaped because the label renders HTML and the sample name and reason come from
                // file names and stored history.
                inputHistoryMessage.setText("<html>Sample " + StringEscapeUtils.escapeHtml4(sample)
                        + ": Cannot retry. Input validation failed.<br>"
                        + StringEscapeUtils.escapeHtml4(reason)
                        + "<br>Replace the FASTQ files and reselect this folder.</html>");
                inputHistoryMessage.setToolTipText(reason);
            }
        });
        final JScrollPane scrollPane = new JScrollPane(prepareTable);
        preparePanel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.setPreferredSize(new Dimension(800, 240));
        // Installed on both the table and its scroll pane, so dropping onto the empty area below
        // the rows also works.
        final TransferHandler tableDirectoryTransferHandler = new TableDirectoryTransferHandler();
        prepareTable.setTransferHandler(tableDirectoryTransferHandler);
        scrollPane.setTransferHandler(tableDirectoryTransferHandler);

        final JPanel actionPanel = new JPanel(new BorderLayout());
        final JPanel prepareActions = new JPanel(new BorderLayout());
        prepareActions.add(inputHistoryMessage, BorderLayout.NORTH);
        prepareActions.add(actionPanel, BorderLayout.CENTER);
        preparePanel.add(prepareActions, BorderLayout.SOUTH);
        if (SystemUtils.IS_OS_WINDOWS) {
            actionPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        } else {
            actionPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, -4));
        }

        // Disabled until validInputs passes; the verifiers, transfer handlers and model listener
        // re-enable it.
        this.runAction = new RunAction();
        runAction.setEnabled(false);
        final JButton runButton = new JButton(runAction);
        actionPanel.add(runButton, BorderLayout.EAST);

        if (SystemUtils.IS_OS_WINDOWS) {
            actionPanel.setPreferredSize(new Dimension(100, 36));
        } else {
            actionPanel.setPreferredSize(new Dimension(100, 36));
        }

        // サンプル・カード: リード長下処理・アセンブリ進行などを表示

        final JPanel processPanel = new JPanel(new BorderLayout());
        samplePanel.add("PROCESS", processPanel);
        // Column class is inferred from row 0's value, so each status column gets the renderer
        // registered for its status type; an empty table or null cell falls back to Object.
        this.processTableModel = new UnEditableTableModel(new Object[][]{}, processColumns()) {
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                if (getRowCount() <= 0) {
                    return Object.class;
                }
                Object value = getValueAt(0, columnIndex);
                if (value == null) {
                    return Object.class;
                }
                return value.getClass();
            }
        };
        // Renders the status objects of each row; repainted periodically and after each status
        // change.
        this.processTable = new ProcessTable(processTableModel);
        final JScrollPane scrollPane1 = new JScrollPane(processTable);
        processPanel.add(scrollPane1, BorderLayout.NORTH);
        scrollPane1.setPreferredSize(new Dimension(800, 240));

        // プログレスバー(パイプラインの進行状況)
        final JPanel progressPanel = new JPanel(new BorderLayout());
        processPanel.add(progressPanel, BorderLayout.CENTER);

        final JPanel actionPanel1 = new JPanel();
        progressPanel.add(actionPanel1, BorderLayout.NORTH);
        if (SystemUtils.IS_OS_WINDOWS) {
            actionPanel1.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        } else {
            actionPanel1.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        }
        actionPanel1.setLayout(new BoxLayout(actionPanel1, BoxLayout.X_AXIS));

        // Painted text carries phase messages such as "Checking previous runs..." alongside the
        // percentage.
        this.progressBar = new JProgressBar();
        actionPanel1.add(progressBar);
        progressBar.setStringPainted(true);

        // 停止/中止ボタン
        actionPanel1.add(Box.createHorizontalStrut(5));
        this.stopButton = new JButton(new StopAction());
        actionPanel1.add(stopButton);

        // 再開ボタン
        if (SystemUtils.IS_OS_WINDOWS) {
            actionPanel1.add(Box.createHorizontalStrut(5));
        }
        // Starts with ResumeAction, but RunAction and beginTrial install PauseAction before
        // anything runs.
        this.pauseOrResumeButton = new JButton(new ResumeAction());
        actionPanel1.add(pauseOrResumeButton);
        // Hidden until the final Worker completes; it opens the current trial directory.
        this.openOutputFolderButton = new JButton(new OpenOutputFolderAction());
        actionPanel1.add(openOutputFolderButton);
        openOutputFolderButton.setVisible(false);

        // ログ出力テキスト領域
        this.logTextArea = new StreamTextArea(12, 50);
        final JScrollPane scrollPane2 = new JScrollPane(logTextArea);
        progressPanel.add(scrollPane2, BorderLayout.CENTER);
        logTextArea.setBackground(progressPanel.getBackground());
        logTextArea.setEditable(false);
        logTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, logTextArea.getFont().getSize() - 1));
        logTextArea.setLineWrap(true);
        scrollPane2.setBorder(BorderFactory.createEmptyBorder());

        // 参照ボタンの幅
        final Dimension size = directoryButton.getPreferredSize();
        hisat2IndexButton.setPreferredSize(size);
        referenceAnnotationButton.setPreferredSize(size);
        // [設定] [閉じる] [Run] などのボタンの幅をそろえる
        List<JButton> buttons = List.of(openPreferencesButton, closeButton, runButton, stopButton, pauseOrResumeButton);
        buttons.stream()
                .mapToInt(button -> {
                    int width = button.getPreferredSize().width;
                    Icon icon = button.getIcon();
                    if (icon != null) {
                        width += icon.getIconWidth();
                    }
                    return width;
                })
                .max()
                .ifPresent(max -> buttons.forEach(button -> {
                    button.setPreferredSize(new Dimension(max, button.getPreferredSize().height));
                }));

        // setup layout
        final GroupLayout layout = new GroupLayout(centerPanel);
        centerPanel.setLayout(layout);

        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                  .addComponent(hisat2IndexLabel)
                                  .addComponent(referenceAnnotationLabel)
                                  .addComponent(readTypeLabel)
                                  .addComponent(directoryLabel)
                                  .addComponent(samplesLabel))
                .addGap(10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                  .addComponent(hisat2IndexPanel)
                                  .addComponent(referenceAnnotationPanel)
                                  .addComponent(readTypePanel)
                                  .addComponent(directoryPanel)
                                  .addComponent(sampleOuterPanel))
                .addGap(5));

        // Windows gets extra vertical gaps after the index row and the folder row.
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup()
                .addGap(10)
                .addGroup(layout
                                  .createParallelGroup(GroupLayout.Alignment.CENTER, false)
                                  .addComponent(hisat2IndexLabel)
                                  .addComponent(hisat2IndexPanel));

        if (SystemUtils.IS_OS_WINDOWS) {
            vGroup = vGroup.addGap(5);
        }

        vGroup = vGroup.addGroup(layout
                        .createParallelGroup(GroupLayout.Alignment.CENTER, false)
                        .addComponent(referenceAnnotationLabel)
                        .addComponent(referenceAnnotationPanel))
                .addGap(5)
                .addGroup(layout
                                  .createParallelGroup(GroupLayout.Alignment.CENTER, false)
                                  .addComponent(readTypeLabel)
                                  .addComponent(readTypePanel))
                .addGroup(layout
                                  .createParallelGroup(GroupLayout.Alignment.CENTER, false)
                                  .addComponent(directoryLabel)
                                  .addComponent(directoryPanel));

        if (SystemUtils.IS_OS_WINDOWS) {
            vGroup = vGroup.addGap(5);
        }

        vGroup = vGroup
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                  .addComponent(samplesLabel)
                                  .addComponent(sampleOuterPanel));

        layout.setVerticalGroup(vGroup);

        // ウィンドウの設定

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                directoryTextField.requestFocus();
                getRootPane().setDefaultButton(runButton);
            }
        });

        // Listening to one button suffices because a group toggle deselects one and selects the
        // other, so every change fires here and regroups the FASTQ files.
        singleEndButton.addItemListener(new ReadTypeItemListener());
        // The Kallisto panel sits above the form; it is told the read type at start and on every
        // change, and the dialog is repacked because the panel's size may change.
        if (isKallisto()) {
            kallistoParameters = new KallistoParametersPanel((KallistoPreference) preference,
                    this::compareKallistoStrands);
            container.add(kallistoParameters, BorderLayout.NORTH);
            singleEndButton.addItemListener(event -> {
                kallistoParameters.readType(singleEndButton.isSelected());
                pack();
            });
            kallistoParameters.readType(singleEndButton.isSelected());
        }
        // Any table change, including checkbox toggles, re-evaluates Run.
        prepareTableModel.addTableModelListener(e -> setRunButtonsEnabled(validInputs()));
        // Keeps the fields in step with preference changes; afterwards Run requires both a fully
        // valid preference and valid inputs.
        preference.addPropertyChangeListener(evt -> {
            switch (evt.getPropertyName()) {
                case "jp.elvera.import.fastq.hisat2Index":
                    hisat2IndexTextField.setText((String) evt.getNewValue());
                    break;
                case "jp.elvera.import.fastq.stringTieAnnotation":
                    referenceAnnotationTextField.setText((String) evt.getNewValue());
                    break;
            }
            setRunButtonsEnabled(preference.allValuesSetCorrectly() && validInputs());
        });

        // パック
        pack();
    }

    /**
     * @return the results
     */
    public List<RnaSeqPipelineResult> getResults() {
        // Returns an empty list unless the run succeeded and import preparation finished, so a
        // failed or retried preparation yields no results.
        return pipelineSucceeded && importPreparation.ready()
                ? importPreparation.result() : Collections.emptyList();
    }

    /**
     * サンプル取り込み用に処理結果の一覧を作成する
     */
    private List<RnaSeqPipelineResult> snapshotImportResults() {
        // Builds one import result per completed sample in results order, reading fastp and
        // alignment figures from that sample's process table row. It must run where the Swing
        // tables can be read.
        List<RnaSeqPipelineResult> list = new ArrayList<>();
        // Reference paths come from the recorded run configuration rather than the current
        // preference, which can change after the run.
        JsonObject recordedConfiguration = runLog.configuration();
        // The index basename comes from the first recorded index file with its ".N.ht2" suffix
        // removed; e.g. "/ref/grch38.1.ht2" becomes "/ref/grch38".
        Path hisat2Index = isKallisto() ? null : Path.of(recordedConfiguration.getAsJsonArray("hisat2_index_files")
                .get(0).getAsJsonObject().get("path").getAsString().replaceAll("\\.[1-8]\\.ht2$", ""));
        // The annotation path is also taken from the recorded configuration.
        Path stringTieAnnotation = Path.of(recordedConfiguration.getAsJsonObject("annotation").get("path").getAsString());
        // Regrouped from the prepare table so each result can carry the FASTQ paths of its sample,
        // looked up by the process table's sample name.
        LinkedHashMap<String, List<Path>> grouped = PrepareTable.tableModelToGroup(prepareTableModel);
        for (Map.Entry<String, Path> entry : results.entrySet()) {
            // Assumes every result key has a process row; beginTrial creates a row for each
            // selected sample.
            int i = getRowIndex(entry.getKey());
            RnaSeqPipelineResult r = new RnaSeqPipelineResult();
            r.setResultFilePath(entry.getValue());
            // Read type comes from the recorded paired_end flag rather than the current radio
            // buttons.
            r.setAnalysisInformation(Map.of("Read Type",
                    runLog.configuration().get("paired_end").getAsBoolean() ? "Paired End" : "Single End"));
            PreAlignmentStatus preAlignmentStatus = (PreAlignmentStatus) processTable.getValueAt(i, 1);
            r.setReadsFilterPassed(preAlignmentStatus.getReadsAfterFiltering());
            r.setFastpHtmlPath(preAlignmentStatus.getReport());
            r.setFilterPassedRate(preAlignmentStatus.getFilterPassedRate());
            AlignmentStatus alignmentStatus = (AlignmentStatus) processTable.getValueAt(i, 2);
            r.setAlignmentRate(alignmentStatus.getAlignmentRate());
            r.setHisat2SummaryPath(alignmentStatus.getSummary());
            r.setFastpHtmlPath(preAlignmentStatus.getReport());
            r.setReferenceGenomePath(hisat2Index);
            r.setReferenceAnnotationPath(stringTieAnnotation);
            // In Kallisto mode the reference genome path is replaced by the recorded Kallisto
            // index.
            if (isKallisto()) {
                r.setMethod("Kallisto");
                r.setReferenceGenomePath(Path.of(recordedConfiguration.getAsJsonObject("kallisto_index").get("path").getAsString()));
            }
            r.setInputFastqPaths(grouped.get(processTable.getValueAt(i, 0)));
            list.add(r);
        }
        return list;
    }

    /**
     * Starts import preparation once; repeated Next clicks while busy, or after it is ready, do
     * nothing.
     */
    private void prepareSampleImport() {
        if (importPreparation.busy() || importPreparation.ready()) {
            return;
        }
        importPreparationStarted = System.nanoTime();
        List<RnaSeqPipelineResult> snapshot;
        Map<String, String> versions;
        // The snapshot is taken here because it reads Swing tables; if it throws, the error is
        // handed to importPreparation as a task that rethrows, so the overlay, the failure dialog
        // and the failure record take the same path as a background failure.
        try {
            snapshot = snapshotImportResults();
            // Copied so later changes to importVersions cannot reach the background preparation.
            versions = Map.copyOf(importVersions);
        } catch (Exception preparationError) {
            importPreparation.start(() -> {
                throw preparationError;
            }, this::blockImportInteraction, ignored -> {
            }, this::importPreparationFailed, this::recordImportPreparationFailure);
            return;
        }
        importPreparation.start(() -> {
            // event() returns false when the event cannot be recorded; that is treated as a
            // failure so preparation never proceeds unrecorded.
            if (!runLog.event("IMPORT_PREPARATION_STARTED", null,
                    Map.of("samples", snapshot.size(),
                            "version_source", "completed_pipeline_cache"))) {
                throw new IOException("Cannot record sample import preparation");
            }
            List<RnaSeqPipelineResult> prepared =
                    PipelineImportPreparation.prepareResults(snapshot, versions);
            if (!runLog.event("IMPORT_PREPARATION_READY", null,
                    Map.of("samples", prepared.size(), "elapsed_ms",
                            (System.nanoTime() - importPreparationStarted) / 1_000_000L))) {
                throw new IOException("Cannot record completed sample import preparation");
            }
            return prepared;
        }, this::blockImportInteraction, prepared -> {
            // The unblock is deferred and skipped if a newer overlay was started, while dispose
            // runs now and, with preparation ready, closes the dialog.
            long generation = importUiGeneration;
            SwingUtilities.invokeLater(() -> {
                if (generation == importUiGeneration) {
                    unblockImportInteraction();
                }
            });
            dispose();
        }, this::importPreparationFailed, this::recordImportPreparationFailure);
    }

    /**
     * Records the failure in the run log when one exists and always logs it as a warning;
     * completed analysis results are left in place.
     */
    private void recordImportPreparationFailure(Throwable error) {
        if (runLog != null) {
            runLog.event("IMPORT_PREPARATION_FAILED", null,
                    Map.of("reason", error.toString(),
                            "analysis_results_retained", true,
                            "elapsed_ms",
                            (System.nanoTime() - importPreparationStarted) / 1_000_000L));
        }
        LOGGER.log(Level.WARNING, "Sample import preparation failed; completed results retained", error);
    }

    /**
     * Restores the UI and switches the button to Retry; clicking it calls dispose, which starts
     * preparation again because it is not ready.
     */
    private void importPreparationFailed(Throwable error) {
        unblockImportInteraction();
        importPreparationRetry = true;
        updateCloseButton();
        JOptionPane.showMessageDialog(this,
                "Could not prepare sample import.\n\nResults from completed processing steps have been saved.\n" +
                        "Click Retry to continue to Sample Import using these results.\n\n" +
                        "Details: " + error.getMessage(),
                "Sample Import",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Three states: Close when no run has succeeded with at least one result, Next when continuing
     * is possible, and Retry after a failed import preparation.
     */
    private void updateCloseButton() {
        boolean canContinue = pipelineSucceeded && !results.isEmpty();
        if (!canContinue) {
            importPreparationRetry = false;
        }
        closeButton.setText(canContinue ? importPreparationRetry ? "Retry" : "Next" : "Close");
        closeButton.setToolTipText(canContinue
                ? importPreparationRetry
                ? "Retry preparing Sample Import using saved results"
                : "Continue to Sample Import"
                : "Close this window");
        // While continuing, fill is off and the button is opaque, so its own background colour is
        // painted.
        closeButton.setBackground(canContinue ? new Color(200, 230, 201) : closeButtonBackground);
        closeButton.setForeground(canContinue ? new Color(21, 57, 29) : closeButtonForeground);
        closeButton.setFont(canContinue ? closeButtonFont.deriveFont(Font.BOLD) : closeButtonFont);
        closeButton.setContentAreaFilled(!canContinue && closeButtonContentAreaFilled);
        closeButton.setOpaque(canContinue || closeButtonOpaque);
        // Enter then continues to import; the default button is cleared only if it was this
        // button, so the Run default set on open is not removed.
        if (canContinue) {
            getRootPane().setDefaultButton(closeButton);
        } else if (getRootPane().getDefaultButton() == closeButton) {
            getRootPane().setDefaultButton(null);
        }
    }

    /**
     * Covers the dialog with a wait overlay and swallows input until unblockImportInteraction; the
     * generation bump invalidates any earlier deferred unblock.
     */
    private void blockImportInteraction() {
        ++importUiGeneration;
        importPreviousGlass = getGlassPane();
        importPreviousGlassVisible = importPreviousGlass.isVisible();
        saveAndDisableImportComponents(getContentPane());

        JPanel overlay = new JPanel(new GridBagLayout());
        JPanel message = new JPanel();
        message.setLayout(new BoxLayout(message, BoxLayout.Y_AXIS));
        message.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        message.add(new JLabel("Preparing sample import…"));
        message.add(Box.createVerticalStrut(12));
        JProgressBar spinner = new JProgressBar();
        spinner.setIndeterminate(true);
        message.add(spinner);
        overlay.add(message);
        overlay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Empty mouse listeners make the glass pane consume clicks and drags so they do not reach
        // components below.
        overlay.addMouseListener(new MouseAdapter() {
        });
        overlay.addMouseMotionListener(new MouseMotionAdapter() {
        });
        overlay.addMouseWheelListener(event -> event.consume());
        // A dispatcher that returns true swallows every key event passing through the current
        // focus manager while it is installed.
        importKeyBlocker = event -> true;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(importKeyBlocker);
        setGlassPane(overlay);
        overlay.setVisible(true);
    }

    /**
     * Records each component's state before disabling it, depth-first through containers, so
     * restoring returns already-disabled components to disabled.
     */
    private void saveAndDisableImportComponents(java.awt.Component component) {
        importEnabledStates.put(component, component.isEnabled());
        component.setEnabled(false);
        if (component instanceof Container container) {
            for (java.awt.Component child : container.getComponents()) {
                saveAndDisableImportComponents(child);
            }
        }
    }

    /**
     * Each part is guarded, so calling this again after it has already run does nothing.
     */
    private void unblockImportInteraction() {
        if (importKeyBlocker != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(importKeyBlocker);
            importKeyBlocker = null;
        }
        importEnabledStates.forEach(java.awt.Component::setEnabled);
        importEnabledStates.clear();
        if (importPreviousGlass != null) {
            getGlassPane().setVisible(false);
            setGlassPane(importPreviousGlass);
            importPreviousGlass.setVisible(importPreviousGlassVisible);
            importPreviousGlass = null;
        }
    }

    /**
     * ユーザが閉じるボタンやEscキーを押したときに呼ばれる
     * 実行中の場合は確認してからパイプラインを中断する
     */
    @Override
    public void dispose() {
        // Refuses to close while import preparation runs.
        if (importPreparation.busy()) {
            return;
        }
        // 停止・中止しようとしたときに呼ばれたときは何もしない
        if (interruptionPending) {
            return;
        }
        // Idle means no running worker, no unconfirmed worker and no blocked cleanup; otherwise
        // the user is asked to confirm and the close goes through interruptPipeline.
        if (worker == null && interruptedWorker == null && !cleanupBlocked) {
            // After a successful run, the first close starts import preparation instead; its
            // success callback calls dispose again, and that call, now ready, reaches
            // super.dispose.
            if (pipelineSucceeded && !results.isEmpty() && !importPreparation.ready()) {
                prepareSampleImport();
                return;
            }
            // 一時停止ボタンを初期状態に戻す
            pauseOrResumeButton.setAction(new PauseAction());
            // Restores htsjdk's print stream before the window goes away.
            Log.setGlobalPrintStream(backupStream);
            super.dispose();
            return;
        }

        if (JOptionPane.showConfirmDialog(this,
                "The pipeline process is still running.\n Are you sure to quit it?",
                null, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
            // CLOSE disposes only after the background processes are confirmed stopped.
            interruptPipeline(Interruption.CLOSE, null);
        }
    }

    /**
     * Kallisto reports pseudoalignment and gene counts in place of alignment and transcript
     * counts.
     */
    private String[] processColumns() {
        return isKallisto() ? new String[]{"Sample", "Filter-passing Reads",
                "% Pseudoalignment Rate", "# Genes"} : COLUMN_NAMES_PROCESS;
    }

    /**
     * Called from the Kallisto panel; stores the panel and field values into the preference first
     * so the comparison uses what is on screen. Errors, including IllegalArgumentException from
     * missing settings or samples, are shown in a dialog.
     */
    private void compareKallistoStrands() {
        try {
            kallistoParameters.save();
            preference.setHisat2Index(hisat2IndexTextField.getText());
            preference.setStringTieAnnotation(referenceAnnotationTextField.getText());
            if (!preference.allValuesSetCorrectly()) {
                throw new IllegalArgumentException("Complete Kallisto settings first.");
            }
            LinkedHashMap<String, List<Path>> samples = PrepareTable.tableModelToGroup(prepareTableModel);
            if (samples.isEmpty()) {
                throw new IllegalArgumentException("Select a FASTQ folder and at least one sample first.");
            }
            // The first sample is preselected; cancelling returns null and nothing is shown.
            String sample = (String) JOptionPane.showInputDialog(this, "Choose one sample for comparison",
                    "Compare Strand Conditions", JOptionPane.PLAIN_MESSAGE, null, samples.keySet().toArray(),
                    samples.keySet().iterator().next());
            if (sample != null) {
                KallistoStrandComparison.show(this, (KallistoPreference) preference, sample,
                        samples.get(sample), Path.of(directoryTextField.getText()));
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Strand Comparison",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * すべての入力が正しいかどうかを返す。
     *
     * @return すべての入力が正しいとき true、そうでない場合は false
     */
    private boolean validInputs() {
        // Index and annotation are validated through the preference's checks on the current field
        // text, not on stored values. At least one row must have column 3 checked; e.g. three
        // unchecked rows give false.
        if (checkingInputHistory) {
            return false;
        }
        // 設定が正しいかを確認
        if (!preference.isValidHisat2Index(hisat2IndexTextField.getText())) {
            return false;
        }
        if (!preference.isValidStringTieAnnotation(referenceAnnotationTextField.getText())) {
            return false;
        }
        // サンプルが選択されているかを確認
        boolean checked = false;
        for (int row = 0; row < prepareTable.getRowCount(); row++) {
            if ((Boolean) prepareTable.getValueAt(row, 3)) {
                checked = true;
                break;
            }
        }
        return checked;
    }

    /**
     * Runボタンの有効無効を変更する
     * @param enabled 有効にするかどうか
     */
    private void setRunButtonsEnabled(boolean enabled) {
        runAction.setEnabled(enabled);
    }

    /**
     * FASTQファイルが存在する場合、テーブルに情報を取り込み、入力系を管理する
     */
    private void fillDirectoryAndFilesIfValid() {
        // Bumping the generation discards any history check still in flight; the table is emptied
        // first, so an invalid or FASTQ-less folder leaves an empty table and Run disabled.
        ++inputHistoryGeneration;
        checkingInputHistory = false;
        prepareTable.setEnabled(true);
        prepareTable.resetRestrictions();
        inputHistoryMessage.setText(" ");
        prepareTableModel.setDataVector(new Object[][]{}, PrepareTable.COLUMN_NAMES);
        final String text = directoryTextField.getText();
        if (PathUtils.isValidReadableAndWritableDirectory(text)) {
            final Path directory = Path.of(text);
            List<Path> fastqFiles = FastqFileUtils.listFastqFiles(directory);
            if (fastqFiles.isEmpty()) {
                return;
            }
            fillDirectoryAndFiles(directory.toFile(), fastqFiles);
        }
    }

    /**
     * FASTQファイルの処理を行う。
     * @param directory directory
     * @param fastqFiles FASTQファイルのリスト
     */
    private void fillDirectoryAndFiles(File directory, List<Path> fastqFiles) {
        // Normalises the field to an absolute path and regroups files with the paired flag; paired
        // mode uses taller rows. The history check then disables the table until it finishes.
        directoryTextField.setText(directory.getAbsolutePath());
        directoryTextField.setCaretPosition(0);
        prepareTableModel.setDataVector(PrepareTable.groupToTableData(
                        FastqFileUtils.groupFastqFiles(fastqFiles, !singleEndButton.isSelected())),
                PrepareTable.COLUMN_NAMES);
        if (singleEndButton.isSelected()) {
            prepareTable.setRowHeight(18);
        } else {
            prepareTable.setRowHeight(30);
        }
        checkInvalidInputHistory(directory.toPath());
        prepareTable.requestFocus();
    }

    /**
     * 作業フォルダは完了時・停止/失敗後・キャンセル後も常に保持する。
     */
    private void retainWorkingDirectory() {
        // Records only a retention event; the trial directory is never deleted here.
        if (runLog != null) {
            runLog.event("RUN_FILES_RETAINED", null,
                    Map.of("path", workingDirectory,
                            "policy", "completed outputs, inputs, logs and management files retained"));
        }
    }

    /**
     * リード長下処理とアセンブリのワークを実行する
     */
    private void runWorker() {
        // The new Worker takes the head of taskDeque; a fresh scheduler repaints the table every
        // second while it is showing. Any previous scheduler has been shut down by cancelWorker in
        // beginTrial.
        worker = new Worker(taskDeque);
        worker.execute();
        periodicalTablePainter = Executors.newScheduledThreadPool(1);
        periodicalTablePainter.scheduleAtFixedRate(
                () -> {
                    try {
                        SwingUtilities.invokeAndWait(() -> {
                            if (processTable.isShowing()) {
                                processTable.repaint();
                            }
                        });
                    } catch (InterruptedException | InvocationTargetException e) {
                        // Ignore, ignore
                    }
                },
                0, 1, TimeUnit.SECONDS);
    }

    /**
     * Starts a fresh interruption request; the three-argument form with recheck true is used only
     * by the termination recheck timer.
     */
    private void interruptPipeline(Interruption reason, Throwable cause) {
        interruptPipeline(reason, cause, false);
    }

    /**
     * Stops or pauses the run. The background part stops the worker's processes and runs cleanup
     * with a 10 s limit; done() then decides from clean/stopped what the UI and the journal
     * record. A recheck neither cancels retries nor bumps the generation, so its timer still
     * matches.
     */
    private void interruptPipeline(Interruption reason, Throwable cause, boolean recheck) {
        if (importPreparation.busy() || importPreparation.ready()) {
            return;
        }
        if (!recheck) {
            // Any pending automatic retry is cancelled, recording the lowercased reason, e.g.
            // "pause".
            cancelAutomaticRetry(reason.name().toLowerCase(Locale.ROOT));
        }
        if (interruptionPending) {
            return;
        }
        if (terminationRecheck != null) {
            terminationRecheck.stop();
            terminationRecheck = null;
        }
        if (!recheck) {
            ++terminationRequestGeneration;
        }
        long requestGeneration = terminationRequestGeneration;
        interruptionPending = true;
        pipelineSucceeded = false;
        updateCloseButton();
        // An unconfirmed worker left by a previous request is the one to stop when no worker is
        // active.
        Worker stopping = worker != null ? worker : interruptedWorker;
        // Captured so the callbacks below write to this run's journal even if a new trial replaces
        // runLog.
        PipelineRunLog journal = runLog;
        if (journal != null && recheck) {
            journal.event("STOPPING_RECHECK", null, Map.of("request", reason.name()));
        } else if (journal != null && reason != Interruption.ERROR) {
            journal.event(reason.name() + "_REQUESTED", null, Map.of());
        }
        stopButton.setEnabled(false);
        pauseOrResumeButton.setEnabled(false);
        progressBar.setEnabled(false);
        if (periodicalTablePainter != null) {
            periodicalTablePainter.shutdown();
        }
        // Cancellation is requested on the execution before the SwingWorker is cancelled with
        // interruption.
        if (stopping != null && stopping.execution != null) {
            stopping.execution.requestCancellation();
        }
        if (stopping != null && !stopping.isDone()) stopping.cancel(true);
        new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                // With no worker or no execution there is nothing to stop, so cleanup counts as
                // complete.
                return stopping == null || stopping.execution == null
                        || stopping.execution.stopAndCleanup(Duration.ofSeconds(10));
            }

            @Override
            protected void done() {
                boolean clean = false;
                try {
                    clean = get();
                } catch (Exception ex) {
                    if (journal != null) {
                        journal.event("CLEANUP_DEFERRED", null, Map.of("reason", ex.toString()));
                    }
                }
                interruptionPending = false;
                // Processes count as stopped if cleanup finished, nothing was running, or the
                // execution reports its processes stopped despite an incomplete cleanup.
                boolean stopped = clean || stopping == null || stopping.execution == null
                        || stopping.execution.processesStopped();
                cleanupBlocked = !clean;
                // Kept when termination is unconfirmed so Resume stays ignored and the recheck can
                // find the same worker.
                interruptedWorker = stopped ? null : stopping;
                if (stopping != null && stopping.task() != null) {
                    // A task that finished before cancellation took effect is recorded as
                    // completed; otherwise it is marked ERROR or CANCELLED, and a clean pause puts
                    // it back at the front of its deque.
                    if (stopping.execution != null && stopping.execution.succeeded()) {
                        stopping.updateCompletedTask(stopping.execution.result());
                    } else {
                        stopping.updateInterruptedTask(reason == Interruption.ERROR);
                        if (reason == Interruption.PAUSE && clean) stopping.requeue();
                    }
                }
                worker = null;
                if (stopped) Log.setGlobalPrintStream(backupStream);
                retainWorkingDirectory();
                if (journal != null && reason != Interruption.ERROR) {
                    journal.event("RUN_" + (reason == Interruption.PAUSE ? "PAUSED"
                                    : reason == Interruption.STOP ? "STOPPED" : "CLOSED"),
                            null, Map.of("cleanup_complete", clean,
                                    "process_stop_confirmed", stopped));
                }
                if (journal != null && reason == Interruption.ERROR) {
                    journal.event("RUN_ERROR_STOPPED", null,
                            Map.of("cleanup_complete", clean,
                                    "process_stop_confirmed", stopped));
                }
                // The journal is finished in the background only once processes are confirmed
                // stopped.
                if (stopped && journal != null) {
                    new SwingWorker<Void, Void>() {
                        @Override
                        protected Void doInBackground() {
                            journal.finish();
                            return null;
                        }
                    }.execute();
                }
                // Waiting messages are logged on the first attempt only, so rechecks do not repeat
                // them.
                if (!stopped && !recheck) {
                    log(List.of(reason == Interruption.PAUSE || reason == Interruption.STOP
                            ? "Waiting for background work to stop. Files are retained. "
                            + "Termination will be checked again automatically."
                            : "Background termination could not be confirmed. Files have been retained."));
                } else if (stopped && !clean) {
                    log(List.of(reason == Interruption.STOP
                            ? "Processes have stopped. Temporary files were retained; a new run can be started from preparation."
                            : "Processes have stopped but temporary cleanup was deferred. Files are retained; use Stop to return to preparation."));
                }
                if (reason == Interruption.CLOSE) {
                    // Bypasses the overridden dispose because its guards would ask again.
                    if (stopped) {
                        results.clear();
                        transcriptResults.clear();
                        Log.setGlobalPrintStream(backupStream);
                        RnaSeqPipelineDialog.super.dispose();
                    } else {
                        stopButton.setEnabled(true);
                    }
                } else if (reason == Interruption.STOP) {
                    if (stopped) {
                        resetAfterStop();
                    } else stopButton.setEnabled(true);
                } else if (reason == Interruption.PAUSE) {
                    pauseOrResumeButton.setAction(new ResumeAction());
                    // Resume becomes available only when termination was confirmed.
                    pauseOrResumeButton.setEnabled(stopped);
                    stopButton.setEnabled(true);
                } else {
                    stopButton.setEnabled(true);
                    String message = cause == null ? "The process failed." : String.valueOf(cause.getMessage());
                    log(List.of(message));
                    // The message is wrapped at 80 columns, and no dialog is shown once the window
                    // is gone.
                    if (isDisplayable()) JOptionPane.showMessageDialog(RnaSeqPipelineDialog.this,
                            WordUtils.wrap(message, ERROR_DIALOG_WRAP_LENGTH, "\n", true),
                            null,
                            JOptionPane.ERROR_MESSAGE);
                }
                if (!stopped && (reason == Interruption.PAUSE || reason == Interruption.STOP
                        || reason == Interruption.CLOSE)) {
                    // Rechecks after 2 s only while this is still the latest request for the same
                    // journal and worker, cleanup is still blocked and the dialog is alive; ERROR
                    // requests get no recheck.
                    terminationRecheck = new Timer(2_000, event -> {
                        if (terminationRequestGeneration == requestGeneration
                                && runLog == journal && interruptedWorker == stopping
                                && cleanupBlocked && isDisplayable()) {
                            interruptPipeline(reason, cause, true);
                        }
                    });
                    terminationRecheck.setRepeats(false);
                    terminationRecheck.start();
                }
            }
        }.execute();
    }

    /**
     * 停止のあとに入力系が編集できるようにする。
     */
    private void resetAfterStop() {
        // Returns to the preparation card with editable inputs. Clearing taskDeque makes
        // ResumeAction ignore clicks until a new run starts.
        if (kallistoParameters != null) {
            kallistoParameters.running(false);
            kallistoParameters.readType(singleEndButton.isSelected());
        }
        cleanupBlocked = false;
        deferredCleanupNotice = null;
        results.clear();
        transcriptResults.clear();
        pipelineSucceeded = false;
        updateCloseButton();
        setTitle(isKallisto() ? PREPARING_TITLE + " (Kallisto)" : PREPARING_TITLE);

        pauseOrResumeButton.setAction(new PauseAction());
        processTableModel.setDataVector(new Object[][]{}, processColumns());

        taskDeque = null;

        // 実行中に無効している入力を有効にする
        hisat2IndexTextField.setEditable(true);
        chooseHisat2IndexAction.setEnabled(true);
        referenceAnnotationTextField.setEditable(true);
        chooseReferenceAnnotationAction.setEnabled(true);
        singleEndButton.setEnabled(true);
        pairedEndButton.setEnabled(true);
        directoryTextField.setEditable(true);
        chooseDirectoryAction.setEnabled(true);
        openPreferencesAction.setEnabled(true);
        ((CardLayout) samplePanel.getLayout()).previous(samplePanel);

        // 中止した場合には Run をすぐに可能にする
        setRunButtonsEnabled(validInputs());
        directoryTextField.requestFocus();
    }

    /**
     * 現在のワークを中止する
     */
    private void cancelWorker() {
        // Drops the worker reference and stops repainting; the execution's processes are not
        // stopped here.
        if (worker != null && !worker.isDone()) {
            worker.cancel(true);
        }
        worker = null;
        if (periodicalTablePainter != null) {
            periodicalTablePainter.shutdown();
        }
    }

    /**
     * Each chunk is trimmed for the text area but logged untrimmed; the caret moves to the end so
     * the view follows new output.
     */
    private void log(List<String> chunks) {
        for (String chunk : chunks) {
            logTextArea.append(chunk.trim());
            logTextArea.append("\n");
            LOGGER.info(chunk);
        }
        logTextArea.setCaretPosition(logTextArea.getDocument().getLength());
    }

    /**
     * Creates the trial's journal and records a RUN_STARTED event describing inputs, tools,
     * policies and the JVM. beginTrial passes parallel true and deleteIntermediates false; both
     * are only recorded here.
     */
    private void initializeRunLog(LinkedHashMap<String, List<Path>> grouped, boolean parallel,
                                  boolean deleteIntermediates) {
        runLog = new PipelineRunLog(workingDirectory);
        Map<String, Object> configuration = new LinkedHashMap<>();
        configuration.put("working_directory", workingDirectory);
        configuration.put("processing_method", isKallisto() ? "kallisto" : "hisat2_stringtie");
        configuration.put("final_cleanup_plan_version", 1);
        configuration.put("execution_origin", trialOrigin);
        configuration.put("automatic_retry", automaticRetry.snapshot());
        configuration.put("execution_mode_policy",
                Map.of("schema_version", 1,
                        "fastp", "folder_history_then_two_thirds_thread_reduction",
                        "stringtie", "automatic_high_speed",
                        "hisat2", "folder_history_then_two_thirds_thread_reduction",
                        "sam_to_bam", "independent_folder_history_then_two_thirds_thread_reduction",
                        "bam_compression_level", 9));
        configuration.put("input_directory", directoryTextField.getText());
        configuration.put("paired_end", pairedEndButton.isSelected());
        configuration.put("parallel", parallel);
        configuration.put("available_processors", Runtime.getRuntime().availableProcessors());
        configuration.put("delete_intermediates", deleteIntermediates);
        configuration.put("sam_deleted_after_conversion_even_when_keep_selected", false);
        configuration.put("cleanup_policy_version", 2);
        configuration.put("bam_validation_version", 1);
        configuration.put("artifact_validation_version", 1);
        configuration.put("hisat2_temporary_directory_isolation", 1);
        configuration.put("inputs_retained_pending_validation", true);
        configuration.put("sample_order", new ArrayList<>(grouped.keySet()));
        List<Map<String, Object>> samples = new ArrayList<>();
        // Each sample entry lists its reads in order as journal file descriptors.
        grouped.forEach((sample, paths) -> samples.add(Map.of("sample", sample,
                "reads_in_order", paths.stream().map(PipelineRunLog::file).collect(Collectors.toList()))));
        configuration.put("samples", samples);
        // On later trials the first trial's observations are recorded as "samples" and the current
        // ones kept alongside, deep-copied so the stored array is not shared.
        if (selectedInputObservations != null) {
            configuration.put("current_input_observations", samples);
            configuration.put("samples", selectedInputObservations.deepCopy());
        }
        if (requestedSourceDirectory != null) {
            configuration.put("requested_source_directory", requestedSourceDirectory);
        }
        configuration.put("fastp_executable", PipelineRunLog.file(Path.of(preference.getFastpExecutable())));
        configuration.put("fastp_options", preference.getFastpOptions());
        if (isKallisto()) {
            // KallistoPreference reuses the HISAT2 and StringTie accessor names for its
            // executable, index and annotation.
            KallistoPreference kallisto = (KallistoPreference) preference;
            configuration.put("kallisto_executable", PipelineRunLog.file(
                    Path.of(kallisto.getHisat2Executable())));
            configuration.put("kallisto_index", PipelineRunLog.file(Path.of(kallisto.getHisat2Index())));
            configuration.put("annotation", PipelineRunLog.file(Path.of(kallisto.getStringTieAnnotation())));
            Map<String, Object> kallistoParameters = new LinkedHashMap<>();
            kallistoParameters.put("strand", kallisto.strand());
            // Fragment mean and sd are recorded only for single-end reads.
            if (singleEndButton.isSelected()) {
                kallistoParameters.put("fragment_mean", kallisto.mean());
                kallistoParameters.put("fragment_sd", kallisto.sd());
            }
            configuration.put("kallisto_parameters", kallistoParameters);
            configuration.put("gene_aggregation", "Sum est_counts and TPM by Gene ID; retain fractional"
                    + " counts; no additional length correction");
        } else {
            configuration.put("hisat2_executable", PipelineRunLog.file(
                    Path.of(preference.getHisat2Executable())));
            Path indexPath = Path.of(preference.getHisat2Index());
            String indexBasename = Hisat2Task.getIndexBasename(indexPath);
            List<Map<String, Object>> indexFiles = new ArrayList<>();
            // All eight index files are recorded from the basename; e.g. basename "grch38" gives
            // grch38.1.ht2 through grch38.8.ht2 beside the chosen file.
            for (int index = 1; index <= 8; ++index) {
                indexFiles.add(PipelineRunLog.file(
                        indexPath.resolveSibling(indexBasename + "." + index + ".ht2")));
            }
            configuration.put("hisat2_index_files", indexFiles);
            configuration.put("stringtie_executable", PipelineRunLog.file(
                    Path.of(preference.getStringTieExecutable())));
            configuration.put("annotation", PipelineRunLog.file(Path.of(preference.getStringTieAnnotation())));
        }
        configuration.put("subio_version", Subio.VERSION.toString());
        configuration.put("build", PipelineRunLog.buildInformation());
        configuration.put("java_version", System.getProperty("java.runtime.version"));
        configuration.put("java_vendor", System.getProperty("java.vendor"));
        configuration.put("os", System.getProperty("os.name") + " " + System.getProperty("os.version"));
        configuration.put("jvm_arguments", ManagementFactory.getRuntimeMXBean().getInputArguments());
        configuration.put("max_heap_bytes", Runtime.getRuntime().maxMemory());
        configuration.put("garbage_collectors", ManagementFactory.getGarbageCollectorMXBeans().stream()
                .map(GarbageCollectorMXBean::getName).collect(Collectors.toList()));
        configuration.put("snappy_disabled", Defaults.DISABLE_SNAPPY_COMPRESSOR);
        configuration.put("htsjdk_version", SamReader.class.getPackage().getImplementationVersion());
        configuration.put("bam_writer", Map.of("compression_level", 9,
                "create_index", true, "async_write", false, "presorted_input", true));
        configuration.put("bam_execution_version", 2);
        configuration.put("bam_sorting", "explicit_coordinate_sort_on_tracked_executor");
        configuration.put("identity_limit", "Content identities and stage compatibility are "
                + "recorded by background resume planning.");
        configuration.put("resume_implemented", true);
        configuration.put("process_id", ProcessHandle.current().pid());
        // Kallisto overwrites the HISAT2-oriented mode policy and drops keys that describe only
        // BAM and HISAT2 work.
        if (isKallisto()) {
            configuration.put("execution_mode_policy", Map.of(
                    "fastp", "folder_history_then_two_thirds_thread_reduction",
                    "kallisto", "independent_folder_history_then_two_thirds_thread_reduction"));
            for (String key : List.of("bam_validation_version", "bam_writer",
                    "bam_execution_version", "bam_sorting",
                    "hisat2_temporary_directory_isolation", "htsjdk_version",
                    "sam_deleted_after_conversion_even_when_keep_selected")) {
                configuration.remove(key);
            }
        }
        // The process start instant is recorded only when the platform reports it.
        ProcessHandle.current().info().startInstant()
                .ifPresent(start -> configuration.put("process_started_at", start.toString()));
        runLog.event("RUN_STARTED", null, configuration);
    }

    /**
     * HISAT2用ファイルの選択が行われたときに他の項目も更新するための検証機能を備えたテキストフィールド
     */
    private class ReadableInputVerifier extends ReadableFileInputVerifier {
        /**
         * Keeps the base verification result and additionally re-evaluates Run.
         */
        public ReadableInputVerifier(YappyTextField component, String name, String... extensions) {
            super(component, name, extensions);
        }

        @Override
        public boolean verify(JComponent input) {
            boolean valid = super.verify(input);
            setRunButtonsEnabled(validInputs());
            return valid;
        }
    }

    /**
     * HISAT2用ファイルのドラッグ時に他の項目も更新するためのテキストドロップ処理
     */
    private class ReadableTransferHandler extends ReadableFileTransferHandler {
        public ReadableTransferHandler(JTextComponent component, String... extensions) {
            super(component, extensions);
        }

        /**
         * Run is enabled only when the drop was accepted and all inputs are valid.
         */
        @Override
        public boolean importData(TransferSupport support) {
            boolean importable = super.importData(support);
            setRunButtonsEnabled(importable && validInputs());
            return importable;
        }
    }

    /**
     * HISAT2用ファイル選択時に、他の項目も設定するファイル選択アクション
     */
    private class ChooseReadableAction extends ChooseFileAction {
        public ChooseReadableAction(JTextField component, FileFilter fileFilter) {
            super(component, fileFilter);
        }

        /**
         * The chooser updates the field first, so the check that follows sees the chosen path.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            setRunButtonsEnabled(validInputs());
        }
    }

    /**
     * paired end か single endかの項目が変更されたときに、サンプル選択項目を更新する
     */
    private class ReadTypeItemListener implements ItemListener {
        /**
         * Fires for both selection and deselection; either way the table is regrouped with the new
         * pairing.
         */
        @Override
        public void itemStateChanged(ItemEvent e) {
            fillDirectoryAndFilesIfValid();
        }
    }

    /**
     * FASTQファイルが存在するかを確認する
     */
    private class DirectoryInputVerifier extends ReadableAndWritableDirectoryInputVerifier {
        public DirectoryInputVerifier(YappyTextField component) {
            super(component);
        }

        @Override
        public boolean verify(JComponent input) {
            // Only new, non-empty text is fully checked; lastValue comes from the base verifier.
            // Empty or unchanged text returns true so focus can leave.
            String text = ((JTextComponent) input).getText();
            if (!StringUtils.isEmpty(text) && !Objects.equals(text, lastValue)) {
                boolean valid = super.verify(input);
                // 新しい値のときのみ読み取り可能などの確認をする
                if (valid && FastqFileUtils.listFastqFiles(Path.of(text)).isEmpty()) {
                    Toolkit.getDefaultToolkit().beep();
                    FastqFileUtils.showEmptyDirectoryMessageDialog(input);
                    valid = false;
                }
                // Runs even for a rejected path, which empties the table.
                fillDirectoryAndFilesIfValid();
                setRunButtonsEnabled(validInputs());
                return valid;
            } else {
                setRunButtonsEnabled(validInputs());
            }
            return true;
        }
    }

    /**
     * テキストフィールドにFASTQディレクトリがドロップされたときにサンプルなどの設定をする
     */
    private class TextFieldDirectoryTransferHandler extends ReadableAndWritableDirectoryTransferHandler {
        public TextFieldDirectoryTransferHandler(JTextComponent component) {
            super(component);
        }

        @Override
        protected boolean accept(File directory) {
            final boolean accepted = super.accept(directory);
            if (!accepted) {
                return false;
            }
            // テーブルの更新
            List<Path> fastqFiles = FastqFileUtils.listFastqFiles(directory.toPath());
            if (fastqFiles.isEmpty()) {
                Toolkit.getDefaultToolkit().beep();
                FastqFileUtils.showEmptyDirectoryMessageDialog(RnaSeqPipelineDialog.this);
                return false;
            }
            // FASTQディレクトリがドロップされたとき
            fillDirectoryAndFiles(directory, fastqFiles);
            setRunButtonsEnabled(validInputs());
            return true;
        }

        @Override
        public boolean importData(TransferSupport support) {
            boolean importable = super.importData(support);
            setRunButtonsEnabled(importable && validInputs());
            return importable;
        }
    }

    /**
     * テーブルにFASTQディレクトリがドロップされたときの処理
     */
    private class TableDirectoryTransferHandler extends TransferHandler {
        @Override
        public boolean canImport(TransferSupport support) {
            return DnDUtils.canImport(support, DataFlavor.javaFileListFlavor);
        }

        /**
         * Accepts exactly one dropped directory that is readable and writable and contains FASTQ
         * files; transfer errors make it return false.
         */
        @Override
        public boolean importData(TransferSupport support) {
            if (!canImport(support)) {
                return false;
            }

            if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                return false;
            }

            try {
                // import only one directory
                @SuppressWarnings("unchecked")
                List<File> fileList = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                if (1 != fileList.size()) {
                    return false;
                }
                final File directory = fileList.get(0);
                final String path = directory.getPath();
                if (!PathUtils.isValidReadableAndWritableDirectory(path)) {
                    return false;
                }
                List<Path> fastqFiles = FastqFileUtils.listFastqFiles(directory.toPath());
                if (fastqFiles.isEmpty()) {
                    Toolkit.getDefaultToolkit().beep();
                    FastqFileUtils.showEmptyDirectoryMessageDialog(support.getComponent());
                    return false;
                }
                // テーブルの更新
                fillDirectoryAndFiles(directory, fastqFiles);
                setRunButtonsEnabled(validInputs());
                return true;
            } catch (UnsupportedFlavorException | IOException ignored) {
                // Ignore, ignore
            }
            return false;
        }
    }

    /**
     * FASTQディレクトリ選択アクション
     */
    private class ChooseDirectoryAction extends AbstractAction {
        public ChooseDirectoryAction() {
            super(String.format("Choose Directory%s", FrameworkComponentUtilities.ELLIPSIS));
        }

        /**
         * Directory-only chooser with single selection; cancelling or selecting nothing leaves the
         * form unchanged.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fileChooser = new AdvancedFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setMultiSelectionEnabled(false);
            int value = fileChooser.showOpenDialog(RnaSeqPipelineDialog.this);
            if (value != JFileChooser.APPROVE_OPTION) {
                return;
            }
            final File directory = fileChooser.getSelectedFile();
            if (directory == null) {
                return;
            }
            // テーブルの更新
            List<Path> fastqFiles = FastqFileUtils.listFastqFiles(directory.toPath());
            if (fastqFiles.isEmpty()) {
                Toolkit.getDefaultToolkit().beep();
                FastqFileUtils.showEmptyDirectoryMessageDialog(RnaSeqPipelineDialog.this);
                return;
            }
            // FASTQディレクトリが選択されたとき
            fillDirectoryAndFiles(directory, fastqFiles);
            setRunButtonsEnabled(validInputs());
            directoryTextField.requestFocus();
        }
    }

    /**
     * ワーカーの進行状況をプログレスバーに反映させる
     */
    private class ProgressListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // SwingWorker progress runs from 0 to 100 and maps directly onto the bar.
            if (Objects.equals("progress", evt.getPropertyName())) {
                progressBar.setValue((Integer) evt.getNewValue());
            }
        }
    }

    /**
     * [Run]アクション
     */
    private class RunAction extends AbstractAction {
        public RunAction() {
            super("Run");
        }

        /**
         * Locks the inputs, switches to the process card, snapshots the checked samples and starts
         * the first trial.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Ignored while an interruption is still settling or cleanup is blocked.
            if (interruptionPending || cleanupBlocked) {
                return;
            }

            stopButton.setEnabled(true);
            setTitle(PROCESSING_TITLE);
            if (kallistoParameters != null) {
                // Invalid Kallisto parameters abort the run with a message before any input is
                // locked.
                try {
                    kallistoParameters.save();
                } catch (IllegalArgumentException ex) {
                    JOptionPane.showMessageDialog(RnaSeqPipelineDialog.this, ex.getMessage());
                    return;
                }
                kallistoParameters.running(true);
            }

            // [設定] を経ずに変更されたときなどに HISAT2 index file と Annotation file の値を更新する
            preference.setHisat2Index(hisat2IndexTextField.getText());
            preference.setStringTieAnnotation(referenceAnnotationTextField.getText());

            // 入力系を無効にする
            hisat2IndexTextField.setEditable(false);
            chooseHisat2IndexAction.setEnabled(false);
            referenceAnnotationTextField.setEditable(false);
            chooseReferenceAnnotationAction.setEnabled(false);
            singleEndButton.setEnabled(false);
            pairedEndButton.setEnabled(false);
            directoryTextField.setEditable(false);
            chooseDirectoryAction.setEnabled(false);
            openPreferencesAction.setEnabled(false);

            // 処理中画面に切り替える
            progressBar.setEnabled(true);
            progressBar.setVisible(true);
            // 一時停止ボタンを有効にする
            pauseOrResumeButton.setEnabled(true);
            pauseOrResumeButton.setAction(new PauseAction());

            // ログエリアをクリア
            logTextArea.setText("");

            // 処理状況のためテーブル初期化
            processTableModel.setDataVector(new Object[][]{}, processColumns());

            // ファイル処理テーブルに切り替える
            ((CardLayout) samplePanel.getLayout()).next(samplePanel);

            selectedFastq.clear();
            selectedFastq.putAll(PrepareTable.tableModelToGroup(prepareTableModel));
            // Reset so the first trial records fresh input observations.
            selectedInputObservations = null;
            beginTrial(false);
        }
    }

    private void beginTrial(boolean resumed) {
        beginTrial(resumed, false);
    }

    /**
     * Starts a trial in a new working directory. A manual start resets retry and replan
     * bookkeeping; an automatic start keeps both so limits accumulate. The initial deque holds
     * directory creation, version recording and resume planning.
     */
    private void beginTrial(boolean resumed, boolean automatic) {
        // No new trial can begin once import preparation is underway or done.
        if (importPreparation.busy() || importPreparation.ready()) return;
        if (!automatic) {
            cancelAutomaticRetry(resumed ? "manual_resume" : "manual_run");
            automaticRetry = new PipelineAutoRetry();
            sourceReplans.clear();
        }
        trialOrigin = automatic ? "automatic_retry" : resumed ? "manual_resume" : "manual_run";
        Path previous = workingDirectory;
        PipelineRunLog previousLog = runLog;
        // Cancels the previous worker and stops its repaint scheduler before the new trial's state
        // is set up.
        cancelWorker();
        workingDirectory = PipelineTrialDirectories.next(Path.of(directoryTextField.getText()));
        // Only a resumed trial records where it came from, in the previous run log.
        requestedSourceDirectory = resumed ? previous : null;
        if (resumed && previousLog != null) {
            previousLog.event(automatic ? "AUTO_RETRY_TO_NEW_TRIAL" : "RESUME_TO_NEW_TRIAL", null,
                    Map.of("new_directory", workingDirectory, "retry_state", automaticRetry.snapshot()));
        }
        results.clear();
        transcriptResults.clear();
        invalidSamples.clear();
        resumePlans.clear();
        cleanupRelocations.clear();
        resumeContext = null;
        hisat2Mode = new PipelineHisat2Mode(Path.of(directoryTextField.getText()));
        bamMode = new PipelineBamMode(Path.of(directoryTextField.getText()));
        fastpMode = new PipelineNativeThreadMode(Path.of(directoryTextField.getText()), "fastp");
        kallistoMode = new PipelineNativeThreadMode(Path.of(directoryTextField.getText()), "kallisto");
        initializeRunLog(selectedFastq, true, false);
        // Taken after the configuration is written, so later trials of the same run reuse the
        // first observations recorded.
        selectedInputObservations = runLog.configuration().getAsJsonArray("samples").deepCopy();
        pipelineSucceeded = false;
        updateCloseButton();
        cleanupBlocked = false;
        deferredCleanupNotice = null;
        processTableModel.setDataVector(new Object[][]{}, processColumns());
        // A row with fresh statuses for every selected sample, in selection order.
        for (String sample : selectedFastq.keySet()) {
            processTableModel.addRow(new Object[]{sample, new PreAlignmentStatus(),
                    new AlignmentStatus(), new AssembleStatus()});
        }
        processTable.requestFocus();

        taskDeque = new ArrayDeque<>();
        taskDeque.add(runLog.describe(
                new CreateWorkingDirectoryTask(workingDirectory, true),
                "", List.of(), List.of(workingDirectory), List.of()));
        Map<String, Path> executables = new LinkedHashMap<>();
        executables.put("fastp", Path.of(preference.getFastpExecutable()));
        executables.put(alignmentStage(),
                Path.of(preference.getHisat2Executable()));
        if (!isKallisto()) executables.put("stringtie", Path.of(preference.getStringTieExecutable()));
        taskDeque.add(new RecordRunVersionsTask(runLog, executables));
        taskDeque.add(new ResumePlanningTask(null));
        runLog.plan(taskDeque);
        // Starts at three; ResumePlanningTask adds the tasks it queues, so the percentage
        // denominator grows after planning.
        taskCount = taskDeque.size();
        progressBar.setValue(0);
        progressBar.setString("Checking previous runs...");
        progressBar.setEnabled(true);
        pauseOrResumeButton.setAction(new PauseAction());
        pauseOrResumeButton.setEnabled(true);
        stopButton.setEnabled(true);
        runWorker();
    }

    /**
     * Stops the pending retry timer; the events are recorded only if the tracker reports it had
     * something to cancel.
     */
    private void cancelAutomaticRetry(String decision) {
        if (automaticRetryTimer != null) {
            automaticRetryTimer.stop();
            automaticRetryTimer = null;
        }
        if (automaticRetry.cancel() && runLog != null) {
            runLog.event("AUTO_RETRY_CANCELLED", null, Map.of("reason", decision));
            runLog.event("AUTO_RETRY_STATE", null, automaticRetry.snapshot());
        }
    }

    /**
     * Returns true when the failure was handled, either by scheduling a retry or by turning it
     * into an error interruption; false tells onError to stop with the failure.
     */
    private boolean retryFailure(Worker failed, Throwable failure) {
        PipelineAutoRetry retry = failed.retry;
        PipelineAutoRetry.Key key = PipelineAutoRetry.key(failed.task());
        PipelineAutoRetry.Decision decision = retry.failure(key, failure,
                failed.task() == null ? List.of() : failed.journal.inputs(failed.task()));
        // For fastp and Kallisto, evidence of thread creation failure lowers the planned thread
        // count for the sample, records the switch and replaces the decision with a reduction
        // decision.
        if (key != null && failed.task() instanceof ThreadedPipelineTask threaded) {
            String resourceFailure = PipelineNativeThreadMode.evidence(threaded, failure);
            if (resourceFailure != null) {
                try {
                    PipelineNativeThreadMode mode = failed.task() instanceof FastpTask
                            ? fastpMode : kallistoMode;
                    int before = threaded.plannedThreadCount();
                    int after = mode.reduce(workingDirectory, key.sample(), resourceFailure, before);
                    if (!failed.journal.event(mode.event("SWITCHED"), failed.task(),
                            mode.snapshot())) {
                        throw new PipelineNativeThreadMode.PersistenceFailed(
                                key.stage(), null);
                    }
                    decision = retry.reduced(key, before, after);
                    log(List.of(key.stage() + " worker-thread creation failed. Reducing threads from "
                            + before + " to " + after + "."));
                } catch (IOException | RuntimeException persistenceFailure) {
                    interruptPipeline(Interruption.ERROR, persistenceFailure);
                    return true;
                }
            }
        }
        // A retryable HISAT2 process failure with thread diagnostics reduces threads; at one
        // thread there is nothing left to reduce, so the run stops with MinimumThreadsReached.
        if (key != null && failed.task() instanceof Hisat2Task alignment
                && failure instanceof ProcessFailedException && decision.classification().retryable()) {
            String threadFailure = PipelineHisat2Mode.threadFailure(
                    alignment.failureDiagnostics(), alignment.plannedThreadCount());
            if (threadFailure != null) {
                try {
                    int previous = alignment.plannedThreadCount();
                    if (previous == 1) {
                        failed.journal.event("HISAT2_MIN_THREADS_FAILED", failed.task(),
                                Map.of("threads", 1, "reason", threadFailure));
                        interruptPipeline(Interruption.ERROR, new PipelineHisat2Mode.MinimumThreadsReached());
                        return true;
                    }
                    int next = hisat2Mode.reduceThreads(workingDirectory, alignment.getSampleName(),
                            threadFailure, previous);
                    if (!failed.journal.event("HISAT2_MODE_SWITCHED", failed.task(),
                            hisat2Mode.snapshot())) {
                        throw new PipelineHisat2Mode.PersistenceFailed(
                                "Cannot record HISAT2 thread reduction", null);
                    }
                    decision = retry.reduced(key, previous, next);
                    log(List.of("HISAT2 worker-thread creation failed. Reducing threads from " + previous
                            + " to " + next + "; this failure does not consume the three-attempt limit for other errors."));
                } catch (IOException | RuntimeException persistenceFailure) {
                    interruptPipeline(Interruption.ERROR, persistenceFailure);
                    return true;
                }
            }
        }
        // BAM conversion with more than one compression thread and a qualifying failure lowers
        // compression threads instead of spending an ordinary attempt.
        if (key != null && failed.task() instanceof Sam2BamTask conversion
                && conversion.getCompressionThreads() > 1
                && decision.classification().retryable()
                && PipelineBamMode.reductionCandidate(failure)) {
            try {
                int previous = conversion.getCompressionThreads();
                int next = bamMode.reduceThreads(workingDirectory, conversion.getSampleName(),
                        PipelineBamMode.failureDescription(failure), previous);
                if (!failed.journal.event("BAM_MODE_SWITCHED", failed.task(), bamMode.snapshot())) {
                    throw new PipelineBamMode.PersistenceFailed(
                            "Cannot record BAM compression thread reduction", null);
                }
                decision = retry.reduced(key, previous, next);
                log(List.of("BAM conversion failed with " + previous
                        + " compression threads. Retrying with " + next
                        + "; this bounded reduction does not consume the ordinary three-attempt limit."));
            } catch (IOException | RuntimeException persistenceFailure) {
                interruptPipeline(Interruption.ERROR, persistenceFailure);
                return true;
            }
        }
        // Not allowed means the limit was reached or the failure is not retryable; disk full and
        // access denied get specific advice, and false lets onError stop the run.
        if (!decision.allowed()) {
            boolean exhausted = decision.limitReached();
            failed.journal.event(exhausted ? "AUTO_RETRY_LIMIT_REACHED" : "AUTO_RETRY_NOT_SCHEDULED",
                    failed.task(), decision.details());
            if ("disk_full".equals(decision.classification().kind())) {
                log(List.of("Automatic retry stopped: insufficient disk space. "
                        + "Free disk space before running again."));
            } else if ("access_denied".equals(decision.classification().kind())) {
                log(List.of("Automatic retry stopped: permission denied. Check file and folder "
                        + "permissions before running again."));
            }
            return false;
        }
        PipelineAutoRetry.Decision scheduled = decision;
        // A null ticket means no retry could be reserved, so the failure is not handled here.
        PipelineAutoRetry.Ticket ticket = retry.request(scheduled);
        if (ticket == null) return false;
        if (!failed.journal.event("AUTO_RETRY_REQUESTED", failed.task(),
                decision.details()) || !failed.journal.event("AUTO_RETRY_STATE", null,
                retry.snapshot())) {
            interruptPipeline(Interruption.ERROR, new PipelineAutoRetry.RecordingFailed());
            return true;
        }
        log(List.of("Waiting for failed background work to stop before retrying " + key.stage() + "."));
        if (periodicalTablePainter != null) periodicalTablePainter.shutdown();
        pauseOrResumeButton.setAction(new PauseAction());
        pauseOrResumeButton.setEnabled(true);
        stopButton.setEnabled(true);
        // The failed worker's processes are stopped before the retry is armed; a stale callback,
        // whose tracker was replaced, ticket is gone, interruption is pending or worker changed,
        // does nothing.
        new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                return failed.execution.stopAndCleanup(Duration.ofSeconds(10));
            }

            @Override
            protected void done() {
                if (automaticRetry != retry || !retry.pending(ticket) || interruptionPending
                        || worker != failed) return;
                boolean clean = false;
                try {
                    clean = get();
                } catch (Exception cleanupFailure) {
                    failed.journal.event("CLEANUP_DEFERRED", failed.task(),
                            Map.of("reason", cleanupFailure.toString()));
                }
                // With cleanup incomplete and processes not confirmed stopped, the retry is
                // abandoned and the original failure is reported.
                if (!clean && !failed.execution.processesStopped()) {
                    failed.journal.event("AUTO_RETRY_BLOCKED", failed.task(),
                            Map.of("reason", "Background termination is unconfirmed"));
                    interruptPipeline(Interruption.ERROR, failure);
                    return;
                }
                if (!failed.journal.event("RUN_AUTO_RETRY_STOPPED", null,
                        Map.of("cleanup_complete", clean,
                                "process_stop_confirmed", true))
                        || !retry.arm(ticket)) {
                    interruptPipeline(Interruption.ERROR, new PipelineAutoRetry.RecordingFailed());
                    return;
                }
                failed.updateInterruptedTask(true);
                // The failed worker becomes the unconfirmed worker, so Resume is ignored and
                // closing asks for confirmation during the wait.
                worker = null;
                interruptedWorker = failed;
                progressBar.setEnabled(false);
                progressBar.setString("Retrying in 5 seconds...");
                // Reductions name the thread change; other failures show the next attempt number
                // as limitedAttempts + 1, e.g. 1 gives "attempt 2 of 3".
                String message = scheduled.reduction()
                        ? ("sam_to_bam".equals(key.stage()) ? "BAM compression threads "
                        : "HISAT2 threads ") + scheduled.previousThreads()
                        + " -> " + scheduled.nextThreads()
                        + ". Retrying in 5 seconds (thread reduction; ordinary retry limit unchanged)."
                        : key.stage() + " failed (cause classification: "
                        + scheduled.classification().kind()
                        + "). Retrying in 5 seconds (attempt "
                        + (scheduled.limitedAttempts() + 1) + " of 3).";
                log(List.of((key.sample().isEmpty() ? "All samples" : "Sample " + key.sample())
                        + ": " + message));
                armRetryTimer(retry, ticket);
            }
        }.execute();
        return true;
    }

    private void armRetryTimer(PipelineAutoRetry retry, PipelineAutoRetry.Ticket ticket) {
        // Delay is the ticket's remaining time but at least 1 ms. If the ticket cannot be claimed
        // yet, the timer re-arms instead of starting; on success an automatic resumed trial
        // begins.
        automaticRetryTimer = new Timer((int) Math.max(1L, retry.remainingMillis(ticket)), event -> {
            automaticRetryTimer = null;
            if (automaticRetry != retry || !retry.pending(ticket)
                    || interruptionPending || !isDisplayable()) return;
            if (!retry.claim(ticket)) {
                // まだ取得できないときは再度待機する
                armRetryTimer(retry, ticket);
                return;
            }
            if (!runLog.event("AUTO_RETRY_STATE", null, retry.snapshot())) {
                interruptPipeline(Interruption.ERROR, new PipelineAutoRetry.RecordingFailed());
                return;
            }
            interruptedWorker = null;
            beginTrial(true, true);
        });
        automaticRetryTimer.setRepeats(false);
        automaticRetryTimer.start();
    }

    /**
     * Plans reuse of earlier trials. With onlySample null it plans every sample and appends the
     * completion tasks; otherwise it replans one sample into a fresh replan directory. Its tasks
     * are pushed to the front of the deque.
     */
    private final class ResumePlanningTask extends PublishableTask {
        private final String onlySample;
        /**
         * Set once tasks are queued, so a requeued instance returns at once instead of planning
         * twice.
         */
        private boolean queued;

        ResumePlanningTask(String onlySample) {
            this.onlySample = onlySample;
        }

        @Override
        public Map<String, Object> call() throws Exception {
            if (queued) return Map.of("resume_planned", true);
            notifyPublished("Checking previous RNA-seq trials and input identities.");
            // HISAT2 and BAM modes are refreshed and recorded only in HISAT2 mode.
            if (!isKallisto()) {
                hisat2Mode.refresh();
                if (!runLog.event("HISAT2_MODE_POLICY", this, hisat2Mode.snapshot())) {
                    throw new PipelineHisat2Mode.PersistenceFailed(
                            "Cannot record inherited HISAT2 mode", null);
                }
                notifyPublished("HISAT2 mode: " + hisat2Mode.modeName() + "; threads="
                        + hisat2Mode.threadCount(PipelineHisat2Mode.highSpeedThreads()));
                bamMode.refresh();
                if (!runLog.event("BAM_MODE_POLICY", this, bamMode.snapshot())) {
                    throw new PipelineBamMode.PersistenceFailed(
                            "Cannot record inherited BAM compression mode", null);
                }
                notifyPublished("BAM compression mode: " + bamMode.modeName() + "; threads="
                        + bamMode.threadCount(Sam2BamTask.defaultCompressionThreads())
                        + "; compression level=9");
            }
            JsonObject configuration = runLog.configuration();
            JsonObject context = PipelineResumeContext.capture(configuration,
                    this::notifyPublished);
            PipelineResumePlanner planner = new PipelineResumePlanner(
                    Path.of(configuration.get("input_directory").getAsString()), workingDirectory, context,
                    (event, details) -> runLog.event(event, this, details));
            LinkedHashMap<String, PipelineResumePlanner.Plan> discoveredPlans =
                    planner.plan(onlySample != null);
            Map<String, JsonObject> discoveredInvalid =
                    PipelineInvalidInputs.inContext(PipelineInvalidInputs.history(
                            Path.of(configuration.get("input_directory").getAsString())), context);
            // Checked before and after the persisting steps, so a Pause or Stop during planning
            // leaves no half-queued work.
            if (cancellationRequested()) throw new InterruptedException("Resume planning cancelled");
            if (!runLog.event("RESUME_CONTEXT", this, new Gson().fromJson(context, Map.class))) {
                throw new IOException("Cannot persist input identities; analysis has not started");
            }
            resumeContext = context;
            List<PublishableTask> adopted = new ArrayList<>();
            Path output = workingDirectory;
            if (onlySample != null) {
                // A single-sample replan writes into a new uniquely named subdirectory, created by
                // a task queued first.
                output = workingDirectory.resolve("replan-" + UUID.randomUUID());
                adopted.add(runLog.describe(new CreateWorkingDirectoryTask(output, true), "",
                        List.of(), List.of(output), List.of()));
            }
            // The counter advances for every selected sample, so numbering stays stable; e.g.
            // replanning the third sample still uses "sample-3".
            int order = 0;
            for (String candidate : selectedFastq.keySet()) {
                ++order;
                if (onlySample != null && !onlySample.equals(candidate)) continue;
                PipelineResumePlanner.Plan plan = discoveredPlans.get(candidate);
                // Known invalid input is applied only when nothing of the sample can be reused
                // (rank below 1); the sample is recorded, dropped from results and skipped.
                if (plan.rank() < 1 && discoveredInvalid.containsKey(candidate)) {
                    JsonObject proof = discoveredInvalid.get(candidate);
                    proof.addProperty("sample", candidate);
                    if (!runLog.event("SAMPLE_INVALID_INPUT", this,
                            new Gson().fromJson(proof, Map.class))) {
                        throw new IOException("Cannot persist invalid input history");
                    }
                    invalidSamples.put(candidate, proof);
                    results.remove(candidate);
                    notifyPublished("Sample " + candidate + ": Invalid input. "
                            + proof.get("reason").getAsString());
                    continue;
                }
                PipelineResumeTaskFactory.Work work = PipelineResumeTaskFactory.build(
                        workingDirectory, output, "sample-" + order, candidate,
                        selectedFastq.get(candidate), plan, context, preference, true,
                        hisat2Mode.threadCount(PipelineHisat2Mode.highSpeedThreads()) > 1,
                        runLog);
                resumePlans.put(candidate, plan);
                // A plan without final counts leaves the sample out of the merge until its tasks
                // produce them.
                if (work.counts() == null) {
                    results.remove(candidate);
                    transcriptResults.remove(candidate);
                } else {
                    results.put(candidate, work.counts());
                    transcriptResults.put(candidate, work.transcripts());
                }
                adopted.addAll(work.tasks());
                if (!runLog.event("SAMPLE_RESUME_PLANNED", this, new Gson().fromJson(plan.json(), Map.class))) {
                    throw new IOException("Cannot persist sample adoption plan; analysis has not started");
                }
                notifyPublished("Sample " + candidate + ": "
                        + (plan.excluded() ? "Excluded" : "resume after " + plan.stage())
                        + ". " + plan.reason());
            }
            if (onlySample == null) {
                appendCompletionTasks(adopted);
            } else if (results.isEmpty()) {
                taskDeque.removeIf(task -> task instanceof MergeTask);
            }
            if (cancellationRequested()) throw new InterruptedException("Resume planning cancelled");
            runLog.plan(adopted);
            // Iterating backwards with addFirst keeps the planned order; e.g. [A, B, C] becomes A,
            // B, C at the head of the deque.
            for (int index = adopted.size() - 1; index >= 0; --index) {
                taskDeque.addFirst(adopted.get(index));
            }
            taskCount += adopted.size();
            queued = true;
            return Map.of("resume_planned", true);
        }

        public void cleanup() {
            // 後片付けするものはない
        }
    }

    /**
     * Appends merge (only if any sample has counts), summary, version collection, version log, and
     * the cleanup plan followed by cleanup. The version log must follow collection because both
     * share the same map.
     */
    private void appendCompletionTasks(List<PublishableTask> deque) {
        if (!results.isEmpty()) {
            PipelineTaskWorkspace workspace = new PipelineTaskWorkspace(workingDirectory, "merge");
            List<Path> inputs = new ArrayList<>(results.values());
            // Transcript outputs are pruned to samples with counts so both merge inputs cover the
            // same samples.
            transcriptResults.keySet().retainAll(results.keySet());
            inputs.addAll(transcriptResults.values());
            deque.add(runLog.describe(new MergeTask(
                    results, workspace.stage(workingDirectory.resolve(RESULT_FILENAME)),
                    transcriptResults,
                    workspace.stage(workingDirectory.resolve("Merged_transcript_level.txt.gz"))),
                    "", inputs, workspace));
        }
        PipelineTaskWorkspace summaryWorkspace = new PipelineTaskWorkspace(workingDirectory, "summary");
        deque.add(runLog.describe(new WriteProcessResultTask(processTableModel,
                isKallisto() ? List.of("Sample", "% Filtering Passed",
                        "% Pseudoalignment Rate", "# Genes") : COLUMN_NAMES_REPORT,
                summaryWorkspace.stage(workingDirectory.resolve(SUMMARY_FILENAME))),
                "", List.of(), summaryWorkspace));
        Map<String, String> versions = new LinkedHashMap<>();
        // importVersions points at the map the version tasks fill, so sample import later copies
        // the collected versions.
        importVersions = versions;
        if (isKallisto()) {
            deque.add(new KallistoVersionsTask((KallistoPreference) preference, versions));
        } else {
            deque.add(new CollectVersionInformationTask(Path.of(preference.getFastpExecutable()),
                    Path.of(preference.getHisat2Executable()), Path.of(preference.getStringTieExecutable()),
                    versions));
        }
        PipelineTaskWorkspace versionWorkspace = new PipelineTaskWorkspace(workingDirectory, "versions");
        deque.add(runLog.describe(new WriteVersionLogTask(versions,
                versionWorkspace.stage(workingDirectory.resolve(VERSION_LOG_FILENAME)),
                runLog.configuration().get("fastp_options").getAsString(),
                PipelineAnalysisInformation.from(runLog.configuration())), "", List.of(), versionWorkspace));
        deque.add(runLog.describe(new PipelineFinalCleanupPlanTask(workingDirectory, runLog, results), "", List.of(), List.of(), List.of()));
        deque.add(runLog.describe(new PipelineFinalCleanupTask(workingDirectory, runLog, results), "", List.of(), List.of(), List.of()));
    }

    /**
     * 入力エラー履歴を確認し、無効な入力のサンプルを選択できないようにする。
     */
    private void checkInvalidInputHistory(Path input) {
        // Looks up earlier invalid-input decisions in the background while the table and Run are
        // disabled; a newer generation discards the result.
        final long generation = ++inputHistoryGeneration;
        final LinkedHashMap<String, List<Path>> selected = PrepareTable.tableModelToGroup(prepareTableModel);
        prepareTable.resetRestrictions();
        checkingInputHistory = true;
        prepareTable.setEnabled(false);
        setRunButtonsEnabled(false);
        inputHistoryMessage.setText("Checking input error history...");
        new SwingWorker<Map<String, JsonObject>, Void>() {
            @Override
            protected Map<String, JsonObject> doInBackground() throws Exception {
                return PipelineInvalidInputs.find(input, selected);
            }

            @Override
            protected void done() {
                if (generation != inputHistoryGeneration) return;
                checkingInputHistory = false;
                prepareTable.setEnabled(true);
                try {
                    Map<String, JsonObject> previouslyInvalid = get();
                    for (int row = 0; row < prepareTableModel.getRowCount(); row++) {
                        JsonObject proof = previouslyInvalid.get(
                                Objects.toString(prepareTableModel.getValueAt(row, 0)));
                        if (proof != null) {
                            // Blocked rows show the reason from the proof and can no longer be
                            // chosen.
                            prepareTable.block(row, proof.get("reason").getAsString());
                        }
                    }
                    inputHistoryMessage.setText(previouslyInvalid.isEmpty() ? " "
                            : "Invalid input: " + previouslyInvalid.size()
                            + " sample(s) cannot be selected. Replace the FASTQ files and reselect this folder."
                            + " Select a row for details.");
                    setRunButtonsEnabled(validInputs());
                } catch (Exception e) {
                    inputHistoryMessage.setText(
                            "Input history could not be checked. Reselect the folder to try again.");
                    // On failure the flag stays set, so Run remains disabled until the folder is
                    // reselected.
                    checkingInputHistory = true;
                    setRunButtonsEnabled(false);
                }
            }
        }.execute();
    }

    /**
     * Marks all three status columns INVALID_INPUT and blocks the matching prepare rows;
     * invalidSamples must already hold the sample's proof.
     */
    private void markInvalidInput(String sample) {
        int row = getRowIndex(sample);
        if (row < 0) return;
        for (int column = 1; column <= 3; column++) {
            ((AbstractStatus) processTableModel.getValueAt(row, column))
                    .setState(jp.elvera.framework.rnaseq.status.State.INVALID_INPUT);
        }
        String reason = invalidSamples.get(sample).get("reason").getAsString();
        for (int tableRow = 0; tableRow < prepareTableModel.getRowCount(); tableRow++) {
            if (sample.equals(Objects.toString(prepareTableModel.getValueAt(tableRow, 0)))) {
                prepareTable.block(tableRow, reason);
            }
        }
        inputHistoryMessage.setText("Invalid input: affected samples cannot be selected." +
                " Replace the FASTQ files and reselect this folder.");
        processTable.repaint();
    }

    /**
     * Stops the failing sample's processes, records the invalid input, removes that sample's
     * remaining tasks and result, then continues the other samples with a new worker on the same
     * deque.
     */
    private void skipInvalidInput(Worker failed, PipelineValidateInputTask.InvalidInput invalid) {
        String sample = ((SampleTask) failed.task()).getSampleName();
        long generation = terminationRequestGeneration;
        new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                return failed.execution.stopAndCleanup(Duration.ofSeconds(10));
            }

            @Override
            protected void done() {
                try {
                    // Ignored if another worker, an interruption or a newer stop request has taken
                    // over.
                    if (worker != failed || interruptionPending || generation != terminationRequestGeneration) {
                        return;
                    }
                    // If cleanup failed and processes are not confirmed stopped, the run stops
                    // with the invalid input as the error.
                    if (!get() && !failed.execution.processesStopped()) {
                        interruptPipeline(Interruption.ERROR, invalid);
                        return;
                    }
                    JsonObject error = invalid.proof.deepCopy();
                    error.addProperty("sample", sample);
                    if (!runLog.event("SAMPLE_INVALID_INPUT", failed.task(), new Gson().fromJson(error, Map.class))) {
                        throw new IOException("Cannot persist invalid input decision");
                    }
                    invalidSamples.put(sample, error);
                    PipelineInvalidInputs.removeSample(taskDeque, results, sample, MergeTask.class::isInstance);
                    markInvalidInput(sample);
                    log(List.of("Sample " + sample + ": Invalid input. " + invalid.getMessage()
                            + " Skipping this sample; other samples will continue."));
                    Worker next = new Worker(taskDeque);
                    worker = next;
                    next.execute();
                } catch (Exception e) {
                    interruptPipeline(Interruption.ERROR, e);
                }
            }
        }.execute();
    }

    /**
     * Prefills statuses from reused results by plan rank. Rank 1 or more reuses fastp, 2 or more
     * alignment figures, and 5 or more gene/transcript counts. Excluded samples are marked
     * EXCLUDED in all three columns.
     */
    private void applyResumePlans() {
        for (Map.Entry<String, PipelineResumePlanner.Plan> entry : resumePlans.entrySet()) {
            int row = getRowIndex(entry.getKey());
            PipelineResumePlanner.Plan plan = entry.getValue();
            PreAlignmentStatus pre = (PreAlignmentStatus) processTableModel.getValueAt(row, 1);
            AlignmentStatus alignment = (AlignmentStatus) processTableModel.getValueAt(row, 2);
            AssembleStatus assemble = (AssembleStatus) processTableModel.getValueAt(row, 3);
            if (plan.excluded()) {
                pre.setState(jp.elvera.framework.rnaseq.status.State.EXCLUDED);
                alignment.setState(jp.elvera.framework.rnaseq.status.State.EXCLUDED);
                assemble.setState(jp.elvera.framework.rnaseq.status.State.EXCLUDED);
                continue;
            }
            if (plan.rank() >= 1) {
                JsonObject result = plan.result("fastp");
                pre.setReadsBeforeFiltering(result.get("readsBeforeFiltering").getAsLong());
                pre.setReadsAfterFiltering(result.get("readsAfterFiltering").getAsLong());
                List<Path> paths = plan.paths("fastp");
                // The fastp report is the last path of the fastp stage.
                pre.setReport(paths.get(paths.size() - 1));
                pre.setState(jp.elvera.framework.rnaseq.status.State.DONE);
            }
            if (plan.rank() >= 2) {
                alignment.setAlignmentRate(plan.result(alignmentStage()).get("alignmentRate").getAsFloat());
                // The alignment summary is the second path of the alignment stage.
                alignment.setSummary(plan.paths(alignmentStage()).get(1));
                // Kallisto alignment is done once reused; HISAT2 alignment is done only at rank 3
                // or more without an index rebuild. E.g. rank 2 in HISAT2 mode shows the rate but
                // leaves the state unchanged.
                if (isKallisto() || plan.rank() >= 3 && !plan.rebuildIndex()) alignment.setState(jp.elvera.framework.rnaseq.status.State.DONE);
            }
            if (plan.rank() >= 5) {
                assemble.setTranscriptCount(plan.result("sample_counts").get("transcriptCount").getAsLong());
                assemble.setState(jp.elvera.framework.rnaseq.status.State.DONE);
            }
        }
        for (String sample : invalidSamples.keySet()) {
            markInvalidInput(sample);
        }
        processTable.repaint();
    }

    /**
     * Linear search on column 0; -1 when the sample has no row.
     */
    private int getRowIndex(String sample) {
        for (int row = 0; row < processTableModel.getRowCount(); row++) {
            if (Objects.equals(processTableModel.getValueAt(row, 0), sample)) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Finds the sample that owns a changed source: the failing task's sample, else the sample
     * whose result is that path, else the sample whose plan fingerprints the path. It then replans
     * that sample and continues.
     */
    private void replanChangedSource(Worker failedWorker,
                                     PipelineResumeSourceChangedException failure) {
        String sample = failedWorker.task() instanceof SampleTask named
                ? named.getSampleName() : null;
        if (sample == null) {
            for (Map.Entry<String, Path> entry : results.entrySet()) {
                if (entry.getValue().equals(failure.path)) sample = entry.getKey();
            }
        }
        if (sample == null) {
            for (Map.Entry<String, PipelineResumePlanner.Plan> entry : resumePlans.entrySet()) {
                if (!entry.getValue().fingerprintsFor(List.of(failure.path)).isEmpty()) {
                    sample = entry.getKey();
                }
            }
        }
        // Unknown owners, or a fourth change for the same sample, stop the run.
        if (sample == null
                || sourceReplans.merge(sample, 1, Integer::sum) > 3) {
            interruptPipeline(Interruption.ERROR, failure);
            return;
        }
        String affectedSample = sample;
        // Marked pending so dispose and other interruptions wait while processes stop within 5 s.
        interruptionPending = true;
        pauseOrResumeButton.setEnabled(false);
        stopButton.setEnabled(false);
        new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                return failedWorker.execution.stopAndCleanup(Duration.ofSeconds(5));
            }

            @Override
            protected void done() {
                interruptionPending = false;
                boolean stopped;
                try {
                    stopped = get();
                } catch (Exception e) {
                    stopped = false;
                }
                if (!stopped) {
                    interruptPipeline(Interruption.ERROR, failure);
                    return;
                }
                // Drops the sample's queued tasks; a failed merge is put back at the front so it
                // runs after the replan.
                taskDeque.removeIf(task -> task instanceof SampleTask named
                        && affectedSample.equals(named.getSampleName()));
                if (failedWorker.task() instanceof MergeTask) {
                    taskDeque.addFirst(failedWorker.task());
                }
                int row = getRowIndex(affectedSample);
                processTableModel.setValueAt(new PreAlignmentStatus(), row, 1);
                processTableModel.setValueAt(new AlignmentStatus(), row, 2);
                processTableModel.setValueAt(new AssembleStatus(), row, 3);
                ResumePlanningTask planning = new ResumePlanningTask(affectedSample);
                runLog.plan(List.of(planning));
                // Queued at the front so planning runs before any remaining merge.
                taskDeque.addFirst(planning);
                ++taskCount;
                runLog.event("SAMPLE_REPLAN_REQUESTED", planning,
                        Map.of("sample", affectedSample, "reason", failure.toString()));
                log(List.of("Sample " + affectedSample
                        + ": accepted input changed. Checking previous trials again."));
                pauseOrResumeButton.setEnabled(true);
                stopButton.setEnabled(true);
                Worker next = new Worker(taskDeque);
                worker = next;
                next.execute();
            }
        }.execute();
    }

    /**
     * Before a merge runs, its recorded inputs are replaced with current results, transcript
     * inputs and each sample's fastp report and alignment summary. Fingerprints reused from
     * earlier trials are registered as expected.
     */
    private void refreshMergeInputs(PublishableTask task) {
        List<Path> inputs = new ArrayList<>(results.values());
        inputs.addAll(((MergeTask) task).transcriptInputs());
        for (String sample : results.keySet()) {
            int row = getRowIndex(sample);
            Path report = ((PreAlignmentStatus) processTableModel.getValueAt(row, 1)).getReport();
            Path summary = ((AlignmentStatus) processTableModel.getValueAt(row, 2)).getSummary();
            if (report != null) inputs.add(report);
            if (summary != null) inputs.add(summary);
        }
        runLog.replaceInputs(task, inputs);
        runLog.expectInputs(task, reusedMergeFingerprints(resumePlans.values(), inputs));
    }

    /**
     * Collects fingerprints for the given paths from non-excluded plans; empty when none match.
     */
    static List<JsonObject> reusedMergeFingerprints(Collection<PipelineResumePlanner.Plan> plans,
                                                    List<Path> mergeInputs) {
        List<JsonObject> reused = new ArrayList<>();
        for (PipelineResumePlanner.Plan plan : plans) {
            if (!plan.excluded()) reused.addAll(plan.fingerprintsFor(mergeInputs));
        }
        return reused;
    }

    /**
     * Only alignment tasks are handled. Kallisto tasks finish their column here, while HISAT2
     * stays RUNNING until Sam2BamTask or PipelineReindexTask completes.
     */
    static void updateCompletedAlignment(PublishableTask task, Map<String, Object> result,
                                         AlignmentStatus alignment) {
        if (!(task instanceof Hisat2Task) && !(task instanceof KallistoTask)
                && !(task instanceof KallistoCompressionTask)) return;
        alignment.setAlignmentRate(((Number) result.get("alignmentRate")).floatValue());
        if (task instanceof KallistoTask || task instanceof KallistoCompressionTask) {
            alignment.setState(jp.elvera.framework.rnaseq.status.State.DONE);
        }
        alignment.setSummary((Path) result.get("summary"));
    }

    /**
     * Replaces the summary path only when the moved-files map gives a Path for it; otherwise the
     * status is unchanged.
     */
    static void relocateAlignmentSummary(AlignmentStatus alignment, Map<?, ?> movedFiles) {
        if (alignment.getSummary() != null
                && movedFiles.get(alignment.getSummary()) instanceof Path relocated) {
            alignment.setSummary(relocated);
        }
    }

    private class StopAction extends AbstractAction {
        public StopAction() {
            super("Stop", new StopIcon(Color.DARK_GRAY));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            interruptPipeline(Interruption.STOP, null);
        }
    }

    private class PauseAction extends AbstractAction {
        public PauseAction() {
            super("Pause", new PauseIcon(Color.DARK_GRAY));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            interruptPipeline(Interruption.PAUSE, null);
        }
    }

    private class ResumeAction extends AbstractAction {
        public ResumeAction() {
            super("Resume", new ResumeIcon(Color.DARK_GRAY));
        }

        /**
         * Ignored while stopping is unconfirmed or after Stop has cleared the queue; otherwise
         * starts a resumed trial that plans reuse of earlier work.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (interruptionPending || interruptedWorker != null || taskDeque == null) {
                return;
            }
            beginTrial(true);
        }
    }

    private class OpenOutputFolderAction extends AbstractAction {
        public OpenOutputFolderAction() {
            super("Open the Output Folder");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens the current trial directory; failures to open are ignored.
            try {
                Desktop.getDesktop().open(workingDirectory.toFile());
            } catch (IOException ioException) {
                // Ignore, ignore
            }
        }
    }

    /**
     * このダイアログの [設定] ダイアログを開くアクション
     */
    private class OpenPreferencesAction extends AbstractAction {
        public OpenPreferencesAction() {
            super(String.format("%s%s", preference.getLabel(), FrameworkComponentUtilities.ELLIPSIS));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // After the preferences dialog, Kallisto mode copies the stored index and annotation
            // back into the fields and re-evaluates Run.
            preference.showDialog(RnaSeqPipelineDialog.this.getOwner(),
                    String.format("%s for %s", preference.getLabel(), PROCESSING_TITLE));
            if (isKallisto()) {
                hisat2IndexTextField.setText(preference.getHisat2Index());
                referenceAnnotationTextField.setText(preference.getStringTieAnnotation());
                setRunButtonsEnabled(preference.allValuesSetCorrectly() && validInputs());
            }
        }
    }

    /**
     * このダイアログを閉じるアクション
     */
    private class CloseAction extends AbstractAction {
        public CloseAction() {
            super("Close");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Same path as Escape and the window close box.
            RnaSeqPipelineDialog.this.dispose();
        }
    }

    /**
     * 各下処理や計算を行うバックグラウンドワーカー
     * 1つのタスクが実行され、そのあと新しいワーカーが作成される。
     */
    private class Worker extends RnaSeqWorker {
        /**
         * Captured at construction so a worker keeps writing to its own run's journal and tracker
         * after a new trial replaces the fields.
         */
        private final PipelineRunLog journal = runLog;
        private final PipelineAutoRetry retry = automaticRetry;
        private final PipelineTaskExecution execution;

        private PublishableTask task() {
            return currentTask;
        }

        private void requeue() {
            deque.addFirst(currentTask);
        }

        /**
         * The base constructor has set currentTask from the deque; null means the queue is
         * exhausted and this worker finalises the run. Merge inputs are refreshed before the
         * execution is created so it sees them.
         */
        public Worker(Deque<PublishableTask> deque) {
            super(deque);
            if (currentTask instanceof MergeTask) refreshMergeInputs(currentTask);
            execution = currentTask == null ? null : new PipelineTaskExecution(
                    currentTask, journal, journal.workspace(currentTask));
            addPropertyChangeListener(new ProgressListener());
        }

        @Override
        protected Map<String, Object> doInBackground() throws Exception {
            // Redirects htsjdk output through the journal's diagnostic stream into the log area
            // for this task.
            Log.setGlobalPrintStream(new PrintStream(
                    journal.diagnosticStream(currentTask, logTextArea.getOutputStream()),
                    true, StandardCharsets.UTF_8));
            // Exclusions are selected minus completed minus invalid; e.g. 5 selected, 3 completed
            // and 1 invalid leave 1 excluded, recorded as RUN_COMPLETED_WITH_EXCLUSIONS.
            if (currentTask == null) {
                // 失敗サンプルを含む場合も実行ログを正常に閉じる。
                int exclusions = selectedFastq.size() - results.size() - invalidSamples.size();
                journal.event(exclusions == 0 && invalidSamples.isEmpty() ? "RUN_SUCCEEDED"
                                : "RUN_COMPLETED_WITH_EXCLUSIONS", null,
                        Map.of("completed_samples", results.size(), "excluded_samples", exclusions,
                                "invalid_samples", invalidSamples.size()));
                journal.finish();
                return super.doInBackground();
            }
            if (currentTask instanceof Hisat2Task alignment) {
                // Threads are chosen just before running, so a reduction recorded after an earlier
                // failure applies to this attempt.
                hisat2Mode.refresh();
                alignment.setThreadsForNextAttempt(hisat2Mode.threadCount(PipelineHisat2Mode.highSpeedThreads()));
                if (!journal.event("HISAT2_MODE_POLICY", currentTask, hisat2Mode.snapshot())
                        || !journal.event("HISAT2_MODE_SELECTED", currentTask,
                        Map.of("mode", hisat2Mode.modeName(), "threads", alignment.plannedThreadCount()))) {
                    throw new PipelineHisat2Mode.PersistenceFailed(
                            "Cannot record HISAT2 execution mode", null);
                }
            }
            if (currentTask instanceof ThreadedPipelineTask threaded) {
                PipelineNativeThreadMode mode = currentTask instanceof FastpTask
                        ? fastpMode : kallistoMode;
                mode.apply(threaded);
                if (!journal.event(mode.event("POLICY"), currentTask, mode.snapshot()) ||
                        !journal.event(mode.event("SELECTED"), currentTask,
                                Map.of("threads", threaded.plannedThreadCount()))) {
                    throw new PipelineNativeThreadMode.PersistenceFailed(
                            currentTask.getClass().getSimpleName(), null);
                }
            }
            if (currentTask instanceof Sam2BamTask conversion) {
                bamMode.refresh();
                conversion.setCompressionThreads(
                        bamMode.threadCount(Sam2BamTask.defaultCompressionThreads()));
                if (!journal.event("BAM_MODE_POLICY", currentTask, bamMode.snapshot())
                        || !journal.event("BAM_MODE_SELECTED", currentTask, Map.of(
                        "mode", bamMode.modeName(),
                        "threads", conversion.getCompressionThreads(),
                        "compression_level", 9))) {
                    throw new PipelineBamMode.PersistenceFailed(
                            "Cannot record BAM compression execution mode", null);
                }
            }
            // The analysis lease is taken before the working directory task runs.
            if (currentTask instanceof CreateWorkingDirectoryTask) {
                journal.acquireAnalysisLease();
            }
            PipelineAutoRetry.Key attemptKey = PipelineAutoRetry.key(currentTask);
            if (attemptKey != null) {
                // Starts a logical attempt and records it with a maximum of 3 for ordinary
                // failures; a recording failure aborts the task.
                int attempt = retry.started(attemptKey);
                if (!journal.event("AUTO_RETRY_STATE", null, retry.snapshot()) || !journal.event(
                        "AUTO_RETRY_ATTEMPT_STARTED", currentTask, Map.of(
                                "sample", attemptKey.sample(),
                                "stage", attemptKey.stage(),
                                "logical_attempt", attempt,
                                "max_attempts", 3,
                                "limit_scope", "ordinary_failures"))) {
                    throw new PipelineAutoRetry.RecordingFailed();
                }
            }
            Map<String, Object> result = execution.execute(() -> {
                Map<String, Object> value = super.doInBackground();
                if (currentTask instanceof CreateWorkingDirectoryTask) {
                    journal.event("RUN_DIRECTORY_CREATED", currentTask, Map.of(
                            "path", workingDirectory));
                }
                return value;
            });
            // Reached only when the execution succeeded, since a thrown error skips the workspace
            // cleanup.
            execution.cleanupSuccessfulWorkspace();
            return result;
        }

        @Override
        protected void process(List<String> chunks) {
            log(chunks);
        }

        @Override
        protected void onStart() {
            // Marks the column of the task's stage RUNNING: fastp in column 1, alignment or
            // reindex in 2, post-alignment in 3.
            if (currentTask instanceof SampleTask) {
                String sampleName = ((SampleTask) currentTask).getSampleName();
                int row = getRowIndex(sampleName);
                if (currentTask instanceof PreAlignmentTask) {
                    PreAlignmentStatus status = (PreAlignmentStatus) processTableModel.getValueAt(row, 1);
                    status.setState(jp.elvera.framework.rnaseq.status.State.RUNNING);
                } else if (currentTask instanceof AlignmentTask || currentTask instanceof PipelineReindexTask) {
                    AlignmentStatus status = (AlignmentStatus) processTableModel.getValueAt(row, 2);
                    status.setState(jp.elvera.framework.rnaseq.status.State.RUNNING);
                } else if (currentTask instanceof PostAlignmentTask) {
                    AssembleStatus status = (AssembleStatus) processTableModel.getValueAt(row, 3);
                    status.setState(jp.elvera.framework.rnaseq.status.State.RUNNING);
                }
                processTable.repaint();
            }
        }

        @Override
        protected void onSuccess(Map<String, Object> result) {
            // Stale workers, replaced or interrupted, must not advance the pipeline.
            if (interruptionPending || worker != this) {
                return;
            }
            if (currentTask == null) {
                // Success requires at least one completed sample; the published lines describe the
                // trial directory's contents.
                pipelineSucceeded = !results.isEmpty();
                int exclusions = selectedFastq.size() - results.size() - invalidSamples.size();
                publish(new String[]{PipelineInvalidInputs.summary(results.size(),
                        invalidSamples.size(), exclusions),
                        "",
                        String.format(isKallisto() ? "%s/ ........ Results of quantification by Kallisto."
                                : "%s/ ........ Results of mapping processes by HISAT2.", "alignment"),
                        String.format("%s/ ............. Results of GZIP processes.", "gzip"),
                        String.format(isKallisto() ? "%s/ ... Gene ID counts, TPM and excluded-transcript reports."
                                : "%s/ ... Results of assembling processes by StringTie.", "post-alignment"),
                        String.format("%s/ .... Results of filtering processes by fastp.", "pre-alignment"),
                        String.format("%s ........ A tab delimited text file of transcript counts and TPM values of all samples in one file. You can import it into Subio Platform.", RESULT_FILENAME),
                        String.format("%s ........... A log file of all tasks, which contains command parameters executed.", RUN_LOG_FILENAME),
                        String.format("%s ....... A summary of filtering, mapping and assembling.", SUMMARY_FILENAME),
                        String.format("%s ...... A version list of tools which were used.", VERSION_LOG_FILENAME)});
                progressBar.setString(results.isEmpty() ? "No samples could be processed."
                        : PipelineInvalidInputs.summary(results.size(), invalidSamples.size(), exclusions)
                                + " Click Next to continue to Sample Import.");
                stopButton.setVisible(false);
                pauseOrResumeButton.setVisible(false);
                openOutputFolderButton.setVisible(true);
                openPreferencesAction.setEnabled(true);
                // ワーカー終了
                cancelWorker();
                updateCloseButton();
                if (pipelineSucceeded) {
                    publish("Click Next to continue to Sample Import.");
                }
                processTable.repaint();
                new Audio().loadAndPlayAudio("Sound/complete.wav");
                if (deferredCleanupNotice != null) {
                    String notice = deferredCleanupNotice;
                    deferredCleanupNotice = null;
                    JOptionPane.showMessageDialog(RnaSeqPipelineDialog.this, notice,
                            "Cleanup deferred", JOptionPane.WARNING_MESSAGE);
                }
                return;
            }
            updateCompletedTask(result);
            // Percentage of tasks taken from the deque; e.g. 20 tasks with 15 left gives 25.
            setProgress((taskCount - taskDeque.size()) * 100 / taskCount);
            // 1行空ける
            publish("");

            // 残りのワークのために新しいワーカーを作成する
            Worker worker = new Worker(deque);
            worker.execute();
            RnaSeqPipelineDialog.this.worker = worker;
        }

        /**
         * Applies one finished task to the table and results. Cleanup relocations rewrite result,
         * report and summary paths; planning prefills statuses; sample tasks fill their own
         * column.
         */
        private void updateCompletedTask(Map<String, Object> result) {
            if (currentTask instanceof PipelineFinalCleanupTask) {
                deferredCleanupNotice = PipelineCleanupNotice.message(result, workingDirectory);
            }
            // Relocations map old paths to new ones; results not in the map keep their path.
            if (currentTask instanceof PipelineFinalCleanupTask && result.get("relocations") instanceof Map<?, ?> cleanupResult) {
                cleanupResult.forEach((source, target) -> {
                    if (source instanceof Path from && target instanceof Path to) cleanupRelocations.put(from, to);
                });
                results.replaceAll((sample, path) -> {
                    Object relocated = cleanupResult.get(path);
                    return relocated instanceof Path moved ? moved : path;
                });
                for (String sample : selectedFastq.keySet()) {
                    int row = getRowIndex(sample);
                    PreAlignmentStatus status = (PreAlignmentStatus) processTableModel.getValueAt(row, 1);
                    AlignmentStatus alignment = (AlignmentStatus) processTableModel.getValueAt(row, 2);
                    if (status.getReport() != null && cleanupResult.get(status.getReport()) instanceof Path moved) {
                        status.setReport(moved);
                    }
                    relocateAlignmentSummary(alignment, cleanupResult);
                }
            } else if (currentTask instanceof ResumePlanningTask) {
                applyResumePlans();
            } else if (currentTask instanceof SampleTask) {
                String sampleName = ((SampleTask) currentTask).getSampleName();
                int row = getRowIndex(sampleName);
                updateCompletedAlignment(currentTask, result,
                        (AlignmentStatus) processTableModel.getValueAt(row, 2));
                if (currentTask instanceof FastpTask) {
                    PreAlignmentStatus status = (PreAlignmentStatus) processTableModel.getValueAt(row, 1);
                    status.setState(jp.elvera.framework.rnaseq.status.State.DONE);
                    status.setReadsBeforeFiltering((Long) result.get("readsBeforeFiltering"));
                    status.setReadsAfterFiltering((Long) result.get("readsAfterFiltering"));
                    status.setReport((Path) result.get("report"));
                } else if (currentTask instanceof Sam2BamTask || currentTask instanceof PipelineReindexTask) {
                    AlignmentStatus status = (AlignmentStatus) processTableModel.getValueAt(row, 2);
                    status.setState(jp.elvera.framework.rnaseq.status.State.DONE);
                } else if (currentTask instanceof ExportCountAndTpmTask
                        || currentTask instanceof KallistoGeneCountsTask) {
                    AssembleStatus status = (AssembleStatus) processTableModel.getValueAt(row, 3);
                    status.setTranscriptCount(((Number) result.get("transcriptCount")).longValue());
                    status.setState(jp.elvera.framework.rnaseq.status.State.DONE);
                }
                processTable.repaint();
            }
        }

        /**
         * Statuses are set by interruptPipeline, which knows whether the cancellation came from an
         * error.
         */
        @Override
        protected void onCancel() {
            // 実行状態は変更しない
        }

        @Override
        protected void onError(Throwable t) {
            // Source changes and invalid inputs have their own handling; other failures go to
            // retryFailure, and if it declines, the tracker's limit decision picks the reported
            // error.
            if (interruptionPending || worker != this) return;
            if (t instanceof PipelineResumeSourceChangedException sourceChange) {
                replanChangedSource(this, sourceChange);
                return;
            }
            if (t instanceof PipelineValidateInputTask.InvalidInput invalid) {
                skipInvalidInput(this, invalid);
                return;
            }
            if (retryFailure(this, t)) return;
            PipelineAutoRetry.Key key = PipelineAutoRetry.key(currentTask);
            PipelineAutoRetry.Decision decision = retry.failure(key, t, journal.inputs(currentTask));
            if (decision.limitReached()) {
                interruptPipeline(Interruption.ERROR, new PipelineAutoRetry.LimitReached(key));
            } else {
                interruptPipeline(Interruption.ERROR, t);
            }
        }

        /**
         * キャンセル、中断などでワーカーのステータスを更新する(テーブル表示用)
         * @param error エラーなら true、キャンセルなら false
         */
        private void updateInterruptedTask(boolean error) {
            // Only sample tasks with a row have a status to mark; ERROR for failures, CANCELLED
            // otherwise, using the same column mapping as onStart.
            if (!(currentTask instanceof SampleTask)) {
                return;
            }

            int row = getRowIndex(((SampleTask) currentTask).getSampleName());
            if (row < 0) {
                return;
            }

            final jp.elvera.framework.rnaseq.status.State state = error
                    ? jp.elvera.framework.rnaseq.status.State.ERROR
                    : jp.elvera.framework.rnaseq.status.State.CANCELLED;
            if (currentTask instanceof PreAlignmentTask) {
                PreAlignmentStatus status = (PreAlignmentStatus) processTableModel.getValueAt(row, 1);
                status.setState(state);
            } else if (currentTask instanceof AlignmentTask || currentTask instanceof PipelineReindexTask) {
                AlignmentStatus status = (AlignmentStatus) processTableModel.getValueAt(row, 2);
                status.setState(state);
            } else if (currentTask instanceof PostAlignmentTask) {
                AssembleStatus status = (AssembleStatus) processTableModel.getValueAt(row, 3);
                status.setState(state);
            }
            processTable.repaint();
        }

        /**
         * テーブル上のサンプル名の行のインデックスを返す
         *
         * @param sampleName サンプル名
         * @return 行のインデックス(見つからないときは -1)
         */
        private int getRowIndex(String sampleName) {
            // Same linear search as the dialog's getRowIndex, returning -1 when absent.
            for (int row = 0; row < processTableModel.getRowCount(); row++) {
                if (Objects.equals(processTableModel.getValueAt(row, 0), sampleName)) {
                    return row;
                }
            }
            return -1;
        }
    }
}
