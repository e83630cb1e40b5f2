/*
 * Provides the Tree Clustering window. execute builds a new frame with read-only measurement list
 * and dataset fields, a similarity combo, a message label, a hidden progress bar and Run and
 * Cancel buttons, and fills the fields from the selected series. Run goes to
 * RunClusteringListener, which starts a ClusteringWorker, and Cancel goes to CancelListener2.
 * These classes read and write the package-private fields directly, including running and worker.
 * dispose clears all those fields, which is why the worker null-checks the controls when it
 * finishes.
 */
package jp.elvera.basicplugins.anova;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import jp.elvera.basicplugins.PluginIcons;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;

/**
 * Series に対して、階層的クラスタリングを行う。
 */
public class TreeClusteringPlugin implements IActionPlugin {

    /** ロガー */
    static final Logger LOGGER = Logger.getLogger(TreeClusteringPlugin.class.getName());

    /**
     * ウィンドウのタイトル
     */
    private static final String TITLE = "Tree Clustering";

    /**
     * Clusteringに必要な情報を選択するダイアログ
     */
    JFrame frame;

    /**
     * 類似度の指標を選択するコンボボックス
     */
    JComboBox measureCombo;

    /**
     * クラスタリングの実行ボタン
     */
    JButton runButton;

    /**
     * キャンセルボタン
     */
    private JButton cancelButton;

    /**
     * 選択された MeasurementList
     */
    IMeasurementList measurementList;

    /**
     * 選択された DataSet
     */
    IDataset dataset;

    /** 「Pearson」ラベル */
    private static final String PEARSON_LABEL = "Pearson Correlation";

    /** 「Spearman」ラベル */
    private static final String SPEARMAN_LABEL = "Spearman Correlation";

    /** 「Uncentered」ラベル */
    private static final String UNCENTERED_LABEL = "Uncentered Correlation";

    /** 「Euclidean」ラベル */
    private static final String EUCLIDEAN_LABEL = "Euclidean";

    /**
     * MeasurementListのフィールド
     */
    JTextField measurementField;

    /**
     * DataSetのフィールド
     */
    JTextField datasetField;

    /**
     * 実行中状態を表すプログレスバー
     */
    JProgressBar progressBar;

    /** 処理中か */
    volatile boolean running = false;

    /** クラスタリング処理のワーカー */
    ProgressWorker worker;

    /** メッセージの表示 */
    JLabel messageLabel;

    /**
     * ダイアログの生成を行う。
     */
    private void buildFrame() {

        // Each call creates a new frame and new controls, replacing any earlier ones held in the
        // fields.
        this.frame = new JFrame();
        this.frame.setIconImage(PluginIcons.treeClusteringIcon().getImage());
        this.frame.setTitle(TITLE);
        // The window stays above other windows.
        this.frame.setAlwaysOnTop(true);

        // コンテナの取得
        final Container container = this.frame.getContentPane();
        // 上以外に少しばかり余白を持たせる
        ((JComponent) container).setBorder(new EmptyBorder(0, 5, 5, 5));
        // Rows stack top to bottom: the input form, then the message label, then the button bar.
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

        // 入力フォーム用のパネルを生成
        final JPanel topPanel = new JPanel();
        container.add(topPanel, BorderLayout.NORTH);
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        topPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // 入力フォーム用のレイアウトマネージャを設定
        final GroupLayout layout = new GroupLayout(topPanel);
        // GroupLayout replaces the BoxLayout set just above. It places a component only if it
        // appears in both the horizontal and the vertical group below.
        topPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // パネルへのコンポーネントの追加

        // Measurement List ラベル
        final JLabel measurementListLabel = new JLabel("Measurement List:");
        topPanel.add(measurementListLabel);
        // Measurement List ドロップエリア
        this.measurementField = new JTextField(" ");
        topPanel.add(this.measurementField);
        this.measurementField.setEditable(false);
        this.measurementField.setTransferHandler(new SeriesTreeTransferHandler(this));

        // Data Set ラベル
        final JLabel datasetLabel = new JLabel("DataSet:");
        topPanel.add(datasetLabel);
        // データセットドロップエリア
        this.datasetField = new JTextField(" ");
        topPanel.add(this.datasetField);
        this.datasetField.setEditable(false);
        this.datasetField.setTransferHandler(new SeriesTreeTransferHandler(this));

        // Similarity Measure ラベル
        final JLabel measureLabel = new JLabel("Similarity Measure:");
        topPanel.add(measureLabel);
        // コンボボックスの項目
        final String[] measureList = {
            UNCENTERED_LABEL,
            PEARSON_LABEL,
            EUCLIDEAN_LABEL,
            SPEARMAN_LABEL};
        // Uncentered is listed first, so it is selected by default; RunClusteringListener also
        // falls back to that distance.
        this.measureCombo = new JComboBox(measureList);
        topPanel.add(this.measureCombo);

        // レイアウトの設定
        // 水平方向と垂直方向のグループ
        GroupLayout.SequentialGroup hGroup;
        GroupLayout.SequentialGroup vGroup;

        // 水平方向の定義を行う
        hGroup = layout.createSequentialGroup();

        // Two columns: labels right-aligned in the first, the two fields and the combo in the
        // second.
        hGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(measurementListLabel)
                .addComponent(datasetLabel)
                .addComponent(measureLabel));
        hGroup.addGroup(layout.createParallelGroup()
                .addComponent(this.measurementField)
                .addComponent(this.datasetField)
                .addComponent(this.measureCombo));
        layout.setHorizontalGroup(hGroup);

        // 垂直方向の定義を行う
        vGroup = layout.createSequentialGroup();

        // Three rows, each label aligned on its field's text baseline.
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(measurementListLabel)
                .addComponent(this.measurementField));
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(datasetLabel)
                .addComponent(this.datasetField));
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(measureLabel)
                .addComponent(this.measureCombo));
        layout.setVerticalGroup(vGroup);

        // メッセージ表示エリア（初期状態では何も出力されない。）
        this.messageLabel = new JLabel("");
        this.messageLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)); // 上下左右にpadding
        // A minimum height of 35 px keeps room for a message; the width is that of the empty
        // label.
        this.messageLabel.setMinimumSize(new Dimension(this.messageLabel.getPreferredSize().width, 35));
        this.messageLabel.setForeground(Color.red);
        this.messageLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        container.add(this.messageLabel);

        // プログレスバーと Run ボタン、Cancel ボタンを詰め込むパネル
        final JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        container.add(bottomPanel);

        // The glue takes the spare width on the left, pushing the bar and buttons to the right.
        bottomPanel.add(Box.createGlue()); // 左側を伸ばして右に寄せる

        // Progress Bar
        this.progressBar = new JProgressBar();
        this.progressBar.setStringPainted(true);
        bottomPanel.add(this.progressBar);
        // 横幅Fit、高さ決め打ちのつもり
        this.progressBar.setPreferredSize(new Dimension(this.progressBar.getPreferredSize().width, 2)); // 横幅既定値、高さ2(なんでも)
        this.progressBar.setBorderPainted(true);
        // Hidden until Run shows it; stopRunning hides it again.
        this.progressBar.setVisible(false);

        // ボタン間の隙間余裕
        bottomPanel.add(Box.createHorizontalStrut(5));
        // Run Button
        this.runButton = new JButton("Run");
        bottomPanel.add(this.runButton);
        // The listener receives the plugin and works on its fields directly.
        this.runButton.addActionListener(new RunClusteringListener(this));
        // Cancel Button
        this.cancelButton = new JButton("Cancel");
        bottomPanel.add(this.cancelButton);

        this.cancelButton.addActionListener(new CancelListener2(this));
        // Run takes Cancel's preferred width, so both buttons are the same width.
        this.runButton.setPreferredSize(new Dimension(this.cancelButton.getPreferredSize().width, this.runButton.getPreferredSize().height));
    }

    /**
     * Closes the window and drops every control and input reference, cancelling an unfinished
     * worker. The worker's done can still run after this and find these fields null.
     */
    public void dispose() {
        this.measurementList = null;
        this.dataset = null;
        if (this.frame != null) {
            this.frame.setVisible(false);
            this.frame.dispose();
            this.frame = null;
        }
        if (this.worker != null) {
            if (!this.worker.isDone()) {
                // cancel(true) interrupts the background thread; done then skips the result.
                this.worker.cancel(true);
            }
            this.worker = null;
        }
        this.measurementField = null;
        this.datasetField = null;
        this.measureCombo = null;
        this.runButton = null;
        this.cancelButton = null;
        this.progressBar = null;
        this.messageLabel = null;
    }

    /**
     * The argument is not used. The fields are filled only when a series is selected. Otherwise
     * they keep their single space, and measurementList and dataset keep their earlier values,
     * which are null after dispose or on a new instance.
     */
    @Override
    public void execute(final Object value) {

        // 現在選択してある Series を取得
        final ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();

        // ダイアログ生成
        this.buildFrame();

        if (series != null) {
            // 現在選択している Measurement List および Data Set を取得
            this.measurementList = series.getSelectedMeasurementList();
            // A missing list shows an empty field, and RunClusteringListener then logs a warning
            // and does not start.
            if (this.measurementList == null) {
                this.measurementField.setText("");
            } else {
                this.measurementField.setText(this.measurementList.getName());
            }
            this.dataset = series.getSelectedDataset();
            if (this.dataset == null) {
                this.datasetField.setText("");
            } else {
                this.datasetField.setText(this.dataset.getName());
            }
        }
        // ProgressBarの値は最初は常にゼロにしておく
        this.progressBar.setValue(0);
        // メッセージは常にリセット
        this.messageLabel.setText("");
        // とにかくレイアウト通りに表示させる
        this.frame.pack();
        // A null reference component centres the frame on the screen.
        this.frame.setLocationRelativeTo(null);
        this.frame.setVisible(true);
    }

    /**
     * Returns null; the plugin shows its own frame instead.
     */
    public Component getComponent() {
        // UIコンポーネントは持たない
        return null;
    }

    public String getLabel() {
        // プラグインの表示名を返します。
        return TITLE;
    }

    public Icon getLabelIcon() {
        // プラグインのアイコンを返します。
        return PluginIcons.treeClusteringIcon();
    }

    public IPreference getPreference() {
        // プリファレンスは持たない
        return null;
    }

    /**
     * The fully qualified class name is the ID, here
     * jp.elvera.basicplugins.anova.TreeClusteringPlugin.
     */
    public String getID() {
        // プラグインのIDとしてクラス名を返します。
        return this.getClass().getName();
    }

    /**
     * 単体実行のためのメソッド
     * @param args コマンドライン引数
     */
    public static void launch(final String[] args) {
        // Schedules LookAndFeelInitializer on the event thread. It sets the look and feel and the
        // fonts, then runs a new plugin's execute. The arguments are not used.
        SwingUtilities.invokeLater(new LookAndFeelInitializer());
    }
}
