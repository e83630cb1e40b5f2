/*
 * Runs a three-card import wizard that reads a tab-delimited feature file and saves it as one or
 * more genome tables. The first card collects a file (by chooser, drag and drop, or setFile) and a
 * genome name. The second card loads rows into a preview table, lets the user pick BED, GFF or
 * Custom layout plus the header and first data rows, and for Custom maps columns through five
 * combo boxes. The third card shows a summary and saves through NewBiologicalTableFacade. Next and
 * Back both start a NewBiologicalTableWorker whose done() validates and flips cards on the event
 * thread. The current card index is kept as text in a hidden label, and fields such as file,
 * tableData, tableModel, columnList and the spinner models are shared across steps.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.TabReplacedDocument;
import jp.elvera.io.GzUtils;
import jp.elvera.model.Organism;
import jp.elvera.ui.trashcan.TrashCanEvent;
import jp.elvera.ui.trashcan.TrashCanService;
import jp.elvera.ui.trashcan.TrashObject;

/**
 * 新しいGenomeを読み込むウィザードダイアログ.
 *
 */
public class NewBiologicalTableWizard extends JDialog implements ActionListener {

    private static final Logger LOGGER = Logger.getLogger(NewBiologicalTableWizard.class.getName());

    /**
     * The worker appends " Running..." to this title while a step is processed, and done()
     * restores it from this constant rather than from the previous title.
     */
    private static final String FRAME_TITLE = "New Genome"; // NOI18N

    /**
     * One shared border instance is used for the content pane and several inner panels.
     */
    private static final Border EMPTY_BORDER = new EmptyBorder(5, 5, 5, 5);

    /**
     * Used as both preferred and maximum size so that BoxLayout does not stretch the format and
     * column combo boxes to fill the row.
     */
    private static final Dimension COMBO_SIZE = new Dimension(200, 25);

    /**
     * Caps the spinners' width inside the horizontal BoxLayout of the spinner row.
     */
    private static final Dimension SPIN_MAXIMUM_SIZE = new Dimension(100, 20);

    // /////////////////////////////////////////
    // /// GUI
    // /////////////////////////////////////////
    private CardLayout basePanel1Layout = null;

    // components
    private JLabel hiddenLabel;
    /**
     * The genome name, checked for blank and duplicate in checkInputParameters and passed to every
     * save call; setFile fills it from the file name.
     */
    private JTextField txtBiologicalTable; // Genome名
    private JButton selectButton; // ファイル選択ボタン
    /**
     * Read-only display of the chosen path; it is also the drop target for dragged files.
     */
    private JTextArea displayFilePath;

    // エラーメッセージ表示用ラベル
    private LineLabel displayErrMessage1;

    // ダイアログ画面を操作するボタン
    private JButton cancelButton;
    /**
     * Enabled only once a file is known; its text switches to "Finish" on the summary card and
     * back to "Next >" when going back.
     */
    private JButton nextButton;
    /**
     * Its enabled state is recomputed from the card index at the end of every worker run, so it is
     * off on the first card and on otherwise.
     */
    private JButton prevButton;

    /**
     * Shows the chosen format name on the summary card.
     */
    private JLabel formatType; // 選択されたフォーマットの種類
    // ファイルデータをテーブルに表示するための宣言

    // /////////////////////////////////////////////////////////////////////
    private UnSortableTable mainTable;
    /**
     * Assigned twice in the Wizard2 constructor; the second model replaces the first, and
     * changeColumnHeader installs it into mainTable too, so after the first step both preview
     * tables share this single model.
     */
    private DefaultTableModel tableModel;
    /**
     * Preview table used when the Custom format is selected; it also lets a double-click set the
     * header and data rows.
     */
    private CustomTable customTable;
    // /////////////////////////////////////////////////////////////////////
    // 結果詳細表示用
    private LineLabel displayDetail;
    /**
     * Shows the entry count on the summary card, taken from entryCnt or, for GFF, from the group
     * list size.
     */
    private JLabel entries; // 登録されるエントリ数
    private JButton helpButton;
    private JPanel lowerPanel;
    private JPanel upperPanel;
    /**
     * Red notice shown when the facade reports that only part of the file was loaded for preview.
     */
    private JLabel displayThreshold;
    /**
     * When checked, saveBiologicalTable creates one table per chromosome instead of a single
     * table.
     */
    private JCheckBox splitCheckBox;
    /**
     * Header row spinner, 1-based; enabled only for Custom, because BED and GFF have fixed column
     * names.
     */
    private JSpinner headerSpinButton;
    /**
     * First data row spinner, 1-based; its value is passed to the facade as the start row for
     * counting, converting and saving.
     */
    private JSpinner dataSpinButton;
    /**
     * Starts as a default SpinnerNumberModel (value 0, no bounds); checkInputParameters sets the
     * bounds once rows are loaded.
     */
    private SpinnerNumberModel headerSpinModel;
    /**
     * Its minimum is moved to header+1 whenever the header spinner changes, so the data row stays
     * below the header.
     */
    private SpinnerNumberModel dataSpinModel;

    /**
     * Set by the file chooser, a drop, or setFile; later steps read its absolute path for every
     * facade call.
     */
    private File file;

    /**
     * Preview rows returned by facade.getDisplayData; rows may have different lengths, which is
     * why the Custom branch of changeColumnHeader scans for the longest one.
     */
    private Object[][] tableData;
    /**
     * The rows handed on for saving: tableData itself for BED and Custom, or the BED conversion
     * for GFF; cleared on cancel and after finishing.
     */
    public Object[][] saveData;

    /**
     * Column mapping combos for Custom; each list starts with a blank entry, so entry i refers to
     * table column i-1.
     */
    private JComboBox<String> chromComboBox;
    private JComboBox<String> chromStartComboBox;
    private JComboBox<String> chromEndComboBox;
    private JComboBox<String> strandComboBox;
    private JComboBox<String> scoreComboBox;

    private JLabel chromLabel;
    private JLabel chromStartLabel;
    private JLabel chromEndLabel;
    private JLabel strandLabel;

    /**
     * Five blank headers give the preview tables a shape before any file is loaded.
     */
    private final String[] columnNames = {"", "", "", "", ""}; // NOI18N

    /**
     * Boxed count printed with toString, so it must be set before a display*Result method runs;
     * displayResult recomputes it from the chosen data row.
     */
    private Integer entryCnt;

    /**
     * Rebuilt by the display*Result methods and then given reserved IDs by setReservedColumn; the
     * same list is passed to the facade for chromosome splitting and saving.
     */
    private List<NewBiologicalColumnModel> columnList;

    // ファイルフォーマット選択情報
    private JComboBox<String> formatComboBox;
    /**
     * Holds the three format names in the order BED, GFF, Custom; the first added entry becomes
     * the initial selection.
     */
    private DefaultComboBoxModel<String> formatComboBoxModel;

    /**
     * Format labels are compared with equals against the combo selection everywhere, so these
     * strings act as the format keys.
     */
    private final String BED_FORMAT = "BED"; // NOI18N
    private final String GFF_FORMAT = "GFF"; // NOI18N
    private final String CUSTOM_FORMAT = "Custom"; // NOI18N

    // 各フォーマットの列の名称
    private final Object[] BED_COLUMNS = {"chrom", "chromStart", "chromEnd", "name", "score", "strand", "thickStart", "thickEnd", "itemRgb", "blockCount", "blockSizes", "blockStarts"};
    /**
     * Nine GFF column headers; displayGFFResult appends three block columns to reach the twelve
     * positions setReservedColumn expects.
     */
    private final Object[] GFF_COLUMNS = {"seqname", "source", "feature", "start", "end", "score", "strand", "frame", "group"};

    // BED形式において予約された列のキー名称
    private final String BED_CHROM = "chrom";
    /**
     * BED reserved names double as the display names written into columnList for GFF and Custom
     * mappings.
     */
    private final String BED_CHROMSTART = "chromStart";
    private final String BED_CHROMEND = "chromEnd";
    private final String BED_STRAND = "strand";

    // GFF形式において予約された列のキー名称
    private final String GFF_CHROM = "chrom";
    /**
     * These GFF key names hold the same strings as the BED ones, so both formats map to the same
     * reserved names.
     */
    private final String GFF_CHROMSTART = "chromStart";
    private final String GFF_CHROMEND = "chromEnd";
    private final String GFF_STRAND = "strand";

    // /////////////////////////////////////////////////////////////////////
    public void setBiologicalTableModel(DefaultTable table, DefaultTableModel model) {
    }

    // /////////////////////////////////////////////////////////////////////
    /**
     * 制御メソッド.
     *
     * @param args args
     */
    public static void main(String[] args) {
        // コンテナを作成しプロダクト(ウィンドウ)を表示
        SwingUtilities.invokeLater(() -> {
            // A failure to switch look and feel is only printed, and the window still opens with
            // the default look and feel.
            try {
                UIManager.getInstalledLookAndFeels();
                // Uses the platform's native look and feel for this stand-alone launch.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Passing null gives a dialog with no owner frame, centred on screen by the next call.
            NewBiologicalTableWizard window = new NewBiologicalTableWizard(null);
            window.setLocationRelativeTo(null);
            window.setVisible(true);
        });
    }

    /**
     * コンストラクタ.
     */
    public NewBiologicalTableWizard(JFrame owner) {
        // DOCUMENT_MODAL blocks input to the owner's window hierarchy while this dialog is shown,
        // but not to other top-level windows.
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        initialize();
    }

    // ///////////////////////////////////////////
    /**
     * 画面生成.
     */
    private void initialize() {
        // ウィンドウ共通設定
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The title is reset here and again after each worker run.
        setTitle(FRAME_TITLE);
        // ////////メインPanel
        Container container = getContentPane();
        // set layout
        ((JComponent) container).setBorder(EMPTY_BORDER);

        // The card panel fills the centre and the button row sits at the bottom.
        container.setLayout(new BorderLayout());
        {
            // ////////上方パネル

            upperPanel = new JPanel();
            // Holds the three wizard cards; the CardLayout shows one at a time.
            container.add(upperPanel, BorderLayout.CENTER);
            basePanel1Layout = new CardLayout();
            // next() and previous() on this layout follow the order in which cards are added, so
            // card 0 is Wizard1, 1 is Wizard2 and 2 is Wizard3, matching the index stored in
            // hiddenLabel.
            upperPanel.setLayout(basePanel1Layout);
            // //////////////////////
            // ウィザード1 ファイル選択ウィザード
            // //////////////////////
            upperPanel.add(new Wizard1(),
                    "Wizard1");

            // //////////////////////
            // ウィザード2 テーブル設定ウィザード
            // //////////////////////
            upperPanel.add(new Wizard2(),
                    "Wizard2");

            // Summary card, reached from card 1 only after validation succeeds and displayResult
            // has filled its labels.
            upperPanel.add(new Wizard3(),
                    "Wizard3");

        }
        {
            // ////////下方パネル

            lowerPanel = new JPanel();
            // Button row laid out left to right, with glue pushing the visible buttons to the
            // right edge.
            container.add(lowerPanel, BorderLayout.SOUTH);
            BoxLayout basePanel2Layout = new BoxLayout(lowerPanel, javax.swing.BoxLayout.X_AXIS);
            lowerPanel.setBorder(EMPTY_BORDER);
            lowerPanel.setLayout(basePanel2Layout);
            {
                // Invisible label whose text holds the current card index; done() parses it to
                // decide what Next and Back mean, so its text must stay "0", "1" or "2".
                hiddenLabel = new JLabel();
                lowerPanel.add(hiddenLabel);
                // Starts on the file selection card.
                hiddenLabel.setText("0"); // NOI18N
                hiddenLabel.setVisible(false);
            }
            lowerPanel.add(Box.createHorizontalGlue());
            {
                // Created disabled and hidden, but still listed among the buttons the worker
                // disables and restores.
                helpButton = new JButton("Help"); // NOI18N
                lowerPanel.add(helpButton);
                helpButton.setEnabled(false);
                helpButton.addActionListener(this);
                /* ボタンのイベント コマンドを設定*/
                helpButton.setActionCommand("Help"); // NOI18N
                helpButton.setVisible(false);
            }
            lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
            {
                // 画面前方へ移動するボタン
                prevButton = new JButton("< Back"); // NOI18N
                // Both Back and Next route through actionPerformed via their action commands.
                lowerPanel.add(prevButton);
                prevButton.addActionListener(this);
                /* ボタンのイベントコマンドを設定*/
                prevButton.setActionCommand("Prev");
                // There is no earlier card to return to at start.
                prevButton.setEnabled(false);
            }
            lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
            {
                // 次の画面へ移動するボタン
                nextButton = new JButton("Next >");
                lowerPanel.add(nextButton);
                nextButton.addActionListener(this);
                /* ボタンのイベントコマンドを設定*/
                nextButton.setActionCommand("Next");
                // Stays disabled until a file has been chosen, dropped or set.
                nextButton.setEnabled(false);
            }
            lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
            {
                cancelButton = new JButton("Cancel");
                lowerPanel.add(cancelButton);
                cancelButton.setActionCommand("Cancel");
                // Cancel bypasses the worker: it hides the dialog, drops the loaded rows so they
                // can be collected, and disposes the window.
                cancelButton.addActionListener((evt) -> {
                    setVisible(false);
                    tableData = null;
                    saveData = null;
                    dispose();
                });
            }
        }
        pack();
        // The fixed size overrides the size computed by pack().
        setSize(700, 405);
    }

    // //////////////////////
    // ウィザード1 ファイル選択ウィザード
    // //////////////////////
    private class Wizard1 extends JPanel {

        Wizard1() {
            // This BorderLayout is replaced by the vertical BoxLayout set a few lines below, which
            // is the one in effect.
            setLayout(new BorderLayout());

            {
                setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                JPanel panel = new JPanel();
                {
                    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                    add(panel);
                    JLabel displayMessage1 = new JLabel("Import a tab-delimited text file."); // NOI18N
                    panel.add(displayMessage1);
                    panel.add(Box.createHorizontalGlue());
                }

                {
                    JPanel panel1 = new JPanel();
                    add(panel1);
                    panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
                    JLabel label = new JLabel("Genome Name: "); // NOI18N
                    panel1.add(label);
                    label.setVerticalAlignment(JLabel.CENTER);
                    label.setHorizontalAlignment(JLabel.RIGHT);
                    // A fixed 150-pixel label width lines up the name field and the path area in
                    // their rows.
                    label.setPreferredSize(new Dimension(150, label.getPreferredSize().height));
                    txtBiologicalTable = new JTextField();
                    panel1.add(txtBiologicalTable);
                    // An unbounded width but a 25-pixel height keeps the field from growing
                    // vertically in the BoxLayout.
                    txtBiologicalTable.setMaximumSize(new Dimension(32767, 25));
                    txtBiologicalTable.setDocument(new TabReplacedDocument());
                    panel1.add(Box.createHorizontalStrut(20));
                }
                {
                    JPanel panel2 = new JPanel();
                    add(panel2);
                    panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
                    JLabel label = new JLabel("Input File: "); // NOI18N
                    panel2.add(label);
                    label.setVerticalAlignment(JLabel.CENTER);
                    label.setHorizontalAlignment(JLabel.RIGHT);
                    label.setPreferredSize(new Dimension(150, label.getPreferredSize().height));
                    {
                        displayFilePath = new JTextArea();
                        // The path can only change through the chooser, a drop or setFile, never
                        // by typing.
                        displayFilePath.setEditable(false);
                        displayFilePath.setLineWrap(true);
                        JScrollPane scrollPane1 = new JScrollPane(displayFilePath);
                        // Long paths wrap and scroll inside a box capped at 100 pixels high.
                        scrollPane1.setMaximumSize(new Dimension(32767, 100));
                        panel2.add(scrollPane1);
                        panel2.add(Box.createHorizontalStrut(20));
                        JPanel center_right = new JPanel();
                        add(center_right);
                        selectButton = new JButton();
                        center_right.add(selectButton);
                        selectButton.setText("Select File");
                        // The button has no explicit action command, so actionPerformed recognises
                        // it by comparing the event source.
                        selectButton.addActionListener(NewBiologicalTableWizard.this);
                        center_right.setBorder(EMPTY_BORDER);
                    }
                }
                {
                    JPanel centerSouth = new JPanel();
                    add(centerSouth);
                    centerSouth.setLayout(new FlowLayout(FlowLayout.LEADING));
                    {
                        displayErrMessage1 = new LineLabel();
                        // Fixed size reserves space for a multi-line message.
                        displayErrMessage1.setMaximumSize(new Dimension(350, 80));
                        displayErrMessage1.setPreferredSize(new Dimension(350, 80));
                        centerSouth.add(displayErrMessage1);
                    }
                    centerSouth.setBorder(EMPTY_BORDER);
                }
                add(Box.createHorizontalGlue());
            }

            // Accepts files dragged onto the path area with the same effect as the chooser: the
            // path is shown, file is set and Next is enabled.
            new DropTarget(displayFilePath, new DropTargetAdapter() {
                @SuppressWarnings("unchecked")
                @Override
                public void drop(DropTargetDropEvent dtde) {
                    try {
                        // Only file-list drops are handled; any other kind of drag falls through
                        // to rejectDrop.
                        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                            dtde.acceptDrop(DnDConstants.ACTION_COPY);
                            Transferable t = dtde.getTransferable();
                            List<File> list = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
                            // With several files dropped, each one overwrites the previous, so the
                            // last file in the list is the one kept; an empty list leaves file
                            // unchanged.
                            for (File f : list) {
                                displayFilePath.setText(f.getAbsolutePath());
                                file = f;
                                nextButton.setEnabled(true);
                            }
                            // Tells the drag source the copy succeeded before returning, which
                            // skips the rejectDrop call below.
                            dtde.dropComplete(true);
                            return;
                        }
                    } catch (UnsupportedFlavorException ufe) {
                        LOGGER.log(Level.WARNING, "UnsupportedFlavorException.", ufe);
                    } catch (IOException ioe) {
                        LOGGER.log(Level.WARNING, "IOException.", ioe);
                    }
                    // Reached for non-file drops and after either caught exception.
                    dtde.rejectDrop();
                }
            });
        }
    }

    // //////////////////////
    // ウィザード2 テーブル設定ウィザード
    // //////////////////////
    private class Wizard2 extends JPanel {

        private JPanel customPanel;
        private JScrollPane displayScrollPane;
        private JScrollPane customScrollPane;
        private JPanel scrollPanePanel;
        private JPanel bedPanePanel;
        private JPanel customPanePanel;

        Wizard2() {
            // One ChangeListener serves both spinners and tells them apart by event source.
            setLayout(new BorderLayout());
            // リスナ

            ChangeListener listener = (ChangeEvent e) -> {
                // Any exception inside the listener is caught, reported in a dialog and logged, so
                // a bad spinner value cannot break the event thread.
                try {
                    JSpinner source = (JSpinner) e.getSource();
                    // スピンボックスの値が変化した時
                    //     ヘッダー行選択時の処理
                    if (e.getSource() == headerSpinButton) {
                        // データテーブルでヘッダー行スクロールイベントを実装
                        if (mainTable.getRowCount() > 0) {
                            // Header branch: the header row is selected in the table and the data
                            // spinner is moved to the row after it; for example header 3 selects
                            // table row index 2 and sets the data minimum and value to 4.
                            Integer headerRow = (Integer) source.getValue();
                            // テーブルからヘッダー行を選択する
                            if (headerRow > 0) {
                                mainTable.setRowSelectionInterval(headerRow - 1, headerRow - 1);
                                dataSpinModel.setMinimum(headerRow + 1);
                                // Changing the data model fires the dataSpinButton branch of this
                                // same listener, so the selection then moves on to the data row.
                                dataSpinModel.setValue(headerRow + 1);
                            }
                            // スピンボックスの値が変化した時はテーブルをスクロール
                            Rectangle cellRect = mainTable.getCellRect(headerRow - 1, 0, false);
                            if (cellRect != null) {
                                mainTable.scrollRectToVisible(cellRect);
                            }
                        }

                        // テーブルからヘッダー行を選択する
                        if (customTable.getRowCount() > 1) {
                            Integer headerRow = (Integer) source.getValue();
                            // テーブルからヘッダー行を選択する
                            if (headerRow > 0) {
                                customTable.setRowSelectionInterval(headerRow - 1, headerRow - 1);
                                dataSpinModel.setMinimum(headerRow + 1);
                                dataSpinModel.setValue(headerRow + 1);
                            }
                            // スピンボックスの値が変化した時はテーブルをスクロール
                            Rectangle cellRect = customTable.getCellRect(headerRow - 1, 0, false);
                            if (cellRect != null) {
                                customTable.scrollRectToVisible(cellRect);
                            }
                        }

                        // コンボボックスのリストに空欄を追加する
                        setComboBoxData();
                    }

                    // 登録開始行選択時の処理
                    else if (e.getSource() == dataSpinButton) {
                        // Data branch: row numbers beyond the loaded rows are ignored.
                        Integer dataRow = (Integer) source.getValue();
                        if (mainTable.getRowCount() >= dataRow) {
                            // Row 1 is never selected here; from row 2 the data row itself is
                            // selected.
                            if (dataRow > 1) {
                                mainTable.setRowSelectionInterval(dataRow - 1, dataRow - 1);
                            }
                            // For data rows above 2 the data row is scrolled into view; otherwise
                            // the row above it is scrolled to, so with data row 2 the header row
                            // at index 0 stays visible.
                            if (dataRow > 2) {
                                Rectangle cellRect = mainTable.getCellRect(dataRow - 1, 0, false);
                                if (cellRect != null) {
                                    mainTable.scrollRectToVisible(cellRect);
                                }
                            } else {
                                Rectangle cellRect = mainTable.getCellRect(dataRow - 2, 0, false);
                                if (cellRect != null) {
                                    mainTable.scrollRectToVisible(cellRect);
                                }
                            }
                        }
                        // The same handling is repeated for the Custom preview table.
                        dataRow = (Integer) source.getValue();
                        if (customTable.getRowCount() >= dataRow) {
                            if (dataRow > 1) {
                                customTable.setRowSelectionInterval(dataRow - 1, dataRow - 1);
                            }
                            if (dataRow > 2) {
                                Rectangle cellRect = customTable.getCellRect(dataRow - 1, 0, false);
                                if (cellRect != null) {
                                    customTable.scrollRectToVisible(cellRect);
                                }
                            } else {
                                Rectangle cellRect = customTable.getCellRect(dataRow - 2, 0, false);
                                if (cellRect != null) {
                                    customTable.scrollRectToVisible(cellRect);
                                }
                            }
                        }
                    }
                    // Both renderers read the spinner values while painting, so a repaint is
                    // needed to move the header and data row colours.
                    mainTable.repaint();
                    customTable.repaint();
                } catch (Exception e1) {
                    JOptionPane.showMessageDialog(getParent(), "Problems occurred and abort import genome.", "Error", JOptionPane.ERROR_MESSAGE);
                    LOGGER.log(Level.WARNING, "Import BiologicalTable failed.", e1);
                }
            };

            // Holds the title row at the top and the spinner, preview and mapping area in the
            // centre.
            JPanel centerPanel = new JPanel();
            {
                centerPanel.setLayout(new BorderLayout());
                add(centerPanel);
                JPanel panel = new JPanel();
                centerPanel.add(panel, BorderLayout.NORTH);
                panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                panel.setBorder(EMPTY_BORDER);
                {
                    JLabel label = new JLabel("Table Definition ");
                    label.setFont(new Font("MS UI Gothic", Font.BOLD, 12));
                    panel.add(label);
                }
                panel.add(Box.createHorizontalStrut(5));
                panel.add(Box.createHorizontalGlue());
                {
                    // Empty until checkInputParameters finds that the preview was truncated.
                    displayThreshold = new JLabel();
                    displayThreshold.setForeground(Color.red);
                    panel.add(displayThreshold);
                }
                panel.add(Box.createHorizontalStrut(50));
                {
                    JPanel panel2 = new JPanel();
                    panel2.setBorder(EMPTY_BORDER);
                    panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
                    panel.add(panel2);
                    // The box's state is only read at save time by saveBiologicalTable.
                    splitCheckBox = new JCheckBox("Split Genome by Chromosome"); // NOI18N
                    panel2.add(splitCheckBox);
                    splitCheckBox.addItemListener((ItemEvent e) -> {
                        // チェックボックスが変化した時の挙動
                        JCheckBox checkBox = (JCheckBox) e.getSource();
                    });
                    panel2.add(Box.createHorizontalStrut(5));
                }
            }
            {
                JPanel panel1 = new JPanel();
                centerPanel.add(panel1, BorderLayout.CENTER);
                panel1.setLayout(new BorderLayout());
                {
                    {
                        JPanel spinnerPanel = new JPanel();
                        panel1.add(spinnerPanel, BorderLayout.NORTH);
                        spinnerPanel.setLayout(new BoxLayout(spinnerPanel, BoxLayout.X_AXIS));
                        spinnerPanel.setBorder(EMPTY_BORDER);
                        {
                            JLabel lblColumnHeader = new JLabel();
                            spinnerPanel.add(lblColumnHeader);
                            lblColumnHeader.setText("Column Header: "); // NOI18N
                        }
                        spinnerPanel.add(Box.createHorizontalStrut(10));
                        {
                            // Default model: value 0, no minimum or maximum, step 1, until
                            // checkInputParameters sets bounds.
                            headerSpinModel = new SpinnerNumberModel();
                            headerSpinButton = new JSpinner(headerSpinModel);
                            spinnerPanel.add(headerSpinButton);
                            headerSpinButton.setPreferredSize(new Dimension(50, 20));
                            headerSpinButton.setMaximumSize(SPIN_MAXIMUM_SIZE);
                            ((JSpinner.NumberEditor) headerSpinButton.getEditor()).getTextField().setEditable(false);
                            // Typing in the spinner field is turned off above, so values change
                            // only through the arrows, table double-clicks, or code.
                            headerSpinButton.addChangeListener(listener);
                        }
                        spinnerPanel.add(Box.createHorizontalStrut(10));
                        {
                            JLabel lblDataStart = new JLabel("Data start: ");
                            spinnerPanel.add(lblDataStart);
                        }
                        spinnerPanel.add(Box.createHorizontalStrut(10));
                        {
                            // Also starts at 0 with no bounds.
                            dataSpinModel = new SpinnerNumberModel();
                            dataSpinButton = new JSpinner(dataSpinModel);
                            spinnerPanel.add(dataSpinButton);
                            dataSpinButton.setPreferredSize(new Dimension(50, 20));
                            dataSpinButton.setMaximumSize(SPIN_MAXIMUM_SIZE);
                            ((JSpinner.NumberEditor) dataSpinButton.getEditor()).getTextField().setEditable(false);
                            dataSpinButton.addChangeListener(listener);
                        }

                        spinnerPanel.add(Box.createHorizontalGlue());
                        {
                            // ファイルフォーマットを選択させるコンボボックス
                            JLabel lblFormatCombo = new JLabel("Select Data File Format ");
                            spinnerPanel.add(lblFormatCombo);
                        }
                        spinnerPanel.add(Box.createHorizontalStrut(10));
                        {
                            // Choosing a format swaps the visible preview table and rebuilds its
                            // columns.
                            formatComboBox = new JComboBox<>();
                            spinnerPanel.add(formatComboBox);

                            formatComboBoxModel = new DefaultComboBoxModel<>();
                            // The first element added becomes the selected item, so BED is the
                            // default before a file sets it by extension.
                            formatComboBoxModel.addElement(BED_FORMAT);
                            formatComboBoxModel.addElement(GFF_FORMAT);
                            formatComboBoxModel.addElement(CUSTOM_FORMAT);

                            // コンボボックスに選択肢を設定
                            formatComboBox.setModel(formatComboBoxModel);
                            formatComboBox.setPreferredSize(COMBO_SIZE);
                            formatComboBox.setMaximumSize(COMBO_SIZE);
                            // Also fired when checkInputParameters changes the selection through
                            // the model; the listener then runs changeColumnHeader once before the
                            // explicit call there.
                            formatComboBox.addActionListener((ActionEvent evt) -> {
                                // Custom shows the Custom table and the column mapping panel; BED
                                // and GFF show the main table with fixed column names.
                                if (formatComboBox.getSelectedItem().equals(CUSTOM_FORMAT)) {
                                    bedPanePanel.setVisible(false);
                                    customPanePanel.setVisible(true);
                                    customPanel.setVisible(true);
                                    customTable.repaint();
                                } else {
                                    bedPanePanel.setVisible(true);
                                    customPanePanel.setVisible(false);
                                    customPanel.setVisible(false);
                                    mainTable.repaint();
                                }
                                // Rebuilds the shared table model's columns for the newly selected
                                // format.
                                changeColumnHeader();
                            });
                        }
                    }

                    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                    // テーブルヘッダー
                    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                    scrollPanePanel = new JPanel();
                    // Stacks the two preview panels vertically; only one is visible at a time.
                    panel1.add(scrollPanePanel, BorderLayout.CENTER);
                    BoxLayout scrollPanePanelLayout = new BoxLayout(scrollPanePanel, BoxLayout.Y_AXIS);
                    scrollPanePanel.setLayout(scrollPanePanelLayout);

                    // ロードしたファイルの中身を表示するためのテーブルモデルを作成する
                    displayScrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    // Panel for the BED/GFF preview table.
                    bedPanePanel = new JPanel();
                    scrollPanePanel.add(bedPanePanel);
                    bedPanePanel.setLayout(new BorderLayout());
                    bedPanePanel.add(displayScrollPane);
                    {
                        // Starts with no rows, because tableData is still null, and the five blank
                        // headers.
                        tableModel = new DefaultTableModel(tableData, columnNames);
                        mainTable = new UnSortableTable(tableModel);
                        // With auto-resize off, columns keep their set widths and the scroll pane
                        // scrolls horizontally.
                        mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                        displayScrollPane.setViewportView(mainTable);
                        mainTable.setModel(tableModel);
                        mainTable.getTableHeader().setBounds(0, 0, 446, 137);
                        // The preferred viewport follows the column widths and the row count,
                        // which is zero at construction.
                        mainTable.setPreferredScrollableViewportSize(new Dimension(mainTable.getColumnModel().getTotalColumnWidth(), mainTable.getRowCount() * mainTable.getRowHeight()));
                    }

                    customScrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    customPanePanel = new JPanel();
                    scrollPanePanel.add(customPanePanel);
                    customPanePanel.setLayout(new BorderLayout());
                    customPanePanel.add(customScrollPane);
                    {
                        // This second model overwrites the field; changeColumnHeader later points
                        // mainTable at it as well.
                        tableModel = new DefaultTableModel(tableData, columnNames);
                        customTable = new CustomTable(tableModel);
                        customTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                        customScrollPane.setViewportView(customTable);
                        customTable.setModel(tableModel);
                        customTable.getTableHeader().setBounds(0, 0, 446, 137);
                        customTable.setPreferredScrollableViewportSize(new Dimension(customTable.getColumnModel().getTotalColumnWidth(), customTable.getRowCount() * customTable.getRowHeight()));
                    }

                    // Hidden at start because BED is the initial format.
                    customPanePanel.setVisible(false);
                }

                // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                // カスタムフォーマット変換用のコンボボックス群
                // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                {
                    // カスタムフォーマット変換用のコンボボックス群
                    customPanel = new JPanel();
                    customPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                    customPanel.setLayout(new BoxLayout(customPanel, BoxLayout.Y_AXIS));
                    // The mapping combos sit to the right of the preview and are shown only for
                    // Custom.
                    panel1.add(customPanel, BorderLayout.EAST);
                }
                {
                    // chrom
                    customPanel.add(new JLabel("Chrom"));
                    // Filled by setComboBoxData whenever the header row changes.
                    chromComboBox = new JComboBox<>();
                    customPanel.add(chromComboBox);

                    // chrom start
                    customPanel.add(new JLabel("Chrom Start"));
                    chromStartComboBox = new JComboBox<>();
                    customPanel.add(chromStartComboBox);

                    // chrom end
                    customPanel.add(new JLabel("Chrom End"));
                    chromEndComboBox = new JComboBox<>();
                    customPanel.add(chromEndComboBox);

                    // strand
                    customPanel.add(new JLabel("Strand"));
                    strandComboBox = new JComboBox<>();
                    customPanel.add(strandComboBox);

                    // score
                    customPanel.add(new JLabel("Score"));
                    scoreComboBox = new JComboBox<>();
                    customPanel.add(scoreComboBox);
                    customPanel.add(Box.createGlue());

                    // All five combos get the same fixed size and left alignment in the vertical
                    // box.
                    JComboBox<?>[] comboBoxes = {
                        chromComboBox, chromStartComboBox, chromEndComboBox, strandComboBox, scoreComboBox
                    };

                    for (JComboBox<?> comboBox : comboBoxes) {
                        comboBox.setPreferredSize(COMBO_SIZE);
                        comboBox.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
                        comboBox.setMaximumSize(COMBO_SIZE);
                    }

                    // initialize
                    customPanel.setVisible(false);
                }
            }
        }
    }

    // //////////////////////
    // ウィザード3 登録確認、詳細表示ウィザード
    // //////////////////////
    private class Wizard3 extends JPanel {

        Wizard3() {

            // Summary card: labels stacked top to bottom, filled by displayResult before this card
            // is shown.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            {
                {
                    JPanel labelPanel = new JPanel();
                    add(labelPanel);
                    labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

                    JLabel displayMessage3 = new JLabel();
                    labelPanel.add(displayMessage3);
                    // Next is relabelled "Finish" at the moment this card is reached.
                    displayMessage3.setText("Please click \"finish\" to save this table."); // NOI18N
                }
                add(Box.createVerticalStrut(5));
                {
                    JPanel labelPanel2 = new JPanel();
                    add(labelPanel2);
                    labelPanel2.setLayout(new FlowLayout(FlowLayout.LEADING));
                    {
                        JLabel lblColumns = new JLabel();
                        labelPanel2.add(lblColumns);
                        lblColumns.setText("Selected format type:  ");
                    }
                    {
                        // Set to the format name by the display*Result methods.
                        formatType = new JLabel();
                        labelPanel2.add(formatType);
                    }
                }
                {
                    JPanel labelPanel1 = new JPanel();
                    add(labelPanel1);
                    labelPanel1.setLayout(new FlowLayout(FlowLayout.LEADING));
                    {
                        JLabel lblMeasurements = new JLabel();
                        labelPanel1.add(lblMeasurements);
                        lblMeasurements.setText("Entries:  ");
                    }
                    {
                        // Filled with the entry count by the display*Result methods.
                        entries = new JLabel();
                        labelPanel1.add(entries);
                    }
                }
                {
                    JPanel labelPanel3 = new JPanel();
                    add(labelPanel3);
                    labelPanel3.setLayout(new FlowLayout(FlowLayout.LEADING));

                    {
                        JLabel label = new JLabel("Chrom:  ");
                        labelPanel3.add(label);
                    }
                    {

                        // Shows the BED name for BED/GFF, or the chosen header text for Custom.
                        chromLabel = new JLabel();
                        labelPanel3.add(chromLabel);
                    }
                }
                {
                    JPanel labelPanel4 = new JPanel();
                    add(labelPanel4);
                    labelPanel4.setLayout(new FlowLayout(FlowLayout.LEADING));
                    {
                        JLabel label = new JLabel("Chrom Start:  ");
                        labelPanel4.add(label);
                    }
                    {
                        chromStartLabel = new JLabel();
                        labelPanel4.add(chromStartLabel);
                    }
                }
                {
                    JPanel labelPanel5 = new JPanel();
                    add(labelPanel5);
                    labelPanel5.setLayout(new FlowLayout(FlowLayout.LEADING));

                    {
                        JLabel label = new JLabel("Chrom End:  ");
                        labelPanel5.add(label);
                    }
                    {
                        chromEndLabel = new JLabel();
                        labelPanel5.add(chromEndLabel);
                    }
                }
                {
                    JPanel labelPanel6 = new JPanel();
                    add(labelPanel6);
                    labelPanel6.setLayout(new FlowLayout(FlowLayout.LEADING));
                    {
                        JLabel lblMeasurements = new JLabel();
                        labelPanel6.add(lblMeasurements);
                        lblMeasurements.setText("Strand:  ");
                    }
                    {
                        strandLabel = new JLabel();
                        labelPanel6.add(strandLabel);
                    }
                }

                {
                    // Shows the resulting column names joined with commas.
                    displayDetail = new LineLabel();
                    add(displayDetail);
                }
            }
        }
    }

    // /////////////////////////////////////////
    // 補助クラス
    // /////////////////////////////////////////
    private static class LineLabel extends JTextArea {
        /**
         * Used only to borrow a label's default background colour.
         */
        JLabel lbl1 = new JLabel();

        /**
         * A read-only, line-wrapping text area painted with the label background, so long messages
         * wrap like a multi-line label.
         */
        LineLabel() {
            super();
            super.setEditable(false);
            super.setLineWrap(true);
            super.setBackground(lbl1.getBackground());
        }
    }

    /**
     * テーブルに対してカラムごとに最小と最大のサイズをつける.
     *
     * @param targetTable テーブル
     */
    private void resizeColumn(JTable targetTable) {
        // Gives every column a 75-pixel width that the user can widen without limit; with twelve
        // BED columns the table starts 900 pixels wide.
        TableColumnModel tableColumnModel = targetTable.getColumnModel();
        int size = tableColumnModel.getColumnCount();

        for (int i = 0; i < size; i++) {
            TableColumn column = tableColumnModel.getColumn(i);
            column.setMaxWidth(Integer.MAX_VALUE);
            // Min, preferred and current width are all set, so setModel's fresh columns begin at
            // exactly 75 pixels.
            column.setMinWidth(75);
            column.setPreferredWidth(75);
            column.setWidth(75);
            column.setResizable(true);
        }

    }

    /**
     * 選択されたフォーマットに応じて、予約された列のIDと名前を設定する.データベースの登録用.
     *
     */
    private boolean setReservedColumn() {

        // BED: every one of the twelve BED columns gets a database ID by position, which relies on
        // columnList having twelve entries built from the BED headers.
        if (formatComboBox.getSelectedItem().equals(BED_FORMAT)) {
            // プログラムで列IDを入れる

            columnList.get(0).setID(BED_CHROM.toUpperCase());
            columnList.get(1).setID("CHROM_START");
            columnList.get(2).setID("CHROM_END");

            columnList.get(3).setID("NAME");
            columnList.get(4).setID("SCORE");
            columnList.get(5).setID(BED_STRAND.toUpperCase());

            columnList.get(6).setID("THICK_START");
            columnList.get(7).setID("THICK_END");
            columnList.get(8).setID("ITEM_RGB");

            columnList.get(9).setID("BLOCK_COUNT");
            columnList.get(10).setID("BLOCK_SIZES");
            columnList.get(11).setID("BLOCK_STARTS");
        } else if (formatComboBox.getSelectedItem().equals(GFF_FORMAT)) {
            // GFF: positions 0, 3, 4 and 6 are renamed to the BED chrom, chromStart, chromEnd and
            // strand names; columns 1, 7 and 8 keep their GFF names and get no ID here.
            columnList.get(0).setID(GFF_CHROM.toUpperCase());
            columnList.get(0).setName(BED_CHROM);
            // The GFF feature column at position 2 is stored under the NAME ID.
            columnList.get(2).setID("NAME");
            columnList.get(3).setID("CHROM_START");
            columnList.get(3).setName(BED_CHROMSTART);
            columnList.get(4).setID("CHROM_END");
            columnList.get(4).setName(BED_CHROMEND);
            columnList.get(5).setID("SCORE");
            columnList.get(6).setID(GFF_STRAND.toUpperCase());
            columnList.get(6).setName(BED_STRAND);
        } else {
            // Custom: the summary labels show the header text chosen in each combo.
            chromLabel.setText((String) chromComboBox.getSelectedItem());
            chromStartLabel.setText((String) chromStartComboBox.getSelectedItem());
            chromEndLabel.setText((String) chromEndComboBox.getSelectedItem());
            strandLabel.setText((String) strandComboBox.getSelectedItem());

            // A combo index above 0 names table column index-1; for example chrom set to entry 3
            // gives column 2 the CHROM ID and the name "chrom".
            int index = chromComboBox.getSelectedIndex();
            if (index > 0) {
                columnList.get(index - 1).setID(BED_CHROM.toUpperCase());
                columnList.get(index - 1).setName(BED_CHROM);
            } else {
                // A blank chrom choice (index 0) appends a new column model, so the reserved field
                // always exists in the list.
                columnList.add(new NewBiologicalColumnModel(BED_CHROM.toUpperCase(), BED_CHROM));
            }
            index = chromStartComboBox.getSelectedIndex();
            if (index > 0) {
                columnList.get(index - 1).setID("CHROM_START");
                columnList.get(index - 1).setName(BED_CHROMSTART);
            } else {
                // The same rule applies for chromStart, chromEnd and strand; score has no reserved
                // column here.
                columnList.add(new NewBiologicalColumnModel("CHROM_START", BED_CHROMSTART));
            }
            index = chromEndComboBox.getSelectedIndex();
            if (index > 0) {
                columnList.get(index - 1).setID("CHROM_END");
                columnList.get(index - 1).setName(BED_CHROMEND);
            } else {
                columnList.add(new NewBiologicalColumnModel("CHROM_END", BED_CHROMEND));
            }
            index = strandComboBox.getSelectedIndex();
            if (index > 0) {
                columnList.get(index - 1).setID(BED_STRAND.toUpperCase());
                columnList.get(index - 1).setName(BED_STRAND);
            } else {
                columnList.add(new NewBiologicalColumnModel(BED_STRAND.toUpperCase(), BED_STRAND));
            }
        }
        // Always returns true; callers do not depend on the result.
        return true;
    }

    /**
     * BED形式のファイルの詳細情報を取得し、表示する.
     *
     * @return true
     */
    private boolean displayBEDResult() {
        // BED形式の予約語を設定する
        // labelに列名を入れる
        chromLabel.setText(BED_CHROM);
        // BED uses the fixed reserved names, so the summary labels are not read from the combos.
        chromStartLabel.setText(BED_CHROMSTART);
        chromEndLabel.setText(BED_CHROMEND);
        strandLabel.setText(BED_STRAND);

        // columnList is replaced with one entry per table column, named from mainTable's headers,
        // which after changeColumnHeader come from the shared tableModel.
        columnList = new ArrayList<>();
        TableColumnModel colModel = mainTable.getColumnModel();
        int n = tableModel.getColumnCount();
        for (int i = 0; i < n; i++) {
            NewBiologicalColumnModel columnModel = new NewBiologicalColumnModel();
            TableColumn col = colModel.getColumn(i);
            columnModel.setName(col.getHeaderValue().toString());
            columnList.add(columnModel);
        }
        // Uses the count computed at the start of displayResult.
        entries.setText(entryCnt.toString());

        // フォーマット　種類を表示する
        formatType.setText(BED_FORMAT);

        // 検出された列を表示する
        StringBuilder dispColumn = new StringBuilder();

        // Builds a string such as "chrom,chromStart,chromEnd,..." with a comma before every name
        // but the first.
        int n1 = columnList.size();
        for (int i = 0; i < n1; i++) {
            if (i != 0) {
                dispColumn.append(",");
            }
            dispColumn.append(columnList.get(i).getName());
        }
        displayDetail.setText(dispColumn.toString());
        return true;
    }

    /**
     * GFF形式のファイルの詳細情報を取得し、表示する.
     *
     * @return true
     */
    private boolean displayGFFResult() {

        // labelに列名を入れる
        chromLabel.setText(BED_CHROM);
        // GFF files are also mapped to the BED reserved names.
        chromStartLabel.setText(BED_CHROMSTART);
        chromEndLabel.setText(BED_CHROMEND);
        strandLabel.setText(BED_STRAND);

        // Built like the BED list from the nine GFF headers.
        columnList = new ArrayList<>();
        TableColumnModel colModel = mainTable.getColumnModel();
        int n = tableModel.getColumnCount();
        for (int i = 0; i < n; i++) {
            NewBiologicalColumnModel columnModel = new NewBiologicalColumnModel();
            TableColumn col = colModel.getColumn(i);
            columnModel.setName(col.getHeaderValue().toString());
            columnList.add(columnModel);
        }
        // Three block columns are added so the list reaches twelve entries; they carry both ID and
        // name.
        columnList.add(new NewBiologicalColumnModel("BLOCK_COUNT", "BLOCK_COUNT"));
        columnList.add(new NewBiologicalColumnModel("BLOCK_SIZES", "BLOCK_SIZES"));
        columnList.add(new NewBiologicalColumnModel("BLOCK_STARTS", "BLOCK_STARTS"));

        // フォーマット　種類を表示する

        formatType.setText(GFF_FORMAT);

        // 検出された列を表示する
        StringBuilder dispColumn = new StringBuilder();

        // The names are joined before setReservedColumn runs, so the summary shows the original
        // GFF header names.
        int n1 = columnList.size();
        for (int i = 0; i < n1; i++) {
            if (i != 0) {
                dispColumn.append(",");
            }
            dispColumn.append(columnList.get(i).getName());
        }

        NewBiologicalTableFacade facade = new NewBiologicalTableFacade();
        // For GFF the entry count is the number of groups the facade finds from the data start
        // row, not entryCnt.
        List<String> list = facade.getGFFGroupList(file.getAbsolutePath(), Integer.parseInt(dataSpinModel.getValue().toString()));
        entries.setText(String.valueOf(list.size()));
        displayDetail.setText(dispColumn.toString());
        return true;
    }

    /**
     * Builds columnList from the header row chosen for a Custom file and ensures that the name,
     * blockSizes and blockStarts columns exist.
     */
    private boolean displayCUSTOMResult() {
        // When no row is selected, row 0 is selected before the columns are read.
        if (customTable.getSelectedRow() == -1) {
            customTable.setRowSelectionInterval(0, 0);
        }

        columnList = new ArrayList<>();
        List<String> checkList = new ArrayList<>();
        // Counter for generated names; it only advances when a blank header cell is replaced.
        int intNum = 1;

        int n = tableModel.getColumnCount();
        for (int i = 0; i < n; i++) {
            NewBiologicalColumnModel columnModel = new NewBiologicalColumnModel();
            Integer headerRow = (Integer) headerSpinModel.getValue();

            // Header cells that are null produce no column model at all.
            if (tableModel.getValueAt(headerRow - 1, i) != null) {
                // get head line
                String checkStr = tableModel.getValueAt(headerRow - 1, i).toString().trim();
                // validate this data
                if (checkStr.equals("")) {
                    // set col*
                    checkStr = "col" + intNum;
                    intNum++;

                    if (checkList.contains(checkStr)) {
                        checkStr = checkStr + "_(2)";
                    }
                }
                checkList.add(checkStr);
                columnModel.setName(checkStr);
                columnList.add(columnModel);
            }
        }

        // 必要な列名(name, blockSizes, blockStarts)を探す
        // 存在しない場合は、列を追加して解析で値なしとして扱う
        boolean isNameExists = false, isBlockSizesExists = false, isBlockStartsExists = false;
        // If a name appears more than once, the last matching column's index is kept.
        int nameIndex = 0, blockSizesIndex = 0, blockStartsIndex = 0;
        for (int i = 0; i < columnList.size(); i++) {
            if (columnList.get(i).getName().equals("name")) {
                isNameExists = true;
                nameIndex = i;
            }
            if (columnList.get(i).getName().equals("blockSizes")) {
                isBlockSizesExists = true;
                blockSizesIndex = i;
            }
            if (columnList.get(i).getName().equals("blockStarts")) {
                isBlockStartsExists = true;
                blockStartsIndex = i;
            }
        }
        // A found column is given its reserved ID; a missing one is appended so later steps can
        // treat it as empty.
        if (isNameExists) {
            columnList.get(nameIndex).setID("NAME");
            columnList.get(nameIndex).setName("name");
        } else {
            columnList.add(new NewBiologicalColumnModel("NAME", "name"));
        }
        if (isBlockSizesExists) {
            columnList.get(blockSizesIndex).setID("BLOCK_SIZES");
            columnList.get(blockSizesIndex).setName("blockSizes");
        } else {
            columnList.add(new NewBiologicalColumnModel("BLOCK_SIZES", "blockSizes"));
        }
        if (isBlockStartsExists) {
            columnList.get(blockStartsIndex).setID("BLOCK_STARTS");
            columnList.get(blockStartsIndex).setName("blockStarts");
        } else {
            columnList.add(new NewBiologicalColumnModel("BLOCK_STARTS", "blockStarts"));
        }

        // entryCnt was recomputed by displayResult just before this call.
        entries.setText(entryCnt.toString());

        // フォーマット　種類を表示する
        formatType.setText(CUSTOM_FORMAT);

        // 検出された列を表示する
        StringBuilder dispColumn = new StringBuilder();

        // The joined list includes any appended reserved columns.
        int n1 = columnList.size();
        for (int i = 0; i < n1; i++) {
            if (i != 0) {
                dispColumn.append(",");
            }
            dispColumn.append(columnList.get(i).getName());
        }
        displayDetail.setText(dispColumn.toString());
        return true;
    }

    /**
     * Fills the summary card: counts entries from the chosen data row, builds columnList for the
     * selected format, then assigns reserved IDs.
     */
    private boolean displayResult() {
        NewBiologicalTableFacade facade = new NewBiologicalTableFacade();
        // Recounted with the final data start row; the count from checkInputParameters used the
        // spinner value at load time.
        entryCnt = facade.getEntryCount(file.getAbsolutePath(), Integer.parseInt(dataSpinModel.getValue().toString()));

        // Only one of these three equality checks can match the selected format.
        if (formatComboBox.getSelectedItem().equals(BED_FORMAT)) {
            displayBEDResult();
        }
        if (formatComboBox.getSelectedItem().equals(GFF_FORMAT)) {
            displayGFFResult();
        }
        if (formatComboBox.getSelectedItem().equals(CUSTOM_FORMAT)) {
            displayCUSTOMResult();
        }
        // Must run after the display method, because each display method replaces columnList with
        // a fresh list.
        setReservedColumn();
        return true;
    }

    /**
     * 選択されたフォーマットに応じて、数値を返す int 0-GFF 1-BED 2-Custom.
     *
     * @return フォーマットの種類を表す数値
     */
    private int getFormatType() {
        // GFF maps to 0, BED to 1 and Custom to 2; an unmatched selection leaves 0.
        int type = 0;
        if (formatComboBox.getSelectedItem().equals(BED_FORMAT)) {
            type = 1;
        }
        if (formatComboBox.getSelectedItem().equals(GFF_FORMAT)) {
            type = 0;
        }
        if (formatComboBox.getSelectedItem().equals(CUSTOM_FORMAT)) {
            type = 2;
        }
        return type;
    }

    /**
     * Biological Tableを保存するメソッド.
     *
     * @return 分割保存に失敗したらfalse。それ以外はtrue
     */
    private boolean saveBiologicalTable() {

        // Tables are saved under the currently selected organism's ID.
        Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();

        NewBiologicalTableFacade facade = new NewBiologicalTableFacade();
        // Split mode asks the facade for the chromosomes found from the data start row using
        // columnList, then saves each chromosome as its own table with a new ID and directory.
        if (splitCheckBox.isSelected()) {
            List<String> chromList = facade.getChromosomeList(this.file.getAbsolutePath(), Integer.parseInt(dataSpinModel.getValue().toString()), columnList);
            for (String chromName : chromList) {
                String biologicalTableID = facade.getNewBiologicalTableID();
                facade.createBiologicalDirectory(biologicalTableID);
                // Throwable is caught so OutOfMemoryError is handled as well as exceptions.
                try {
                    facade.saveBiologicalData(biologicalTableID, txtBiologicalTable.getText(), this.getFormatType(), dataSpinModel.getValue(), columnList, file.getAbsolutePath(), selectedOrganism.getID(), chromName);
                } catch (Throwable e) {
                    // 失敗したテーブルを削除し、削除を通知する
                    LOGGER.finer("removing target is " + biologicalTableID); // NOI18N

                    // The half-written table is removed through the trash can DAO; close runs in
                    // finally even if removal throws.
                    TrashCanDao dao = DaoFactory.createTrashCanDao();
                    try {
                        dao.open();
                        dao.removeBiologicalTable(biologicalTableID);
                    } finally {
                        dao.close();
                    }

                    // Notifies trash can listeners that this table ID was removed.
                    TrashObject object = new TrashObject(TrashObject.Type.BiologicalTable, new String[]{biologicalTableID}, null);
                    TrashCanService.getInstance().notifyRemove(new TrashCanEvent(object));
                    LOGGER.finer("informed removed"); // NOI18N
                    // The message depends on the failure: memory, invalid numbers in the data, or
                    // anything else.
                    if (e instanceof OutOfMemoryError) {
                        // OutOfMemoryErrorダイアログを表示する。
                        OutOfMemoryErrorDialog.showDialog(getParent(), "There is not enough memory to import this table.");
                    } else if (e instanceof NumberFormatException) {
                        JOptionPane.showMessageDialog(getParent(), "This table includes invalid data.", "Error", JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(getParent(), "Problems occurred and abort import genome.", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    LOGGER.log(Level.WARNING, "Import BiologicalTable failed.", e);
                    // Stops at the first failing chromosome; tables saved for earlier chromosomes
                    // are not removed.
                    return false;
                }
            }
        } else {
            // Without splitting, a single table is saved with a null chromosome name.
            String biologicalTableID = facade.getNewBiologicalTableID();
            facade.createBiologicalDirectory(biologicalTableID);
            try {
                facade.saveBiologicalData(biologicalTableID, txtBiologicalTable.getText(), this.getFormatType(), dataSpinModel.getValue(), columnList, file.getAbsolutePath(), selectedOrganism.getID(), null);
            } catch (Throwable e) {
                LOGGER.finer("removing target is " + biologicalTableID); // NOI18N
                // Here the failed table is removed through the facade instead of the DAO and trash
                // can notification.
                facade.removeBiologicalTable(biologicalTableID);
                if (e instanceof OutOfMemoryError) {
                    // OutOfMemoryErrorダイアログを表示する。
                    OutOfMemoryErrorDialog.showDialog(getParent(), "There is not enough memory to import this table.");
                } else if (e instanceof NumberFormatException) {
                    JOptionPane.showMessageDialog(getParent(), "This table includes invalid data.", "Error", JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(getParent(), "Problems occurred and abort import genome.", "Error", JOptionPane.ERROR_MESSAGE);
                }
                LOGGER.log(Level.WARNING, "Import BiologicalTable failed.", e);
            }
        }

        Object[] rowData = new Object[]{
            txtBiologicalTable.getText(),
            facade.getEntryCount(file.getAbsolutePath(), Integer.parseInt(dataSpinModel.getValue().toString())),
            0,
            0,
            (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date())
        };

        return true;
    }

    // /////////////////////////////////////////////////////////
    // 以下、表制御処理
    // /////////////////////////////////////////////////////////
    /**
     * アクションリスナ.
     *
     * @param e イベント
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Next and Back are handled the same way here; the worker decides what to do from the
        // button it was given.
        String cmd = e.getActionCommand();
        if (cmd.equals("Next")) {
            // Shown before the worker starts and hidden at the end of done().
            FrameworkComponentUtilities.showMouseInterceptor(this);

            // The source is cast to JButton because only the Next and Back buttons carry these
            // commands.
            SwingWorker<Object, Object> worker = new NewBiologicalTableWorker((JButton) e.getSource());
            worker.execute();
        } else if (cmd.equals("Prev")) { // NOI18N
            FrameworkComponentUtilities.showMouseInterceptor(this);

            SwingWorker<Object, Object> worker = new NewBiologicalTableWorker((JButton) e.getSource());
            worker.execute();
        }
        // Checked separately from the commands, since the select button's command is its label
        // text.
        if (e.getSource() == selectButton) {
            AdvancedFileChooser fileChooser = new AdvancedFileChooser();
            FileFilter filter1 = new FileNameExtensionFilter("custom defined format(*.txt)", "txt"); // NOI18N
            FileFilter filter2 = new FileNameExtensionFilter("general feature format(*.gff)", "gff");

            FileFilter filter3 = new FileNameExtensionFilter("browser extensible data(*.bed)", "bed");

            // Three extension filters are offered in the chooser: txt, gff and bed.
            fileChooser.addChoosableFileFilter(filter1);
            fileChooser.addChoosableFileFilter(filter2);
            fileChooser.addChoosableFileFilter(filter3);

            // Only an approved choice changes the file; cancelling leaves the earlier selection.
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File fChosen = fileChooser.getSelectedFile();
                String name = fChosen.getName();
                if (!name.endsWith(".txt")) {
                    fChosen = new File(fChosen.getParentFile(), name);
                }
                // Same effect as a drop; unlike setFile, the genome name is not filled in.
                displayFilePath.setText(fChosen.getAbsolutePath());
                file = fChosen;
                nextButton.setEnabled(true);
            }
        }
    }

    /**
     * ファイルのカラムチェック.
     * カラムごとのデータ表示などもここで実装
     */
    private void changeColumnHeader() {

        // BED: the model's rows are replaced by tableData under twelve BED headers, and
        // DefaultTableModel pads or cuts each row to that width.
        if (formatComboBox.getSelectedItem().equals(BED_FORMAT)) {
            tableModel.setDataVector(tableData, BED_COLUMNS);
            headerSpinButton.setEnabled(false);
            // If the header value changes, the spinner listener first moves the data spinner to 2,
            // so the data value and minimum are reset to 1 afterwards.
            headerSpinModel.setValue(1);
            dataSpinModel.setValue(1);
            dataSpinModel.setMinimum(1);

            mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            mainTable.setModel(tableModel);
            // setModel rebuilds the columns, so widths are applied again.
            resizeColumn(mainTable);
        } else if (formatComboBox.getSelectedItem().equals(GFF_FORMAT)) {
            // GFF follows the same steps with the nine GFF headers.
            tableModel.setDataVector(tableData, GFF_COLUMNS);
            headerSpinButton.setEnabled(false);
            headerSpinModel.setValue(1);
            dataSpinModel.setValue(1);
            dataSpinModel.setMinimum(1);

            mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            mainTable.setModel(tableModel);
            resizeColumn(mainTable);
        } else if (formatComboBox.getSelectedItem().equals(CUSTOM_FORMAT)) {
            // Custom: the facade header is replaced by blank identifiers whenever rows are loaded,
            // so the header row stays a visible data row picked with the spinner.
            Object[] columnIdentifiers = getCustomHeader();
            if (tableData != null) {
                // Uses the longest row, so rows of 5, 7 and 6 cells give 7 blank columns.
                int maxColumn = 0;
                for (Object[] aTableData : tableData) {
                    if (maxColumn < aTableData.length) {
                        maxColumn = aTableData.length;
                    }
                }
                columnIdentifiers = new Object[maxColumn];
                for (int i = 0; i < maxColumn; i++) {
                    columnIdentifiers[i] = "";
                }
            } else {
                LOGGER.info("file data is null."); // NOI18N
            }

            tableModel.setDataVector(tableData, columnIdentifiers);
            // Only Custom lets the user choose the header row; data starts one row below it.
            headerSpinButton.setEnabled(true);
            headerSpinModel.setValue(1);
            dataSpinModel.setValue(2);

            // customTable is created in the Wizard2 constructor, so this branch only creates one
            // if that has not happened.
            if (customTable == null) {
                customTable = new CustomTable(tableModel);

            }
            customTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            customTable.setModel(tableModel);
            resizeColumn(customTable);
        }
    }

    /**
     * Customフォーマットを選択した際のヘッダー情報を取得するメソッド.
     *
     * @return ヘッダー情報
     */
    private Object[] getCustomHeader() {
        // Reads header cells from the file at the current header row; it needs file to be set.
        NewBiologicalTableFacade facade = new NewBiologicalTableFacade();
        return facade.getHeader(file.getAbsolutePath(), Integer.parseInt(headerSpinModel.getValue().toString()));
    }

    /**
     * コンボボックスに入れるデータ.
     * ColumnHeaderで配列が変化したときに自動的に変化させる。
     */
    private void setComboBoxData() {
        // Rebuilds all five mapping combos from the current header row, keeping entry positions
        // aligned with column positions.
        if (tableModel.getRowCount() > 0) {
            Integer row = (Integer) headerSpinModel.getValue();
            if (row > 0) {
                // Entry 0 is blank and entry i+1 stands for column i; a header row "chr", "",
                // "start" gives {"", "chr", null, "start"}.
                String[] columns = new String[tableModel.getColumnCount() + 1]; // 先頭に空欄を加える
                columns[0] = "";
                for (int i = 0; i < tableModel.getColumnCount(); i++) {
                    // ヘッダー行に値があるところのみ追加
                    if (tableModel.getValueAt(row - 1, i) != null && !tableModel.getValueAt(row - 1, i).equals("")) {
                        columns[i + 1] = tableModel.getValueAt(row - 1, i).toString();
                    }
                }
                JComboBox<?>[] comboBoxes = {
                    chromComboBox, chromStartComboBox, chromEndComboBox, strandComboBox, scoreComboBox
                };

                for (JComboBox<?> comboBox : comboBoxes) {
                    // A new model per combo resets each selection to the blank first entry.
                    comboBox.setModel(new DefaultComboBoxModel(columns));
                }
            }
        }
    }

    /**
     * Lets the caller preselect a file, fill the genome name from it and enable Next; a null file
     * changes nothing.
     */
    public void setFile(File file) {
        if (file == null) {
            return;
        }
        this.file = file;
        //選択されたファイルからデータ名をセットする。
        String filePath = file.getAbsolutePath();
        displayFilePath.setText(filePath);

        String fileName = file.getName();
        // The name is cut at the first dot, so "sample.v2.bed" gives "sample".
        int p = fileName.indexOf("."); // NOI18N
        String platformName;
        // A name starting with a dot, or with no dot, is used whole.
        if (0 < p) {
            platformName = fileName.substring(0, p);
        } else {
            platformName = fileName;
        }
        txtBiologicalTable.setText(platformName);
        // Selecting the text lets the user type over the suggested name.
        txtBiologicalTable.selectAll();

        nextButton.setEnabled(true);
    }

    /**
     * NewBiologicalTable Worker .
     *
     */
    private class NewBiologicalTableWorker extends SwingWorker<Object, Object> {

        /**
         * The button that started this worker; done() compares it with Next and Back.
         */
        private final Component component;
        /**
         * 処理が終了するまで使用不能にするコンポーネントの一覧.
         */
        Component[] components = {selectButton, nextButton, prevButton,
            helpButton, cancelButton};
        /**
         * Enabled states of the components before processing.
         */
        private final Map<String, Boolean> buttonMap = new HashMap<>();

        /**
         * Set from the facade after loading; a positive value means the preview was limited.
         */
        private int displayEntry;

        /**
         * Runs on the event thread when a button is pressed: it records each button's enabled
         * state and disables all five until done() restores them.
         */
        public NewBiologicalTableWorker(Component component) {

            this.component = component;
            NewBiologicalTableWizard.this.setTitle(NewBiologicalTableWizard.this.getTitle() + " Running...");

            buttonMap.put("selectButton", selectButton.isEnabled());
            buttonMap.put("nextButton", nextButton.isEnabled());
            buttonMap.put("prevButton", prevButton.isEnabled());
            buttonMap.put("helpButton", helpButton.isEnabled());
            buttonMap.put("cancelButton", cancelButton.isEnabled());

            for (Component c : components) {
                c.setEnabled(false);
            }
        }

        /**
         * Does no background work; all loading, checking and saving happens in done() on the event
         * thread.
         */
        @Override
        protected Object doInBackground() throws Exception {
            return null;
        }

        // 該当のボタン処理に対し、バックグラウンドで状態を見て、doneで画面描写を行う。
        // ボタンが操作されたときにバックグランドループ処理画面を表示する。
        /* ここから、画面切り替え処理 */
        @Override
        protected void done() {
            /* 読み込まれた画面の番号を取得しカードを進める。 */
            int cardNo = Integer.parseInt(hiddenLabel.getText());
            // cardNo is 0, 1 or 2 as stored in hiddenLabel.
            LOGGER.fine("card=" + cardNo); // NOI18N

            // マウスの入力をリセットする関係で、エラーチェック処理をbtn処理の中に入れる。
            /* 処理ボタンが押されたか判断する。nextButtonならIF文内の処理をする。  */
            if (component.equals(nextButton)) {
                // Stays true unless a check fails; only then is the card left unchanged.
                boolean result = true;
                // Card 0: names ending in "gz" and missing files are refused before any reading;
                // otherwise checkInputParameters loads the rows.
                if (cardNo == 0) { //ファイル選択ウィンドウのチェック

                    if (file.getName().endsWith("gz")) { // NOI18N
                        JOptionPane.showMessageDialog(getParent(), "GZ file can not import. Please import after extracting file.", "Unsupported file", JOptionPane.WARNING_MESSAGE); // NOI18N
                        result = false;
                    } else if (!file.exists()) {
                        JOptionPane.showMessageDialog(getParent(), "The file does not exist. Please confirm importing file.", "File does not exists", JOptionPane.WARNING_MESSAGE); // NOI18N
                        result = false;
                    } else {
                        result = checkInputParameters();
                    }
                } else if (cardNo == 1) { //テーブル設定ウィンドウのチェック
                    //例外処理実装部
                    NewBiologicalTableFacade facade = new NewBiologicalTableFacade();
                    // Reset so a failed step leaves no stale rows to save.
                    saveData = null;
                    // データ行をチェックする
                    if (!dataCheck()) {
                        JOptionPane.showMessageDialog(getParent(), "Please select the first row of the table properly.", "Row Selection Error", JOptionPane.WARNING_MESSAGE); // NOI18N
                        result = false;
                    }
                    if (result) {
                        // GFF rows are converted to BED from the data start row; a
                        // NumberFormatException there is reported as a bad first row.
                        if (formatComboBox.getSelectedItem().equals(GFF_FORMAT)) { // GFF形式の場合に、BED形式にして保存する

                            try {

                                saveData = facade.convertToBED(tableData, Integer.parseInt(dataSpinModel.getValue().toString()));
                            } catch (NumberFormatException e1) {
                                JOptionPane.showMessageDialog(getParent(), "Please select the first row of the table properly.", "Row Selection Error", JOptionPane.WARNING_MESSAGE); // NOI18N
                                result = false;
                            } catch (RuntimeException e2) {
                                JOptionPane.showMessageDialog(getParent(), "Problems occurred and abort import genome.", "Error", JOptionPane.ERROR_MESSAGE);
                                LOGGER.log(Level.WARNING, "Import BiologicalTable failed.", e2);
                                result = false;
                            }
                        } else {
                            // For BED and Custom the rows to save are the same array as the
                            // preview rows.
                            saveData = tableData;
                        }
                    }

                    // The Custom mapping is checked only after the data row check and conversion
                    // succeed.
                    if (result && formatComboBox.getSelectedItem().equals(CUSTOM_FORMAT)) {
                        result = comboCheck();
                    }

                    if (result) {
                        // ダイアログ画面を操作するボタンの表示名称を変化させ、結果画面を表示する。

                        nextButton.setText("Finish");
                        // The summary is filled before the card is flipped below, so it appears
                        // complete.
                        displayResult();
                    }
                } else if (cardNo == 2) { //結果確認画面


                    //　DBへ保存する
                    saveBiologicalTable();

                    // OKを押した時、ダイアログを閉じる。
                    NewBiologicalTableWizard.this.setVisible(false);
                    tableData = null;
                    saveData = null;
                    dispose();
                }
                // Moving forward updates the layout, the stored index and the Back button together
                // so they stay in step.
                if (result) {
                    cardNo++;
                    basePanel1Layout.next(upperPanel);
                    hiddenLabel.setText(String.valueOf(cardNo));
                    prevButton.setEnabled(true);

                }
            } else if (component.equals(prevButton)) { // 画面後退ボタンが押された時のIF文
                // Back from cards 1 or 2 moves one card back and restores the "Next >" label.
                if (cardNo > 0) {
                    basePanel1Layout.previous(upperPanel);
                    cardNo--;
                    hiddenLabel.setText(String.valueOf(cardNo));
                    nextButton.setText("Next >");
                    // On returning to the first card both spinners are set to 0;
                    // SpinnerNumberModel.setValue does not check bounds, and checkInputParameters
                    // sets them again on the next Next.
                    if (cardNo == 0) {
                        prevButton.setEnabled(false);
                        // スピンコントローラをリセット
                        headerSpinButton.setValue(0);
                        dataSpinButton.setValue(0);
                    }
                } else {
                    prevButton.setEnabled(false);
                }
            } else if (component.equals(cancelButton) || component.equals(helpButton)) {

            }

            // Each button gets back the state recorded when the worker was created.
            NewBiologicalTableWizard.this.setTitle(FRAME_TITLE);
            selectButton.setEnabled(buttonMap.get("selectButton"));
            nextButton.setEnabled(buttonMap.get("nextButton"));
            prevButton.setEnabled(buttonMap.get("prevButton"));
            helpButton.setEnabled(buttonMap.get("helpButton"));
            cancelButton.setEnabled(buttonMap.get("cancelButton"));
            // Back's state is then recomputed from the card index, overriding both the restored
            // value and any earlier setting in this method.
            if (cardNo > 0) {
                prevButton.setEnabled(true);
            } else {
                prevButton.setEnabled(false);
            }

            // Paired with the showMouseInterceptor call in actionPerformed.
            FrameworkComponentUtilities.hideMouseInterceptor();

        }

        /**
         * 入力値のチェック機能が動作するメソッド.
         */
        private boolean checkInputParameters() {
            // Notice text shown when the facade loaded only part of the file.
            String PART_OF_DATA = "A part of data is not displayed."; // NOI18N

            Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();

            NewBiologicalTableFacade facade = new NewBiologicalTableFacade();
            // 　Genome名
            if (txtBiologicalTable.getText() == null) {
                JOptionPane.showMessageDialog(upperPanel, "Genome name is blank. Please input genome name.", "Input genome name", JOptionPane.WARNING_MESSAGE); // NOI18N
                return false;
            }
            // The name must be non-empty and not already used by a table of the selected organism.
            if (txtBiologicalTable.getText().length() == 0) {
                JOptionPane.showMessageDialog(upperPanel, "Genome name is blank. Please input genome name.", "Input genome name", JOptionPane.WARNING_MESSAGE); // NOI18N
                return false;
            }
            //　重複しているBiologicalTable名の取得
            if (facade.isBiologicalTableNameExists(txtBiologicalTable.getText(), selectedOrganism.getID())) {
                JOptionPane.showMessageDialog(upperPanel, txtBiologicalTable.getText() + " already exists.", "Change genome name", JOptionPane.WARNING_MESSAGE); // NOI18N
                return false;
            }

            // 選択されたファイルのデータを取得する。
            // データが空だったならダイアログにエラーを表示する。

            try {
                // 選択されたファイルを読み込み、TableModelにセットする。
                String path = file.getAbsolutePath();
                // A gz file is extracted into the temporary folder, and reading continues from a
                // path built by removing every "gz" from the file name.
                if (file.getName().endsWith("gz")) { // NOI18N
                    //gzip解凍処理
                    try {
                        GzUtils.extractGz(file.getAbsolutePath());
                        System.gc();
                    } catch (IOException e) {
                        LOGGER.log(Level.WARNING, "util.extractGz failed.", e);
                        return false;
                    }
                    path = IOUtils.FOLDER_TEMPORARY + file.getName().replace("gz", ""); // NOI18N
                }
                // Loads preview rows, possibly limited in number by the facade.
                tableData = facade.getDisplayData(path);

                //TableModelTableDataを判断する。
                if (tableData.length <= 0) {
                    // An empty file stops the step with a warning naming the path.
                    JOptionPane.showMessageDialog(upperPanel, "\"" + path + "\" is empty.", "Error", JOptionPane.WARNING_MESSAGE); // NOI18N
                    return false;
                }
                // Counts entries using the data spinner's value at this point; displayResult
                // recounts once the data row is chosen.
                entryCnt = facade.getEntryCount(file.getAbsolutePath(), Integer.parseInt(dataSpinModel.getValue().toString()));
                displayEntry = facade.getDisplayEntry();
                if (displayEntry > 0) {
                    // 表示件数が制限された場合は通知する。
                    displayThreshold.setText(PART_OF_DATA);
                    displayThreshold.setVisible(true);
                } else {
                    displayThreshold.setText("");
                    displayThreshold.setVisible(false);
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryErrorダイアログを表示する。
                OutOfMemoryErrorDialog.showDialog(getParent(), "There is not enough memory to open this file.");
                LOGGER.log(Level.WARNING, "getPlatformData failed.", e); // NOI18N
                return false;
            }

            // 選択されたフォーマットのコンボボックスの初期化
            // 　拡張子が該当しているかどうか。
            if (file.getName().endsWith("bed")) { // NOI18N
                formatComboBoxModel.setSelectedItem(BED_FORMAT);
            } else if (file.getName().endsWith("gff")) { // NOI18N
                formatComboBoxModel.setSelectedItem(GFF_FORMAT);
            } else {
                formatComboBoxModel.setSelectedItem(CUSTOM_FORMAT);
            }

            // メインテーブルの種類を変更する。
            changeColumnHeader();

            // 描画・検索一致チェック
            if (tableModel != null) {

                // Bounds are set only when the model has rows or columns.
                if (tableModel.getRowCount() <= 0 && tableModel.getColumnCount() <= 0) {
                    LOGGER.warning("spin set is failed.");
                } else {//以下通常処理
                    // The header can be any loaded row from 1 up to the row count.
                    headerSpinModel.setMaximum(tableModel.getRowCount());
                    headerSpinModel.setMinimum(1);
                    headerSpinModel.setStepSize(1);
                    headerSpinModel.setValue(1);
                    // For Custom the header is row 1, so data starts at row 2; BED and GFF have no
                    // header row and start at row 1.
                    if (formatComboBoxModel.getSelectedItem().equals(CUSTOM_FORMAT)) {
                        dataSpinModel.setMaximum(tableModel.getRowCount());
                        dataSpinModel.setMinimum(2);// 1 is current value. so +1
                        dataSpinModel.setStepSize(1);
                        dataSpinModel.setValue(2); // 1 is current value. so +1
                    } else {

                        dataSpinModel.setMaximum(tableModel.getRowCount());
                        dataSpinModel.setMinimum(1);
                        dataSpinModel.setStepSize(1);
                        dataSpinModel.setValue(1);
                    }

                }
            } else {
                LOGGER.warning("tableModel is null."); // NOI18N
            }

            return true;

        }

        /**
         * Checks the Custom mapping: chrom must be chosen, chromStart and chromEnd may not both be
         * blank or equal, and no two of the five combos may name the same column.
         */
        private boolean comboCheck() {
            JComboBox<?>[] comboBoxes = {chromComboBox};
            JComboBox<?>[] comboDuplicate = {chromComboBox, chromStartComboBox, chromEndComboBox, strandComboBox, scoreComboBox};
            /* comboBoxesチェック*/
            BitSet indexSet = new BitSet(comboBoxes.length);
            BitSet indexDuplicate = new BitSet(comboDuplicate.length);

            // Only the chrom combo is mandatory; a blank choice (index 0 or none) stops with a
            // warning.
            for (JComboBox<?> comboBox : comboBoxes) {
                int index = comboBox.getSelectedIndex();
                if (index <= 0) {
                    JOptionPane.showMessageDialog(upperPanel, "There is a column that has not been selected. ", "Chromosome Selection Error", JOptionPane.WARNING_MESSAGE); // NOI18N
                    return false;
                }
                indexSet.set(index);
            }
            Integer startIndex = chromStartComboBox.getSelectedIndex();
            Integer endIndex = chromEndComboBox.getSelectedIndex();
            // One of chromStart and chromEnd may be left blank, but not both.
            if (startIndex.equals(0) && endIndex.equals(0)) {
                JOptionPane.showMessageDialog(upperPanel, "Chrom Start or Chrom End column has not been selected. ", "Chromosome Selection Error", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // Both being blank was handled above, so equal indices here name the same column.
            if (startIndex.equals(endIndex)) {
                JOptionPane.showMessageDialog(upperPanel, "Chromosome's columns are duplicate. ", "Chromosome Selection Error", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            /* comboBoxes 重複チェック*/
            for (JComboBox<?> comboBox : comboDuplicate) {
                // Blank choices are skipped; for example chrom and score both at entry 2 find bit
                // 2 already set on the second and fail.
                int index = comboBox.getSelectedIndex();
                if (index > 0) {
                    if (indexDuplicate.get(index)) {
                        JOptionPane.showMessageDialog(upperPanel, "Chromosome's columns are duplicate. ", "Chromosome Selection Error", JOptionPane.WARNING_MESSAGE);
                        return false;
                    }
                    indexDuplicate.set(index);
                }
            }

            return true;
        }

        /**
         * 入力値のデータの中身をチェック.
         *
         * @return データ開始行が各形式に必要な列数を持っていればtrue
         */
        private boolean dataCheck() {
            // Passes when the chosen data row exists and has enough cells for the format.
            boolean result = true;
            final int BED_CHROM_END_INDEX = 3;
            final int GFF_CHROM_END_INDEX = 5;
            //選択された行のIndexを取得
            int index = Integer.parseInt(dataSpinModel.getValue().toString()) - 1;
            // A data row beyond the loaded rows fails.
            if (tableData.length <= index) {
                return false;
            }
            Object[] record = tableData[index];
            //　それぞれの形式において判定を行う
            if (record.length > 0) {
                // BEDとGFFでは必要な列数を変える
                if (formatComboBox.getSelectedItem().equals(BED_FORMAT)) {
                    // BED needs at least three cells (chrom, chromStart, chromEnd) and GFF at
                    // least five; a BED row of two cells fails, and for Custom any non-empty row
                    // passes.
                    if (record.length < BED_CHROM_END_INDEX) {
                        result = false;
                    }
                } else if (formatComboBox.getSelectedItem().equals(GFF_FORMAT)) {
                    if (record.length < GFF_CHROM_END_INDEX) {
                        result = false;
                    }
                }
            } else {
                // An empty row fails for every format.
                result = false;
            }
            return result;
        }

    }

    /**
     * データ開始行を色付けするテーブルセルレンダラー.
     */
    private class ColoredTableCellRenderer extends DefaultTableCellRenderer {

        /**
         * Tints the current data start row in the BED/GFF preview.
         */
        public ColoredTableCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // The default renderer sets text and selection colours first; both are then
            // overwritten below, so the selection highlight is replaced by these colours.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // 　選択された行を取得
            Integer dataRow = (Integer) dataSpinModel.getValue();
            // Spinner values are 1-based and table rows 0-based, so data row 2 tints table row 1.
            if (row == (dataRow - 1)) {

                setForeground(Color.BLACK);
                // The tint colour comes from a UIManager key, so it can be themed.
                setBackground(UIManager.getColor("subio.tableRowDataRecordColor"));

            } else {
                setBackground(Color.white);
                setForeground(Color.black);
            }
            return this;
        }
    }

    /**
     * ヘッダー行とデータ開始行を色付けするテーブルセルレンダラー.
     */
    private class CustomTableCellRenderer extends DefaultTableCellRenderer {

        public CustomTableCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // 　選択された行を取得
            Integer headerRow = (Integer) headerSpinModel.getValue();
            Integer dataRow = (Integer) dataSpinModel.getValue();

            // The header row is checked first, so if both spinners pointed at one row it would
            // take the header colour.
            if (row == headerRow - 1) {
                // 　設定された色に行を補色ペインティングする

                setForeground(Color.BLACK);
                // The header tint also comes from a UIManager key.
                setBackground(UIManager.getColor("subio.tableRowHeaderRecordColor"));
            } else if (row == dataRow - 1) {
                // 　設定された色に行を補色ペインティングする

                setForeground(Color.BLACK);
                setBackground(UIManager.getColor("subio.tableRowDataRecordColor"));
            } else {
                setBackground(Color.white);
                setForeground(Color.black);
            }

            return this;
        }
    }

    /**
     * 列の並べ替えとセルの編集ができないテーブルを実装する内部クラス.
     */
    private class UnSortableTable extends JTable {

        /**
         * Read-only preview table with fixed column order and single-row selection.
         */
        private UnSortableTable(DefaultTableModel model) {
            super(model);
            getTableHeader().setReorderingAllowed(false);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Double-clicking a row makes it the data start row; the spinner's listener then
            // selects and scrolls to it.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int row = getSelectedRow();
                    if (row > -1) {
                        if (e.getClickCount() == 2) {
                            // スピンコントロールにRow値を送る。
                            dataSpinModel.setValue(row + 1);
                        }
                    }
                }
            });
            ColoredTableCellRenderer renderer = new ColoredTableCellRenderer();
            // DefaultTableModel reports Object as every column class, so this renderer paints all
            // cells.
            setDefaultRenderer(Object.class, renderer);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Every cell is read-only; the preview cannot change the loaded rows.
            return false;
        }
    }

    /**
     * ダブルクリックでヘッダー行とデータ開始行を設定できるテーブルを実装する内部クラス.
     */
    private class CustomTable extends UnSortableTable {

        /**
         * Inherits the parent's double-click listener and adds its own, so both run on a
         * double-click.
         */
        private CustomTable(DefaultTableModel model) {
            super(model);
            getTableHeader().setReorderingAllowed(false);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int row = getSelectedRow();
                    // The last row cannot be made the header, because a data row must follow it;
                    // in a 10-row table a double-click on index 9 is ignored.
                    if (row > -1 && row < (getRowCount() - 1)) {
                        if (e.getClickCount() == 2) {

                            // スピンコントロールにRow値を送る。 header & data
                            headerSpinModel.setValue(row + 1);
                            // The header row is set to the clicked row and the data row to the one
                            // after it; for index 4 that is header 5 and data 6.
                            dataSpinModel.setValue(row + 2);
                        }
                    }
                }
            });
            CustomTableCellRenderer renderer = new CustomTableCellRenderer();
            // Replaces the parent's renderer so both the header and data rows are coloured.
            setDefaultRenderer(Object.class, renderer);
        }
    }
}
