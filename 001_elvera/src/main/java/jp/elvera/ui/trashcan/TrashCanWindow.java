/*
 * Builds the trash can window: a tabbed pane with one tab per kind of removed object, and a bottom
 * bar holding the auto-delete checkbox, the interval in days and a Close button. The constructor
 * captures the selected series and its platform, or nulls when none is selected. initialize then
 * loads the saved auto-delete settings into the controls and runs autoDeleteObjects, and only
 * after that creates the tabs and listeners. autoDeleteObjects reads those two controls, so it
 * must run after they exist. Closing the window writes the controls back through the trash can
 * DAO, and dispose detaches the tabs held in fields from the TrashCanService listener list.
 */
package jp.elvera.ui.trashcan;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.IPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.IntegerDocument;
import jp.elvera.ui.component.IconFrame;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * ゴミ箱を表すフレームです。
 */
public class TrashCanWindow extends IconFrame {

    /**
     * Base title; initialize adds the platform and series names to it when they are known.
     */
    private final String FRAME_TITLE = "Trash Can";
    /**
     * ウィンドウ幅のデフォルト値
     */
    public final int DEFAULT_WIDTH = 800;
    /**
     * ウィンドウ高のデフォルト値
     */
    public final int DEFAULT_HEIGHT = 600;

    /**
     * Tab fields are kept so that dispose can remove each one from TrashCanService; they stay null
     * when autoDeleteObjects throws, because initialize returns before creating them.
     */
    private TrashCanBiologicalTableTab trashCanBiologicalTableTab;
    private TrashCanRegionTab trashCanRegionTab;
    private TrashCanPlatformTab trashCanPlatformTab;
    private TrashCanSampleTab trashCanSampleTab;
    private TrashCanSeriesTab trashCanSeriesTab;
    private TrashCanMeasurementListTab trashCanMeasurementListTab;
    private TrashCanProfileTab trashCanProfileTab;
    private TrashCanDataSetTab trashCanDataSetTab;
    private TrashCanTreeTab trashCanTreeTab;
    private JLabel displayLowerLabel;
    private JTextField inputDeleteInterval;
    private JCheckBox deleteCheckbox;
    private JPanel baseLowerRight;
    private JPanel baseLowerCenter;
    private JPanel baseLowerLeft;
    private JButton closeButton;
    private JTabbedPane baseTab;
    private JPanel baseLowerPanel;

    /**
     * Identity of the series selected when the window was created. All four are null when there is
     * no series manager or no selected series, and they are passed unchanged to the series-scoped
     * tabs.
     */
    private final String platformID;
    private final String platformName;
    private final String seriesID;
    private final String seriesName;

    /**
     * ログ出力用
     */
    private static final Logger LOGGER = Logger.getLogger(TrashCanWindow.class
            .getName());

    /*
     * ロガーを初期化します。
     */
    static {
        LOGGER.setLevel(Level.ALL);
        LOGGER.config("logger is initialized.");
    }

    /**
     * Launcher that sets the system look and feel on the event dispatch thread, printing any
     * failure and carrying on, then shows the window centered on screen.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    UIManager.getInstalledLookAndFeels();
                    UIManager.setLookAndFeel(UIManager
                            .getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TrashCanWindow inst = new TrashCanWindow();
                inst.setLocationRelativeTo(null);
                inst.setTitle("Trash Can");
                inst.setVisible(true);
            }
        });
    }

    /**
     * コンストラクタ
     */
    public TrashCanWindow() {
        // インスタンスを取得する
        final SubioPlatform platform = SubioPlatform.getInstance();

        // The selection is read once, so later selection changes do not reach these final fields.
        final ISeriesManager seriesManager = platform.getSeriesManager();
        if (seriesManager != null) {
            final ISeries series = seriesManager
                    .getSelectedElement();
            if (series != null) {
                // シリーズ情報を保持
                seriesID = series.getID();
                seriesName = series.getName();
                LOGGER.config("series=" + seriesName + "(" + seriesID + ")");

                // プラットフォーム情報を保持
                IPlatform platformImpl = series.getPlatform();
                platformID = platformImpl.getID();
                platformName = platformImpl.getName();
                LOGGER.config("platform=" + platformName + "(" + platformID
                        + ")");
            } else {
                seriesID = null;
                seriesName = null;
                platformID = null;
                platformName = null;
            }
        } else {
            seriesID = null;
            seriesName = null;
            platformID = null;
            platformName = null;
        }

        // initialize runs only after the four final fields are assigned, because it uses them for
        // the title and for the tabs.
        initialize();
    }

    /**
     * 画面を初期化します。
     * サイズ、タイトルを設定します。 イベントリスナーを追加します。
     */
    private void initialize() {

        // フレームタイトル
        String title = FRAME_TITLE;
        // For platform "P" and series "S" the title becomes "Trash Can - P - S"; a missing part is
        // left out, so with no selection the title is just "Trash Can".
        if (platformName != null) {
            title += " - " + platformName;
        }
        if (seriesName != null) {
            title += " - " + seriesName;
        }
        this.setTitle(title);

        // サイズ
        this.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

        // Excluded from toolkit-modal blocking and kept on top, so the window stays usable above
        // modal dialogs.
        this.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
        this.setAlwaysOnTop(true);

        // DISPOSE_ON_CLOSE makes the title-bar close button dispose the frame, which fires
        // windowClosed and therefore saves the settings.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        Container container = getContentPane();
        ((JComponent) container).setBorder(new EmptyBorder(5, 5, 5, 5));
        // Vertical stack with the tabs above and the bottom bar below.
        BoxLayout containerLayout = new BoxLayout(container, BoxLayout.Y_AXIS);
        container.setLayout(containerLayout);
        {
            baseTab = new JTabbedPane();
            container.add(baseTab);
        }
        {
            baseLowerPanel = new JPanel();
            baseLowerPanel.setLayout(new BoxLayout(baseLowerPanel,
                    BoxLayout.X_AXIS));
            container.add(baseLowerPanel);
            {
                baseLowerLeft = new JPanel();
                BoxLayout baseLowerLeftLayout = new BoxLayout(baseLowerLeft,
                        BoxLayout.X_AXIS);
                baseLowerLeft.setLayout(baseLowerLeftLayout);
                baseLowerPanel.add(baseLowerLeft);
                baseLowerLeft.setBorder(BorderFactory.createEmptyBorder(5, 5, 5,
                        5));
                // settings holds two entries: index 0 is the auto-delete flag as an Integer, where
                // non-zero means on, and index 1 is the interval in days.
                Object[] settings = null;
                {
                    // open is inside the try, so close in finally runs even when open or
                    // loadSettings throws.
                    TrashCanDao dao = DaoFactory.createTrashCanDao();
                    try {
                        dao.open();
                        settings = dao.loadSettings();
                    } finally {
                        dao.close();
                    }

                    // A null or wrongly sized result is replaced by the defaults off and 60 days,
                    // and single null entries are defaulted the same way below, so {1, null}
                    // becomes {1, 60}.
                    if (settings == null || settings.length != 2) {
                        LOGGER.config("set default value for auto deletion settings");
                        settings = new Object[] { Integer.valueOf(0),
                                Integer.valueOf(60) };
                    }
                    settings[0] = settings[0] == null ? Integer.valueOf(0)
                            : settings[0];
                    settings[1] = settings[1] == null ? Integer.valueOf(60)
                            : settings[1];
                    
                    deleteCheckbox = new JCheckBox();
                    baseLowerLeft.add(deleteCheckbox);
                    deleteCheckbox
                            .setText("Delete Automatically after");

                    // Auto-DeleteのON・OFFは保存された設定を読み込む
                    // デフォルトはOFF
                    deleteCheckbox.setSelected((Integer) settings[0] != 0);
                }
                {
                    inputDeleteInterval = new JTextField();
                    baseLowerLeft.add(inputDeleteInterval);
                    inputDeleteInterval
                            .setDocument(new IntegerDocument(3));
                    inputDeleteInterval.setHorizontalAlignment(SwingConstants.RIGHT);
                    // Auto-Deleteの期間は前回実行時の値を保持している
                    // デフォルトは60日
                    inputDeleteInterval.setText(String.valueOf(settings[1]));
                    // The fixed 30 by 20 size keeps the BoxLayout from stretching the field across
                    // the bar.
                    inputDeleteInterval.setMaximumSize(new Dimension(30, 20));
                    inputDeleteInterval
                            .setPreferredSize(new java.awt.Dimension(30, 20));
                }
                {
                    displayLowerLabel = new JLabel();
                    baseLowerLeft.add(displayLowerLabel);
                    displayLowerLabel.setText("days");
                }
            }
            {
                baseLowerCenter = new JPanel();
                baseLowerPanel.add(baseLowerCenter);
                // The very large maximum width and 30 height let this empty panel take the spare
                // width, which pushes Close to the right edge.
                baseLowerCenter.setMaximumSize(new Dimension(32767, 30));
            }
            {
                baseLowerRight = new JPanel();
                BoxLayout baseLowerRightLayout = new BoxLayout(baseLowerRight,
                        BoxLayout.X_AXIS);
                baseLowerRight.setLayout(baseLowerRightLayout);
                baseLowerPanel.add(baseLowerRight);
                baseLowerRight.setBorder(BorderFactory.createEmptyBorder(5, 5,
                        5, 5));
                {
                    closeButton = new JButton();
                    baseLowerRight.add(closeButton);
                    closeButton.setText("Close");
                }
            }
        }

        // 期限切れのゴミを自動削除する
        try {
            // Runs before the tabs are built, so they are created after the expired objects have
            // been handled. On SQLException or IllegalArgumentException the window is hidden and
            // disposed, and no tabs or listeners are created.
            autoDeleteObjects();
        } catch (SQLException ex) {
            LOGGER.log(Level.WARNING, "SQLException", ex);
            setVisible(false);
            dispose();
            return;
        } catch (IllegalArgumentException ex) {
            LOGGER.log(Level.WARNING, "IllegalArgumentException", ex);
            setVisible(false);
            dispose();
            return;
        }

        {
            // Tab order fixes the indexes: Genomes 0, Region Lists 1, Platform 2, Samples 3,
            // Series 4, MeasurementList 5, Profile 6, DataSet 7, Tree 8, Pathway 9. Genomes and
            // Region Lists use no-argument constructors and take no series information.
            trashCanBiologicalTableTab = new TrashCanBiologicalTableTab();
            baseTab.addTab("Genomes",
                    trashCanBiologicalTableTab);
        }
        {
            trashCanRegionTab = new TrashCanRegionTab();
            baseTab.addTab("Region Lists",
                    trashCanRegionTab);
        }
        {
            trashCanPlatformTab = new TrashCanPlatformTab(platformID,
                    platformName, seriesID, seriesName);
            baseTab.addTab("Platform", null,
                    trashCanPlatformTab, null);
        }
        {
            trashCanSampleTab = new TrashCanSampleTab(platformID, platformName,
                    seriesID, seriesName);
            baseTab.addTab("Samples",
                    trashCanSampleTab);
        }
        {
            trashCanSeriesTab = new TrashCanSeriesTab(platformID, platformName,
                    seriesID, seriesName);
            baseTab.addTab("Series",
                    trashCanSeriesTab);
        }
        {
            trashCanMeasurementListTab = new TrashCanMeasurementListTab(
                    platformID, platformName, seriesID, seriesName);
            baseTab.addTab("MeasurementList",
                    trashCanMeasurementListTab);
        }
        {
            trashCanProfileTab = new TrashCanProfileTab(platformID,
                    platformName, seriesID, seriesName);
            baseTab.addTab("Profile",
                    trashCanProfileTab);
        }
        {
            trashCanDataSetTab = new TrashCanDataSetTab(platformID,
                    platformName, seriesID, seriesName);
            baseTab.addTab("DataSet",
                    trashCanDataSetTab);
        }
        {
            trashCanTreeTab = new TrashCanTreeTab(platformID, platformName,
                    seriesID, seriesName);
            baseTab.addTab("Tree", trashCanTreeTab);
        }
        {
            TrashCanTab trashCanPathwayTab = new TrashCanPathwayTab(platformID,
                    platformName, seriesID, seriesName);
            baseTab.addTab("Pathway",
                    trashCanPathwayTab);
        }
        {
            // シリーズ未選択時はPathwayタブを無効にする
            if (StringUtils.isEmpty(seriesID)) {
                // Index 9 is the Pathway tab under the order above, so adding or moving an earlier
                // tab would disable a different tab; isEmpty is true for both a null and an empty
                // series ID.
                baseTab.setEnabledAt(9,
                        false);
            }
        }

        // リスナーを追加
        installListener();
    }

    /**
     * リスナーを追加します。
     */
    private void installListener() {

        // Only windowClosed does work; the other callbacks are empty.
        this.addWindowListener(new WindowListener() {

            @Override
            public void windowActivated(WindowEvent e) {
            }

            @Override
            public void windowClosed(WindowEvent e) {

                // 設定を保存
                final TrashCanDao dao = DaoFactory.createTrashCanDao();
                // saveSettings receives the checkbox state and the parsed interval; the DAO is
                // closed in finally even when opening, parsing or saving throws.
                boolean saved = false;
                try {
                    dao.open();
                    // An empty field is saved as 0; any other non-number here makes
                    // parseInt throw NumberFormatException.
                    final String intervalText = inputDeleteInterval.getText();
                    saved = dao.saveSettings(deleteCheckbox.isSelected(),
                            intervalText.length() == 0 ? 0 : Integer.parseInt(intervalText));
                } finally {
                    dao.close();
                }

                LOGGER.finer("saved=" + saved);
            }

            @Override
            public void windowClosing(WindowEvent e) {
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
            }

            @Override
            public void windowIconified(WindowEvent e) {
            }

            @Override
            public void windowOpened(WindowEvent e) {
            }
        });

        // Selecting the whole text on focus lets typing replace the interval. On focus loss an
        // empty field becomes "0", which autoDeleteObjects treats as off because it needs at least
        // 1.
        inputDeleteInterval.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // 全選択
                inputDeleteInterval.setSelectionStart(0);
                inputDeleteInterval.setSelectionEnd(inputDeleteInterval
                        .getText().length());
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (inputDeleteInterval.getText().length() == 0) {
                    // "0"を設定
                    inputDeleteInterval.setText("0");
                }
            }
        });

        // 閉じるボタン
        this.closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Hiding and then disposing fires windowClosed, so the Close button also saves the
                // settings.
                setVisible(false);
                dispose();
            }
        });
        
        FrameworkComponentUtilities.makeClosableWithEscapeKey(this);
    }

    /**
     * The dispose operation. This is overrided to do before-dispose process.
     */
    @Override
    public void dispose() {
        
        // ゴミ箱状態の変更に対応するためのリスナを削除する
        TrashCanService.getInstance().removeTrashCanEventListener(
                trashCanBiologicalTableTab);
        TrashCanService.getInstance().removeTrashCanEventListener(
                trashCanRegionTab);
        TrashCanService.getInstance().removeTrashCanEventListener(
                trashCanPlatformTab);
        TrashCanService.getInstance().removeTrashCanEventListener(
                trashCanSampleTab);
        TrashCanService.getInstance().removeTrashCanEventListener(
                trashCanSeriesTab);
        TrashCanService.getInstance().removeTrashCanEventListener(
                trashCanMeasurementListTab);
        TrashCanService.getInstance().removeTrashCanEventListener(
                trashCanProfileTab);
        TrashCanService.getInstance().removeTrashCanEventListener(
                trashCanDataSetTab);
        TrashCanService.getInstance().removeTrashCanEventListener(
                trashCanTreeTab);

        // super.dispose() runs after the listener removal, and it is what leads to windowClosed
        // and the settings save.
        super.dispose();
    }

    /**
     * 自動削除を実行します。
     * 
     * @throws SQLException SQL例外
     * @throws IllegalArgumentException 範囲外例外
     */
    private void autoDeleteObjects() throws SQLException,
            IllegalArgumentException {
        LOGGER.finer("in");

        // チェックボックスがONかチェック
        if (!deleteCheckbox.isSelected()) {
            LOGGER.fine("delete check is disabled");
            return;
        }

        // 入力テキストから自動削除対象とする期間を取得
        int interval = 0;
        // Any text that parseInt rejects, including an empty field, ends the run after a warning.
        // Values below 1, such as "0", skip the run as well, so only intervals of 1 or more reach
        // the DAO.
        try {
            interval = Integer.parseInt(inputDeleteInterval.getText());
        } catch (NumberFormatException ex) {
            LOGGER.log(Level.WARNING, "text is not numeric string", ex);
            return;
        }
        if (interval < 1) {
            LOGGER.fine("skip process because interval is " + interval);
            return;
        }

        LOGGER.fine("deleting expired objects");

        // 自動削除期間に基づいて、削除対象オブジェクトを取得する処理
        final TrashCanDao dao = DaoFactory.createTrashCanDao();
        // open is outside the try, so close in finally runs only once open has succeeded.
        dao.open();
        try {
            // Maps expired platform IDs to names; a null result ends the run before any deletion,
            // including the light-weight object and biological table steps.
            final Map<String, String> map = dao.getExpiredPlatforms(interval);
            if (map == null) {
                return;
            }
            final int size = map.size();

            // (A)期限が過ぎたプラットフォームが存在する場合、配下のサンプルを対象とします。
            LOGGER.finer("expired platform=" + size);

            Object[] platformIDs = map.keySet().toArray();
            Object[] platformNames = map.values().toArray();

            LOGGER.finer("pid=" + Arrays.deepToString(platformIDs));
            LOGGER.finer("pnm=" + Arrays.deepToString(platformNames));

            // getAllSampleCount covers both the samples under the expired platforms and the
            // separately expired samples added next.
            TargetSamples targetSamples = new TargetSamples(platformIDs,
                    platformNames);

            LOGGER.fine("sample=" + targetSamples.getAllSampleCount());

            // (B)期限が過ぎたサンプルを対象とします。
            List<String>[] sampleLists = dao.getExpiredSamples(interval);
            // getExpiredSamples returns two lists, and they are passed in that order as the two
            // arrays of addSamples.
            targetSamples.addSamples(sampleLists[0].toArray(),
                    sampleLists[1].toArray());
            
            LOGGER.fine("sample=" + targetSamples.getAllSampleCount());

            // (A)、(B)
            if (0 < targetSamples.getAllSampleCount()) {
                LOGGER.finer("sample=" + targetSamples.getAllSampleCount());

                String message = "There exsits expired samples in Trash Can. (Removed "
                        + interval
                        + " days ago)\nWould you like to delete these now?\n(It takes several times.)";
                String title = "Delete expired objects - Trash Can";
                int option = JOptionPane.NO_OPTION;
                option = JOptionPane.showConfirmDialog(this.getRootPane(), message,
                        title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null);
                
                // はい以外の場合（いいえ、または閉じた場合）
                if (option != JOptionPane.YES_OPTION) {
                    LOGGER.finer("canceled > exit");
                    return;
                }

                // The owner is the frame holding this root pane, which is this window.
                // DeleteSamplesDialog receives targetSamples, and setVisible blocks until the
                // dialog closes. On this branch deletePlatforms is not called here, and only the
                // dialog's done flag is logged.
                DeleteSamplesDialog dialog = new DeleteSamplesDialog(
                        (JFrame) SwingUtilities.windowForComponent(this.getRootPane()),
                        targetSamples);
                dialog.pack();
                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true); // blocking
                LOGGER.fine("done=" + dialog.isDone());
                dialog.dispose();
                dialog = null;
            } else {
                LOGGER.finer("no samples");

                // Platforms are deleted only when the map had entries; the mouse interceptor shown
                // here is hidden after the DAO steps below.
                if (map != null && 0 < size) {
                    FrameworkComponentUtilities.showMouseInterceptor(this.getRootPane());

                    TrashCanFacade facard = new TrashCanFacade();
                    boolean deleted = facard.deletePlatforms(platformIDs);
                    
                    // 対応するフォルダを削除する
                    if (deleted) {
                        try {
                            // Each path is IOUtils.FOLDER_PLATFORM followed directly by the ID, so
                            // ID "12" gives FOLDER_PLATFORM + "12". The try wraps the whole loop,
                            // so an IOException on one folder stops the remaining ones, while the
                            // delete event is still sent.
                            for (Object p : platformIDs) {
                                StringBuilder deletingPath = new StringBuilder(
                                        IOUtils.FOLDER_PLATFORM);
                                deletingPath.append(p);
                                FileUtils.deleteDirectory(new File(deletingPath
                                        .toString()));
                                LOGGER.info("deleted "
                                        + deletingPath.toString());
                            }
                        } catch (IOException ex) {
                            LOGGER.log(Level.WARNING, "failed to delete files", ex);
                        }
                        // The delete event is sent only when deletePlatforms succeeded.
                        TrashObject o = new TrashObject(TrashObject.Type.Platform,
                                platformIDs);
                        TrashCanService.getInstance().notifyDelete(
                                new TrashCanEvent(o));
                    }
                }
            }

            // Reached on both paths above; any answer other than Yes returns before this point.
            dao.autoDeleteLightWeightObjects(interval);
            dao.autoDeleteBiologicalTables(interval);

            // Reached on every path that gets past the question, whether or not the interceptor
            // was shown; an exception from the DAO calls skips it, but close still runs in
            // finally.
            FrameworkComponentUtilities.hideMouseInterceptor();
        } finally {
            dao.close();
        }
    }
}
