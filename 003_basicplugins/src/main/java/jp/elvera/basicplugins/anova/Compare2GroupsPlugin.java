/*
 * Computes, for every measurement in a list, the fold change and a test p-value between two sample
 * groups, and shows the result as a volcano plot or a fold-change histogram in one window. execute
 * resets the inputs, fills the measurement list and the first group from the platform's current
 * selection and shows the frame; computeStatistics (also reached through refresh) reads the three
 * inputs and the parameter panel, fills foldChanges and pValues row by row, optionally turns the
 * p-values into BH-FDR q-values, and passes data points, thresholds and the q-value flag to both
 * graphs. The button listener reads those arrays, the inputs and the visible graph, so
 * computeStatistics must run before a list is saved.
 */
package jp.elvera.basicplugins.anova;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jp.elvera.basicplugins.PluginIcons;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.math.BhFdr;
import jp.elvera.framework.math.MannWhitneyUTest;
import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.math.TTestWrapper;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;

/**
 * 2群間の比較
 */
public class Compare2GroupsPlugin implements Refreshable, IActionPlugin {
    /** このプラグインのUI部品 */
    JFrame frame;

    /** Title */
    private static final String TITLE = "Compare 2 Groups";

    /** Log */
    static final Logger LOGGER
            = Logger.getLogger(Compare2GroupsPlugin.class.getName());

    /**
     * Package-private like the other action buttons, so the listener can identify the event source
     * by identity.
     */
    JButton previewButton;
    private JButton cancelButton;

    /**
     * Shown in one card of cardPanel; the histogram is the other card.
     */
    private VolcanoPlot volcanoPlot;

    JButton saveImageButton;

    JButton saveListButton;

    /** 比較するサンプルグループ */
    ISampleGroup group1 = null;
    /**
     * Both groups must be set before computeStatistics produces any data; execute never fills this
     * one.
     */
    ISampleGroup group2 = null;

    /** log2 Fold change */
    float[] foldChanges;

    /** p値(BH FDR補正時はq値) */
    float[] pValues;

    /** 比較対象の測定データリスト */
    IMeasurementList measurementList;

    /** 計算のためのパラメータを設定する領域 */
    ParameterPanel parameterPanel;

    /** サンプルグループ名を表示 */
    JTextField group1Field;
    /**
     * Read-only, like the other two name fields; its text changes only through execute or its
     * transfer handler.
     */
    JTextField group2Field;

    /** 測定データリスト名を表示 */
    JTextField measurementListField;

    /** P value 列名*/
    private static final String P_VALUE_LABEL = "P-Value";

    /** Q value 列名 */
    private static final String Q_VALUE_LABEL = "Q-Value";

    /** Fold change 列名 */
    private static final String FOLD_CHANGE_LABEL = "Fold Change";

    /** CardLayoutカードのラベル */
    private static final String VOLCANO_CARD = "Volcano Plot";
    /**
     * Card names must match those passed to CardLayout.show in setGraphType.
     */
    private static final String HISTOGRAM_CARD = "Histogram";

    /** log-transformされているか否か */
    private ISampleSignalMap.LogBase logBase;

    /** グラフ領域 */
    private JPanel cardPanel;

    /** Histogram */
    private FoldChangeHistogram histogramPanel;

    /**
     * コンストラクタ
     */
    public Compare2GroupsPlugin() {
        // The whole UI is built once here; execute only refills and shows it.
        buildUi();
    }

    /**
     * UIをつくる
     */
    private void buildUi() {
        frame = new JFrame();
        frame.setIconImage(PluginIcons.getIcon().getImage());
        frame.setTitle(TITLE);
        // Kept on top while open; saveImage lowers it for the file dialog.
        frame.setAlwaysOnTop(true);

        Container mainPanel = frame.getContentPane();
        ((JComponent) mainPanel).setBorder(new EmptyBorder(10, 5, 5, 5));
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        // 名前を表示するテキストフィールド領域を作る
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        // フィールド領域
        JPanel filePanel = new JPanel();
        p.add(filePanel);
        GroupLayout filePanelLayout = new GroupLayout(filePanel);
        filePanel.setLayout(filePanelLayout);
        filePanelLayout.setAutoCreateGaps(true);
        filePanelLayout.setAutoCreateContainerGaps(true);
        JLabel measurementListLabel = new JLabel("Measurement List:");
        filePanel.add(measurementListLabel);
        measurementListField = new JTextField(" ");
        filePanel.add(measurementListField);
        measurementListField.setEditable(false);
        // Each of the three fields gets its own SeriesDropHandler bound to this plugin, so the
        // inputs can be set by drag and drop.
        measurementListField.setTransferHandler(new SeriesDropHandler(this));
        JLabel group1Label = new JLabel("Sample Group1:");
        filePanel.add(group1Label);
        group1Field = new JTextField(" ");
        filePanel.add(group1Field);
        group1Field.setEditable(false);
        group1Field.setTransferHandler(new SeriesDropHandler(this));
        JLabel group2Label = new JLabel("Sample Group2:");
        filePanel.add(group2Label);
        group2Field = new JTextField(" ");
        filePanel.add(group2Field);
        group2Field.setEditable(false);
        group2Field.setTransferHandler(new SeriesDropHandler(this));
        // Horizontal layout: a right-aligned label column next to a field column.
        GroupLayout.SequentialGroup hGroup = filePanelLayout
                .createSequentialGroup();
        hGroup.addGroup(filePanelLayout
                .createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(measurementListLabel)
                .addComponent(group1Label)
                .addComponent(group2Label)
        );
        hGroup.addGroup(filePanelLayout.createParallelGroup()
                .addComponent(measurementListField)
                .addComponent(group1Field)
                .addComponent(group2Field)
        );
        filePanelLayout.setHorizontalGroup(hGroup);
        GroupLayout.SequentialGroup vGroup = filePanelLayout
                .createSequentialGroup();
        // Vertical layout: one baseline-aligned row per label and field pair.
        vGroup.addGroup(filePanelLayout
                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(measurementListLabel)
                .addComponent(measurementListField)
        );
        vGroup.addGroup(filePanelLayout
                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(group1Label)
                .addComponent(group1Field)
        );
        vGroup.addGroup(filePanelLayout
                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(group2Label)
                .addComponent(group2Field)
        );
        filePanelLayout.setVerticalGroup(vGroup);

        // create graph panel
        p.add(Box.createRigidArea(new Dimension(2, 5)));
        // CardLayout shows the first added card, the volcano plot, until setGraphType switches it;
        // getVisibleGraph relies on only one card being visible.
        cardPanel = new JPanel(new CardLayout());
        p.add(cardPanel);
        // A huge preferred size lets the graph area take whatever space BoxLayout leaves over.
        cardPanel.setPreferredSize(new Dimension(Short.MAX_VALUE,
                Short.MAX_VALUE));
        volcanoPlot = new VolcanoPlot();
        cardPanel.add(volcanoPlot, VOLCANO_CARD);
        histogramPanel = new FoldChangeHistogram();
        cardPanel.add(histogramPanel, HISTOGRAM_CARD);

        mainPanel.add(p);
        mainPanel.add(Box.createRigidArea(new Dimension(5, 5)));

        // create parameter panel
        p = new JPanel();
        mainPanel.add(p);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        parameterPanel = new ParameterPanel(this);
        p.add(parameterPanel);
        parameterPanel.setBorder(new EmptyBorder(0, 20, 0, 0));
        p.add(Box.createRigidArea(new Dimension(2, 5)));

        JPanel buttonPanel = new JPanel();
        p.add(buttonPanel);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createGlue());
        previewButton = new JButton("Preview");
        buttonPanel.add(previewButton);
        // Each button gets its own listener instance; they hold no state beyond this plugin, so
        // one would serve all three as well.
        previewButton.addActionListener(new ButtonActionListener2(this));
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 5)));
        saveImageButton = new JButton("Save Image");
        buttonPanel.add(saveImageButton);
        saveImageButton.addActionListener(new ButtonActionListener2(this));
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 5)));
        saveListButton = new JButton("Save List");
        buttonPanel.add(saveListButton);
        saveListButton.addActionListener(new ButtonActionListener2(this));
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 5)));
        cancelButton = new JButton("Cancel");
        buttonPanel.add(cancelButton);
        // Cancel only hides the frame; inputs and results stay until dispose or the next execute.
        cancelButton.addActionListener((e) -> frame.setVisible(false));
    }

    /**
     * 現在の設定で比較をやり直す
     */
    @Override
    public void refresh() {
        computeStatistics();
    }

    /**
     * 各測定データのFold changeとP値を計算し、グラフを更新する。
     */
    void computeStatistics() {
        // Any missing input clears both graphs and returns, leaving foldChanges and pValues from
        // an earlier run as they were.
        if (group1 == null || group2 == null || measurementList == null) {
            volcanoPlot.setData(null);
            histogramPanel.setData(null);
            return;
        }

        // テスト手法を取得
        ComparisonParameter param = parameterPanel.getParameter();
        // Buffers reused for every row, sized to each group's sample count; boxed Float so missing
        // signals can be stored as NaN.
        Float[] s1, s2;
        s1 = new Float[group1.getSamples().length];
        s2 = new Float[group2.getSamples().length];

        // One slot per measurement, indexed by position in the list copy made below.
        foldChanges = new float[measurementList.size()];
        pValues = new float[measurementList.size()];

        // Computation
        var ttest = new TTestWrapper();
        var mann = new MannWhitneyUTest();

        TestMethod testMethod = param.getTestMethod();
        ISampleSignalMap mat = measurementList.getSeries().getSampleSignalMap();
        // The log base decides how fold changes are derived and is kept in a field.
        logBase = mat.getLogBase();
        double baseValue = getBaseValue(logBase);
        // A copy in iteration order gives row indexes; the same order is used by the listener when
        // it reads the arrays back.
        List<IMeasurement> list = new ArrayList<>(measurementList);
        ISample[] group1Samples = group1.getSamples();
        ISample[] group2Samples = group2.getSamples();
        int size = list.size();
        for (int row = 0; row < size; row++) {
            int i = 0;
            for (ISample sample : group1Samples) {
                var signal = mat.getSignal(sample.getID(), list.get(row).getID());
                // A sample without a signal for this measurement contributes NaN.
                if (signal == null) {
                    s1[i] = Float.NaN;
                } else {
                    s1[i] = signal.getProcessedSignal();
                }
                i += 1;
            }
            i = 0;
            for (ISample sample : group2Samples) {
                var signal = mat.getSignal(sample.getID(), list.get(row).getID());
                if (signal == null) {
                    s2[i] = Float.NaN;
                } else {
                    s2[i] = signal.getProcessedSignal();
                }
                i += 1;
            }
            // Unlogged data: ratio of group means, stored as log2. Means 8 and 2 give 4, stored as
            // 2.0; a zero, negative, infinite or NaN ratio is stored as NaN.
            if (logBase == ISampleSignalMap.LogBase.NONE) {
                float f = SubioMath.getMean(s1)
                        / SubioMath.getMean(s2);
                if (Float.isInfinite(f) || Float.isNaN(f) || f <= 0.0f) {
                    foldChanges[row] = Float.NaN;
                } else {
                    foldChanges[row] = SubioMath.log2(f);
                }
            } else {
                // Logged data: the difference of means is a log ratio in the data's base,
                // converted to log2 by raising the base to it and taking log2. With base 10 a
                // difference of 1 gives 10, stored as about 3.32; base-2 data is used as is.
                float f = SubioMath.getMean(s1) - SubioMath.getMean(s2);
                if (logBase != ISampleSignalMap.LogBase.BASE_2) {
                    f = (float) Math.pow(baseValue, f);
                    f = SubioMath.log2(f);
                }
                foldChanges[row] = f;
            }
            // Student and Welch use the t-test wrapper; every other method falls through to the
            // Mann-Whitney U test.
            try {
                if (testMethod == TestMethod.STUDENT) {
                    pValues[row] = ttest.studentsTTest(s1, s2);
                } else if (testMethod == TestMethod.WELCH) {
                    pValues[row] = ttest.welchTTest(s1, s2);
                } else {    // U-test
                    pValues[row] = mann.test(s1, s2);
                }
            } catch (Exception e) {
                // testに失敗したときはp値にNaNを設定しておく。
                pValues[row] = Float.NaN;
                // A failed test leaves NaN for that row and only logs at FINE level.
                LOGGER.fine("test:Exception");
            }
        }
        boolean hasQValue = false;
        // Under BH_FDR the whole array is replaced by q-values, so the rest of this method and the
        // listener see q-values in pValues.
        if (param.getCorrectionMethod() == CorrectionMethod.BH_FDR) {
            hasQValue = true;
        }
        if (hasQValue == true) {
            // Q値(BH FDRで補正した値)を計算
            BhFdr adj = new BhFdr(pValues);
            pValues = adj.getQValue();
        }

        int length = pValues.length;
        var dataSet = new DataPoint[length];
        // y is -log10(p): p = 0.01 gives 2.0, p = 0 gives positive infinity, and NaN stays NaN.
        for (int i = 0; i < length; i++) {
            dataSet[i] = new DataPoint(list.get(i).getID(), foldChanges[i],
                    -1.0f * (float) Math.log10(pValues[i]));
        }

        if (param.isFoldChangeEnabled()) {
            // The ratio threshold is put on the log2 x axis, so a fold change of 2 becomes 1.0.
            float w = SubioMath.log2(param.getFoldChange());
            volcanoPlot.setFoldChange(w);
            histogramPanel.setFoldChange(w);
        } else {
            volcanoPlot.setFoldChange(null);
            histogramPanel.setFoldChange(null);
        }
        if (param.isTestEnabled()) {
            // The cutoff is put on the -log10 y axis, so 0.05 becomes about 1.30.
            float w = -1.0f * (float) Math.log10(param.getCutoff());
            volcanoPlot.setCutoff(w);
            histogramPanel.setCutoff(w);
        } else {
            volcanoPlot.setCutoff(null);
            histogramPanel.setCutoff(null);
        }
        volcanoPlot.setData(dataSet, hasQValue);
        histogramPanel.setData(dataSet);
        // Compute結果によってパラメータグラフ選択領域のEnabled/Disabledを設定
        parameterPanel.setGraphSelectorEnabled(s1.length > 1 && s2.length > 1);
    }

    /**
     * 選択モデルを取得する
     *
     * @return 選択モデルが取得できないときはnull
     */
    final MeasurementSelectionModel getSelectionModel() {
        // Null when no measurement list is set; otherwise the model of the list's series.
        MeasurementSelectionModel model = null;
        if (measurementList != null) {
            model = measurementList.getSeries().getMeasurementSelectionModel();
        }
        return model;
    }

    /**
     * ログの底の値を返す。log値なしの場合は1.0を返す。
     *
     * @param base ログの底
     * @return 底の値
     */
    private double getBaseValue(
            ISampleSignalMap.LogBase base) {
        // Also the result for any base not listed below.
        double value = 1.0;
        if (base == ISampleSignalMap.LogBase.NONE) {
            value = 1.0;
        } else if (base == ISampleSignalMap.LogBase.BASE_2) {
            value = 2.0;
        } else if (base == ISampleSignalMap.LogBase.BASE_E) {
            value = Math.E;
        } else if (base == ISampleSignalMap.LogBase.BASE_10) {
            value = 10.0;
        }
        return value;
    }

    /**
     * 保持しているデータとグラフのリソースを解放し、ウィンドウを隠す
     */
    @Override
    public void dispose() {
        // References are dropped and the graphs disposed, but the frame is only hidden, not
        // disposed.
        measurementList = null;
        group1 = null;
        group2 = null;

        foldChanges = null;
        pValues = null;

        volcanoPlot.dispose();
        histogramPanel.dispose();

        frame.setVisible(false);
    }

    @Override
    public void execute(Object argument) {
        // Every run starts from empty inputs; the argument is not used.
        measurementList = null;
        measurementListField.setText("");
        group1 = null;
        group1Field.setText("");
        group2 = null;
        group2Field.setText("");

        // 実行時のSeriesを自動的に登録
        ISeriesManager manager
                = SubioPlatform.getInstance().getSeriesManager();
        // Only the platform's current series can preload inputs: its selected measurement list and
        // the selected sample group as group 1.
        ISeries series = manager.getSelectedElement();
        if (series != null) {
            measurementList = series.getSelectedMeasurementList();
            if (measurementList != null) {
                measurementListField.setText(measurementList.getName());
            }

            group1 = manager.getSelectedSampleGroup();
            if (group1 != null) {
                group1Field.setText(group1.getName());
            }
        }

        // Graphs and thresholds are cleared and no computation runs here; results appear only when
        // computeStatistics is reached.
        volcanoPlot.setData(null);
        volcanoPlot.setFoldChange(null);
        volcanoPlot.setCutoff(null);
        histogramPanel.setData(null);
        histogramPanel.setFoldChange(null);
        histogramPanel.setCutoff(null);

        // UIを表示
        frame.setPreferredSize(new Dimension(600, 550));
        frame.pack();
        // A null reference centers the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * プラグインが追加情報を利用する場合に、
     * その詳細を表示するUIを返す。
     *
     * メニューから実行されるプラグインなど、追加情報を利用しない
     * プラグインは null を返す。
     *
     * @return プラグイン情報の表示UI、不要な場合 null
     */
    @Override
    public Component getComponent() {
        return null;
    }

    /**
     * プラグインの名前を取得する
     *
     * @return プラグインの名前
     */
    @Override
    public String getLabel() {
        return TITLE;
    }

    /**
     * プラグインのアイコンを取得する
     *
     * @return プラグインのアイコン
     */
    @Override
    public Icon getLabelIcon() {
        return PluginIcons.getIcon();
    }

    /**
     * このプラグインの環境設定を返す。
     *
     * @return プラグインのプリファレンス、不要な場合 null
     */
    @Override
    public IPreference getPreference() {
        return null;
    }

    /**
     * プラグインを識別するIDを返す。
     *
     * @return プラグインのID
     */
    @Override
    public String getID() {
        // The fully qualified class name serves as the ID.
        return getClass().getName();
    }

    /**
     * 可視状態のグラフを取得する。
     *
     * @return 可視状態のグラフ
     */
    final PlotView getVisibleGraph() {
        // Returns the first visible PlotView among the cards; with CardLayout that is the current
        // card.
        for (Component component : cardPanel.getComponents()) {
            if (component.isVisible() && component instanceof PlotView) {
                return (PlotView) component;
            }
        }
        // Reached only if no card is a visible PlotView.
        throw new IllegalStateException("No graph is visible.");
    }

    /**
     * Standalone entry point: on the event dispatch thread it sets the system look and feel, swaps
     * every UI default font for the menu font's family while keeping style and size, then opens
     * the window with no series preloaded.
     */
    public static void main(String[] args) {
        // Excecute in EDTs.
        SwingUtilities.invokeLater(() -> {
            // システムのLFを取得
            try {
                UIManager.getInstalledLookAndFeels();
                UIManager.setLookAndFeel(
                        UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Default FontをMenuフォントに合わせる
            var menuFont = UIManager.getFont("Menu.font");
            var keys = UIManager.getDefaults().keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = UIManager.get(key);
                if (value instanceof Font) {
                    Font f = (Font) value;
                    UIManager.put(key,
                            new Font(menuFont.getName(),
                                    f.getStyle(), f.getSize()));
                }
            }
            new Compare2GroupsPlugin().execute(null);
        });
    }

    /**
     * 指定されたGraphをVisibleにする。
     *
     * @param graphType 表示するグラフの種類
     */
    @Override
    public void setGraphType(GraphType graphType) {
        // Switches the card shown in the graph area; any value other than the two graph types
        // throws.
        if (graphType == GraphType.VOLCANO_PLOT) {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, VOLCANO_CARD);
        } else if (graphType == GraphType.HISTOGRAM) {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, HISTOGRAM_CARD);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * グラフの表示内容と設定を表す文字列を生成する。
     *
     * @return グラフの設定を表す文字列
     */
    final String describeSettings() {
        // Reads the parameters and the visible graph's region checkboxes at call time, not those
        // of the last computation.
        var parameter = parameterPanel.getParameter();

        // 選択したチェックボックスの情報を取得
        var plot = getVisibleGraph();

        // An empty delimiter makes the joiner plain concatenation.
        var s = new StringJoiner("");

        // Fold change
        if (parameter.isFoldChangeEnabled()) {
            // Fold-change part: "x", the formatted ratio, the selected regions joined by "&" (Up,
            // Dn, Within, possibly none), then a space.
            s.add("x")
                    .add(PluginIcons.formatNumber(parameter.getFoldChange()));
            var range = new StringJoiner("&");
            if (plot.isRightSelected()) {
                range.add("Up");
            }
            if (plot.isLeftSelected()) {
                range.add("Dn");
            }
            if (plot.isCenterSelected()) {
                range.add("Within");
            }
            s.add(range.toString()).add(" ");
        }

        // Group Name
        if (group1 != null && group2 != null) {
            // Group part, written as "@[" group 1 "]/[" group 2 "]", only when both groups are
            // set.
            s.add("@[").add(group1.getName()).add("]/[").add(group2.getName()).add("]");
        }

        // p-value
        if (parameter.isTestEnabled()) {
            String correctionLabel = "";
            // P for uncorrected p-values, Q for BH-FDR; any other method leaves the label empty.
            switch (parameter.getCorrectionMethod()) {
                // 補正なし
                case PVALUE:
                    correctionLabel = "P";
                    break;
                // Benjamini-Hochberg FDR
                case BH_FDR:
                    correctionLabel = "Q";
                    break;
                default:
                    break;
            }
            // Cutoff part, for example ", Q<" the formatted cutoff and the test method in
            // parentheses.
            s.add(", ").add(correctionLabel).add("<")
                    .add(PluginIcons.formatNumber(parameter.getCutoff()))
                    .add(" (").add(Objects.toString(parameter.getTestMethod())).add(")");
        }
        return s.toString();
    }
}
