/*
 * Draws a scatter plot with one dot per measurement of the series' selected list. Each dot sits at
 * the mean of the horizontal signal over the horizontal sample group and the mean of the vertical
 * signal over the vertical group, and is coloured by its vertical value. Bindings to the
 * platform's series manager drive the setters, which recompute cached data ranges, rebuild the
 * axes, drop the plot image and repaint. PlotPanel paints a grid image and starts a PlotWorker
 * that computes the means in the background and draws the dots on the event thread. Mouse handlers
 * use the stored dot locations to read and write the series' selection model.
 */
package jp.elvera.ui.analysis.chart;

import static jp.elvera.framework.model.SignalKind.CH1_RAW_SIGNAL;
import static jp.elvera.framework.model.SignalKind.CH1_RESERVED;
import static jp.elvera.framework.model.SignalKind.CH2_RAW_SIGNAL;
import static jp.elvera.framework.model.SignalKind.CH2_RESERVED;
import static jp.elvera.framework.model.SignalKind.PROCESSED_SIGNAL;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import jp.elvera.Subio;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SeriesDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IColorRange;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.RGBColorRange;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SignalAxisMap;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalColorRangeMap;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.ScaleType;
import jp.elvera.framework.ui.SelectionMode;
import jp.elvera.framework.ui.chart.AxisBar;
import jp.elvera.framework.ui.chart.ColorBar;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.model.SampleGroupImpl;
import jp.elvera.model.SeriesAppModel;
import jp.elvera.model.SeriesImpl;
import jp.elvera.preference.PlatformPreferenceImpl;
import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.series.LoadedSeriesTable;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.rank.Min;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Acts as the bean target of the bindings set up in bind(), and owns the state its inner classes
 * share: the series, both sample groups and signal kinds, the selection sets, the range cache and
 * the current dot size. IChartPanel is implemented so that createChartImage can export the chart
 * area.
 */
public class ScatterPlotOfMeasurementsPanel extends JPanel implements IChartPanel {

    /**
     * ドットのサイズの保存先の設定キー。
     */
    public static final String KEY_DOT_SIZE = "jp.elvera.views.scatterPlotOfMeasurements.dotSize";
    /**
     * ロガー。
     */
    private static final Logger LOGGER = Logger.getLogger(ScatterPlotOfMeasurementsPanel.class.getName());
    /**
     * 大きい場合のドットのサイズ。
     */
    private static final float DOT_SIZE_LARGE = (Float) UIManager.get("subio.scatterPlotOfMeasurementsPlotSize");
    /**
     * 小さい場合のドットのサイズ。
     */
    private static final float DOT_SIZE_SMALL = (Float) UIManager.get("subio.scatterPlotOfMeasurementsPlotSizeSmall");
    /**
     * アクティブのドットが大きい場合のサイズ。
     */
    private static final float ACTIVE_DOT_SIZE_LARGE = (Float) UIManager.get("subio.scatterPlotOfMeasurementsActivePlotSizeLarge");
    /**
     * アクティブのドットが小さい場合のサイズ。
     */
    private static final float ACTIVE_DOT_SIZE_SMALL = (Float) UIManager.get("subio.scatterPlotOfMeasurementsActivePlotSizeSmall");
    /**
     * プロットを描画し始めるまでの待ち時間（ミリ秒）。
     */
    private static final long PLOT_DELAY_TIME = 1000L;
    /**
     * 手のカーソル。
     */
    private static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    /**
     * SampleGroupが未設定の場合に表示するラベル。
     */
    private static final String LABEL_FOR_NULL_SAMPLE_GROUP = "[No Sample Group is set]";
    /**
     * 軸の設定を含むツールチップの書式。
     */
    private static final String TOOL_TIP_TEXT_FORMAT_FOR_CHANGE_SETTING = "Double-click to change %1$s settings.";
    /**
     * 相関係数の3桁書式。
     */
    private static final DecimalFormat CORRELATION_FORMAT;

    static {
        // The pattern groups thousands and allows at most three fraction digits. Setting the
        // minimum to three as well forces exactly three, so 1 prints as 1.000 and 1234.56789 as
        // 1,234.568.
        CORRELATION_FORMAT = new DecimalFormat("###,###.###");
        CORRELATION_FORMAT.setMinimumFractionDigits(3);
    }
    /**
     * ISeries。
     */
    private ISeries series;
    /**
     * 横軸のSampleGroup。
     */
    private ISampleGroup hSampleGroup;
    /**
     * 縦軸のSampleGroup。
     */
    private ISampleGroup vSampleGroup;
    /**
     * 横軸のSignalKind。
     */
    private SignalKind hSignalField = SignalKind.CH1_RAW_SIGNAL;
    /**
     * 縦軸のSignalKind。
     */
    private SignalKind vSignalField = SignalKind.PROCESSED_SIGNAL;
    /**
     * 現在アクティブになっているMeasurementのID。アクティベートされたものがない場合はnull。
     */
    private String activeMeasurementID;
    /**
     * 現在選択されているMeasurementのIDのセット。
     */
    private Set<String> selectedMeasurementIDSet;
    /**
     * マウス操作で選択しようとしているMeasurementのIDのセット。
     */
    private Set<String> selectingMeasurementIDSet;
    /**
     * 選択とアクティブの変化を監視するリスナー。
     */
    private final MeasurementSelectionListener measurementSelectionListener;
    /**
     * 現在のSeriesのSignalAxisMapを監視するリスナー。
     */
    private PropertyChangeListener signalAxisMapListener;
    /**
     * 現在のSeriesのSignalColorRangeMapを監視するリスナー。
     */
    private PropertyChangeListener signalColorRangeMapListener;
    /**
     * マウスのドラッグでの選択範囲。
     */
    private Rectangle selectionBounds;
    // <editor-fold defaultstate="collapsed" desc="Views">
    /**
     * メインパネル。
     */
    private final JPanel mainPanel;
    /**
     * カラーバー。
     */
    private final ColorBar colorBar;
    /**
     * カラーバーのラベルパネル。
     */
    private final ColorBarLabelPanel colorBarLabelPanel;
    /**
     * コントロールパネル。
     */
    private final ControlPanel controlPanel;
    /**
     * 横軸のAxisBar。
     */
    private final AxisBar hAxisBar;
    /**
     * 縦軸のAxisBar。
     */
    private final AxisBar vAxisBar;
    /**
     * プロットパネル。
     */
    private final PlotPanel plotPanel;
    // </editor-fold>

    /**
     * 相関係数の値をキャッシュするためのフィールド。
     */
    private Float correlation = null;
    /**
     * レンジのキャッシュ。
     */
    private final Map<UniqueKey, Map<SignalKind, Map<ScaleType, Range>>> rangeMap = new HashMap<>();
    /**
     * 現在ドットサイズ。
     */
    private float currentDotSize = 0F;

    /**
     * コンストラクタ。
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public ScatterPlotOfMeasurementsPanel() {
        // The outer panel stays transparent. The white background comes from mainPanel, whose
        // SpringLayout constraints are rebuilt on every pass in doLayout.
        this.setOpaque(false);
        this.setLayout(new BorderLayout()); // 最外レイアウト
        this.mainPanel = new JPanel(new SpringLayout());
        this.mainPanel.setOpaque(true);
        this.mainPanel.setBackground(Color.WHITE);
        // Gives the chart area its own cursor. The axis bars and the colour bar override it with
        // HAND_CURSOR to signal that they can be double-clicked.
        this.mainPanel.setCursor(CROSS_CURSOR);
        // プロットパネル
        this.plotPanel = new PlotPanel();
        // A single handler serves both axis bars. It tells them apart by comparing the event
        // source with hAxisBar, which also picks the dialog side and the axis it edits.
        final AxisMouseHandler axisMouseHandler = new AxisMouseHandler();
        // 横軸バー
        this.hAxisBar = new AxisBar(SwingConstants.HORIZONTAL);
        this.hAxisBar.setOpaque(false);
        this.hAxisBar.setCursor(HAND_CURSOR);
        // The %1$s in the format takes the axis name, giving "Double-click to change horizontal
        // axis settings.".
        this.hAxisBar.setToolTipText(String.format(TOOL_TIP_TEXT_FORMAT_FOR_CHANGE_SETTING, "horizontal axis"));
        this.hAxisBar.addMouseListener(axisMouseHandler);
        // 縦軸バー
        this.vAxisBar = new AxisBar(SwingConstants.VERTICAL);
        this.vAxisBar.setOpaque(false);
        this.vAxisBar.setCursor(HAND_CURSOR);
        this.vAxisBar.setToolTipText(String.format(TOOL_TIP_TEXT_FORMAT_FOR_CHANGE_SETTING, "vertical axis"));
        this.vAxisBar.addMouseListener(axisMouseHandler);
        // カラーバー
        this.colorBar = new ColorBar();
        // Only the 25-pixel width matters. The bar's top and bottom are tied to the plot's
        // vertical extent in doLayout.
        this.colorBar.setPreferredSize(new Dimension(25, 25));
        this.colorBar.setCursor(HAND_CURSOR);
        this.colorBar.setToolTipText(String.format(TOOL_TIP_TEXT_FORMAT_FOR_CHANGE_SETTING, "color"));
        // The bar and its label panel share one handler, so a double-click on either opens the
        // colour editor for the vertical signal kind.
        final ColorBarMouseHandler colorBarMouseHandler = new ColorBarMouseHandler();
        this.colorBar.addMouseListener(colorBarMouseHandler);
        // カラーバーラベルパネル
        this.colorBarLabelPanel = new ColorBarLabelPanel();
        this.colorBarLabelPanel.addMouseListener(colorBarMouseHandler);
        // コントロールパネル
        this.controlPanel = new ControlPanel();
        final JScrollPane scrollPane = new JScrollPane(this.controlPanel);
        // Fixes the width of the east column at 160 pixels. The height passed here is read before
        // the control panel has been sized by any layout.
        this.controlPanel.setPreferredSize(new Dimension(160, this.controlPanel.getHeight()));
        // add order is important!
        this.add(this.mainPanel);
        this.mainPanel.add(this.colorBar);
        this.mainPanel.add(this.colorBarLabelPanel);
        this.mainPanel.add(this.plotPanel);
        this.mainPanel.add(this.hAxisBar);
        this.mainPanel.add(this.vAxisBar);
        this.add(scrollPane, BorderLayout.EAST);
        // The selection handler is attached to this outer panel, so its mouse points are in this
        // panel's coordinates. updateSelection and mouseMoved convert them to plotPanel's space
        // before comparing them with the dot locations.
        final SelectionHandler selectionListener = new SelectionHandler();
        this.addMouseListener(selectionListener);
        this.addMouseMotionListener(selectionListener);
        // selectedMeasurementIDSet mirrors the committed selection of the series' model.
        // selectingMeasurementIDSet holds the tentative set while a click or drag is still being
        // processed.
        this.selectedMeasurementIDSet = new HashSet<>();
        this.selectingMeasurementIDSet = new HashSet<>();
        // Keeps the local selection state in step with the series' selection model. On either kind
        // of event it drops the tentative set, copies the committed selection and the active ID,
        // then repaints so both overlays redraw.
        this.measurementSelectionListener = new MeasurementSelectionListener() {
            @Override
            public void activeChanged(MeasurementSelectionEvent e) {
                this.update(e);
            }

            @Override
            public void selectionChanged(MeasurementSelectionEvent e) {
                this.update(e);
            }

            private void update(MeasurementSelectionEvent e) {
                final MeasurementSelectionModel model = (MeasurementSelectionModel) e.getSource();
                selectingMeasurementIDSet.clear();
                // Takes a fresh copy, so the clear() that the REPLACE mode performs in
                // updateSelection only touches this panel's set.
                selectedMeasurementIDSet = new HashSet<>(model.getSelection());
                activeMeasurementID = model.getActiveMeasurementID();
                repaint();
            }
        };
        final SubioPlatform platform = SubioPlatform.getInstance();
        // The rendering mode is part of the image-cache key built in createUniqueKeyForImageCache.
        // The local image is discarded so that the next paint looks up or redraws the plot for the
        // new mode.
        platform.getPreferenceManager().getPlatformPreference().addPropertyChangeListener("renderingMode", evt -> {
            plotPanel.clearCache();
            plotPanel.repaint();
        });
        // Lets a single sample-group tree node be dropped on the plot or on an axis bar; see
        // SampleGroupDropHandler.
        this.setTransferHandler(new SampleGroupDropHandler());
        // Must run last, because the signal-kind bindings refer to controlPanel's combo boxes,
        // which exist only from this point.
        this.bind();
    }

    /**
     * Connects the panel to the platform's series manager. Read-only auto-bindings call setSeries,
     * setSampleSignalMap and setMeasurementList whenever the selected series or its parts change,
     * while the two signal kinds are bound read-write to the combo boxes. Each binding syncs once
     * when bindingGroup.bind() runs, so the setters also fire on start-up.
     */
    private void bind() {
        final BindingGroup bindingGroup = new BindingGroup();
        // Strategies
        final UpdateStrategy readWriteStrategy = UpdateStrategy.READ_WRITE;
        final UpdateStrategy readOnlyStrategy = UpdateStrategy.READ;
        // Properties
        final Property<ISeriesManager, SeriesImpl> sourceSeriesProperty = BeanProperty.create("selectedElement");
        final Property<ISeriesManager, ISampleSignalMap> sourceSampleSignalMapProperty = BeanProperty.create("selectedElement.sampleSignalMap");
        final Property<ISeriesManager, SampleGroupImpl> sourceSampleGroupProperty = BeanProperty.create("selectedElement.selectedSampleGroup");
        final Property<ISeriesManager, DefaultMeasurementList> sourceMeasurementListProperty = BeanProperty.create("selectedElement.selectedMeasurementList");
        final Property<ISeriesManager, IDataset> sourceDatasetProperty = BeanProperty.create("selectedElement.selectedDataset");
        final Property<ScatterPlotOfMeasurementsPanel, SeriesImpl> targetSeriesProperty = BeanProperty.create("series");
        final Property<ScatterPlotOfMeasurementsPanel, ISampleSignalMap> targetSampleSignalMapProperty = BeanProperty.create("sampleSignalMap");
        // Both the dataset and the sample-group sources target the property "dummy". Their effect
        // comes entirely from the binding listeners added below, which call setSampleGroup.
        final Property<ScatterPlotOfMeasurementsPanel, SampleGroupImpl> targetSampleGroupProperty = BeanProperty.create("dummy");
        final Property<ScatterPlotOfMeasurementsPanel, IDataset> targetDatasetProperty = BeanProperty.create("dummy");
        final Property<ScatterPlotOfMeasurementsPanel, DefaultMeasurementList> targetMeasurementListProperty = BeanProperty.create("measurementList");
        final Property<ScatterPlotOfMeasurementsPanel, SignalKind> horizontalSignalFieldProperty = BeanProperty.create("horizontalSignalField");
        final Property<ScatterPlotOfMeasurementsPanel, SignalKind> verticalSignalFieldProperty = BeanProperty.create("verticalSignalField");
        final Property<JComboBox, Object> selectedItemProperty = BeanProperty.create("selectedItem");
        // series
        final SubioPlatform platform = SubioPlatform.getInstance();
        final ISeriesManager seriesManager = platform.getSeriesManager();
        final Binding<ISeriesManager, SeriesImpl, ScatterPlotOfMeasurementsPanel, SeriesImpl> seriesBinding = Bindings.createAutoBinding(
                readOnlyStrategy,
                seriesManager, sourceSeriesProperty,
                this, targetSeriesProperty
        );
        bindingGroup.addBinding(seriesBinding);
        // sampleSignalMap
        final Binding<ISeriesManager, ISampleSignalMap, ScatterPlotOfMeasurementsPanel, ISampleSignalMap> sampleSignalMapBinding = Bindings.createAutoBinding(
                readOnlyStrategy,
                seriesManager, sourceSampleSignalMapProperty,
                this, targetSampleSignalMapProperty
        );
        bindingGroup.addBinding(sampleSignalMapBinding);
        // dataset
        final Binding<ISeriesManager, IDataset, ScatterPlotOfMeasurementsPanel, IDataset> datasetBinding = Bindings.createAutoBinding(
                readOnlyStrategy,
                seriesManager, sourceDatasetProperty,
                this, targetDatasetProperty
        );
        bindingGroup.addBinding(datasetBinding);
        // When the selected dataset changes, both axes move to the dataset's last sample group.
        // For example, a dataset with groups [A, B, C] plots C against C. A null dataset, an empty
        // group array or an unreadable value clears both groups, which hides the panel through
        // isValidData.
        datasetBinding.addBindingListener(new AbstractBindingListener() {
            @Override
            public void sourceChanged(Binding binding, PropertyStateEvent event) {
                // Reacts only when the value really changed and the source is still readable.
                // Every other event, such as the path losing readability, falls through to
                // clearing the group.
                if (event.getValueChanged() && (!event.getReadableChanged() || event.isReadable())) {
                    IDataset dataset = (IDataset) event.getNewValue();
                    if (dataset == null) {
                        setSampleGroup(null);
                    } else {
                        ISampleGroup[] sampleGroups = dataset.getSampleGroups();
                        if (sampleGroups.length == 0) {
                            setSampleGroup(null);
                        } else {
                            setSampleGroup(sampleGroups[sampleGroups.length - 1]);
                        }
                    }
                } else {
                    setSampleGroup(null);
                }
            }
        });
        // sampleGroup
        final Binding<ISeriesManager, SampleGroupImpl, ScatterPlotOfMeasurementsPanel, SampleGroupImpl> sampleGroupBinding = Bindings.createAutoBinding(
                readOnlyStrategy,
                seriesManager, sourceSampleGroupProperty,
                this, targetSampleGroupProperty
        );
        // Applies the series' selected sample group only once. After the first non-null
        // SampleGroupImpl, finished stays true, so later changes of that property are ignored and
        // the groups move only on dataset changes or drops.
        sampleGroupBinding.addBindingListener(new AbstractBindingListener() {
            private boolean finished = false;

            @Override
            public void sourceChanged(Binding binding, PropertyStateEvent event) {
                Object value = event.getNewValue();
                if (value != null && !finished) {
                    if (value instanceof SampleGroupImpl) {
                        setSampleGroup((SampleGroupImpl) value);
                        finished = true;
                    }
                }
            }
        });
        bindingGroup.addBinding(sampleGroupBinding);
        // measurementList
        final Binding<ISeriesManager, DefaultMeasurementList, ScatterPlotOfMeasurementsPanel, DefaultMeasurementList> measurementListBinding = Bindings.createAutoBinding(
                readOnlyStrategy,
                seriesManager, sourceMeasurementListProperty,
                this, targetMeasurementListProperty
        );
        bindingGroup.addBinding(measurementListBinding);
        // horizontalSignalField
        final Binding<ScatterPlotOfMeasurementsPanel, SignalKind, JComboBox, Object> hSignalFieldBinding = Bindings.createAutoBinding(
                readWriteStrategy,
                this, horizontalSignalFieldProperty,
                this.controlPanel.hSignalComboBox, selectedItemProperty
        );
        // The converter only casts between SignalKind and the combo box's Object item, in both
        // directions; the binding needs it because its two ends are typed differently.
        hSignalFieldBinding.setConverter(new SignalFieldConverter());
        bindingGroup.addBinding(hSignalFieldBinding);
        // verticalSignalField
        final Binding<ScatterPlotOfMeasurementsPanel, SignalKind, JComboBox, Object> vSignalFieldBinding = Bindings.createAutoBinding(
                readWriteStrategy,
                this, verticalSignalFieldProperty,
                this.controlPanel.vSignalComboBox, selectedItemProperty
        );
        vSignalFieldBinding.setConverter(new SignalFieldConverter());
        bindingGroup.addBinding(vSignalFieldBinding);
        // ValueChangeListener
        // JTextFieldの値の更新時にテキストを選択状態に変更するための処理
        bindingGroup.addBindingListener(new AbstractBindingListener() {
            @Override
            public void synced(Binding binding) {
                // Fires for every synced binding, but acts only when the target is a text
                // component. Numeric text is rewritten with DECIMAL_FORMAT and then selected,
                // while text that is not a number, such as "max", is selected as it stands.
                if (binding.getTargetObject() instanceof JTextComponent) {
                    JTextComponent target = (JTextComponent) binding.getTargetObject();
                    try {
                        // 強制的に3桁表示
                        final float floatValue = Float.parseFloat(target.getText());
                        target.setText(DECIMAL_FORMAT.format(floatValue));
                    } catch (NumberFormatException e) {
                    }
                    target.selectAll();
                }
            }
        });
        // bind
        bindingGroup.bind();
    }

    /**
     * ISeriesを取得します。
     *
     * @return ISeries
     */
    public ISeries getSeries() {
        return this.series;
    }

    /**
     * ISeriesを設定します。
     *
     * @param series ISeries
     */
    public void setSeries(ISeries series) {
        // All three listeners are removed from the previous series before the switch. Without
        // this, axis, colour or selection events from a series no longer shown would still change
        // this panel.
        final ISeries oldValue = this.series;
        if (oldValue != null) {
            oldValue.getMeasurementSelectionModel().removeMeasurementSelectionListener(this.measurementSelectionListener);
            oldValue.getSignalAxisMap().removePropertyChangeListener(this.signalAxisMapListener);
            oldValue.getSignalColorRangeMap().removePropertyChangeListener(this.signalColorRangeMapListener);
        }
        this.series = series;
        // Visibility and axes are refreshed before the new listeners and axis models are
        // installed. updateAxes does nothing until the series has a map, a measurement list and
        // both sample groups.
        this.updateVisibility();
        this.updateAxes();
        if (series != null) {
            // 選択リスナーをSeriesのMeasurementSelectionModelに登録し、イベントを監視
            series.getMeasurementSelectionModel().addMeasurementSelectionListener(this.measurementSelectionListener);
            SignalAxisMap sam = series.getSignalAxisMap();
            // Rebuilds an axis when the series' saved axis for a signal kind changes. Only the
            // axis that currently shows that kind is rebuilt, or both if both show it, and the new
            // model is widened to the data range through updateAxis. It returns early until the
            // series, map, measurement list and both groups exist, because calculateMaxMin needs
            // all of them.
            this.signalAxisMapListener = (PropertyChangeEvent evt) -> {
                SignalAxisMap eventSource = (SignalAxisMap) evt.getSource();
                String propertyName = evt.getPropertyName();
                SignalKind horizontalSignal = getHorizontalSignalField();
                SignalKind verticalSignal = getVerticalSignalField();
                // Reads the panel's current series rather than the one captured when the listener
                // was made, so an event that arrives after the series was cleared stops here.
                final ISeries currentSeries = ScatterPlotOfMeasurementsPanel.this.series;
                if (currentSeries == null) {
                    return;
                }
                if (currentSeries.getSampleSignalMap() == null) {
                    return;
                }
                if (currentSeries.getSelectedMeasurementList() == null) {
                    return;
                }
                if (hSampleGroup == null) {
                    return;
                }
                if (vSampleGroup == null) {
                    return;
                }
                // For example, with PROCESSED_SIGNAL on both axes, an "axisForProcessedSignal"
                // event rebuilds both axes, while an "axisForCh2RawSignal" event rebuilds neither.
                if ("axisForProcessedSignal".equals(propertyName)) {
                    if (horizontalSignal.equals(SignalKind.PROCESSED_SIGNAL)) {
                        setHorizontalAxisModel(updateAxis(eventSource.getAxisForProcessedSignal(), horizontalSignal, hSampleGroup));
                    }
                    if (verticalSignal.equals(SignalKind.PROCESSED_SIGNAL)) {
                        setVerticalAxisModel(updateAxis(eventSource.getAxisForProcessedSignal(), verticalSignal, vSampleGroup));
                    }
                } else if ("axisForCh1RawSignal".equals(propertyName)) {
                    if (horizontalSignal.equals(SignalKind.CH1_RAW_SIGNAL)) {
                        setHorizontalAxisModel(updateAxis(eventSource.getAxisForCh1RawSignal(), horizontalSignal, hSampleGroup));
                    }
                    if (verticalSignal.equals(SignalKind.CH1_RAW_SIGNAL)) {
                        setVerticalAxisModel(updateAxis(eventSource.getAxisForCh1RawSignal(), verticalSignal, vSampleGroup));
                    }
                } else if ("axisForCh1Reserved".equals(propertyName)) {
                    if (horizontalSignal.equals(SignalKind.CH1_RESERVED)) {
                        setHorizontalAxisModel(updateAxis(eventSource.getAxisForCh1Reserved(), horizontalSignal, hSampleGroup));
                    }
                    if (verticalSignal.equals(SignalKind.CH1_RESERVED)) {
                        setVerticalAxisModel(updateAxis(eventSource.getAxisForCh1Reserved(), verticalSignal, vSampleGroup));
                    }
                } else if ("axisForCh2RawSignal".equals(propertyName)) {
                    if (horizontalSignal.equals(SignalKind.CH2_RAW_SIGNAL)) {
                        setHorizontalAxisModel(updateAxis(eventSource.getAxisForCh2RawSignal(), horizontalSignal, hSampleGroup));
                    }
                    if (verticalSignal.equals(SignalKind.CH2_RAW_SIGNAL)) {
                        setVerticalAxisModel(updateAxis(eventSource.getAxisForCh2RawSignal(), verticalSignal, vSampleGroup));
                    }
                } else if ("axisForCh2Reserved".equals(propertyName)) {
                    if (horizontalSignal.equals(SignalKind.CH2_RESERVED)) {
                        setHorizontalAxisModel(updateAxis(eventSource.getAxisForCh2Reserved(), horizontalSignal, hSampleGroup));
                    }
                    if (verticalSignal.equals(SignalKind.CH2_RESERVED)) {
                        setVerticalAxisModel(updateAxis(eventSource.getAxisForCh2Reserved(), verticalSignal, vSampleGroup));
                    }
                }
            };
            sam.addPropertyChangeListener(this.signalAxisMapListener);
            // The first axes are taken exactly as stored in the series' axis map. They are not
            // passed through updateAxis as the listener's updates are.
            this.setHorizontalAxisModel(sam.getAxis(this.getHorizontalSignalField()));
            this.setVerticalAxisModel(sam.getAxis(this.getVerticalSignalField()));
            SignalColorRangeMap scrm = series.getSignalColorRangeMap();
            this.signalColorRangeMapListener = (PropertyChangeEvent evt) -> {
                SignalColorRangeMap eventSource = (SignalColorRangeMap) evt.getSource();
                String propertyName = evt.getPropertyName();
                // Dots are coloured by their vertical value in PlotWorker.process, so only
                // colour-range events for the vertical signal kind reach the colour bar.
                SignalKind signal = getVerticalSignalField();
                if ("colorRangeForProcessedSignal".equals(propertyName) && signal.equals(SignalKind.PROCESSED_SIGNAL)) {
                    setColorRange(eventSource.getColorRangeForProcessedSignal());
                } else if ("colorRangeForCh1RawSignal".equals(propertyName) && signal.equals(SignalKind.CH1_RAW_SIGNAL)) {
                    setColorRange(eventSource.getColorRangeForCh1RawSignal());
                } else if ("colorRangeForCh1Reserved".equals(propertyName) && signal.equals(SignalKind.CH1_RESERVED)) {
                    setColorRange(eventSource.getColorRangeForCh1Reserved());
                } else if ("colorRangeForCh2RawSignal".equals(propertyName) && signal.equals(SignalKind.CH2_RAW_SIGNAL)) {
                    setColorRange(eventSource.getColorRangeForCh2RawSignal());
                } else if ("colorRangeForCh2Reserved".equals(propertyName) && signal.equals(SignalKind.CH2_RESERVED)) {
                    setColorRange(eventSource.getColorRangeForCh2Reserved());
                }
            };
            scrm.addPropertyChangeListener(this.signalColorRangeMapListener);
            // Shows the stored colour range of the current vertical signal kind, which also fills
            // the three bar labels.
            this.setColorRange(scrm.getColorRange(this.getVerticalSignalField()));
        }
        // Fired only after the listeners and models are in place, so observers of "series" see a
        // fully switched panel.
        this.firePropertyChange("series", oldValue, series);
    }

    /**
     * ISampleSignalMapを設定します。
     *
     * @param sampleSignalMap ISampleSignalMap
     */
    public void setSampleSignalMap(ISampleSignalMap sampleSignalMap) {
        // Visibility and axes are read through series.getSampleSignalMap(), not through the
        // argument. The argument itself only decides which signal kinds the combo boxes offer and
        // whether the colour range is replaced.
        this.updateVisibility();
        this.updateAxes();
        if (sampleSignalMap != null) {
            // サポートされているSignalKindをマップに格納
            Map<SignalKind, Boolean> supportedSignalMap = new HashMap<>();
            // PROCESSED_SIGNAL and CH1_RAW_SIGNAL are always offered, and the other three kinds
            // are offered only when the map reports support. A map that supports only channel-2
            // raw signal therefore yields three kinds, in the enum's declaration order.
            for (SignalKind signal : SignalKind.values()) {
                supportedSignalMap.put(signal, (signal == SignalKind.PROCESSED_SIGNAL || signal == SignalKind.CH1_RAW_SIGNAL));
            }
            if (sampleSignalMap.isCh1ReservedSupported()) {
                supportedSignalMap.put(SignalKind.CH1_RESERVED, true);
            }
            if (sampleSignalMap.isCh2RawSignalSupported()) {
                supportedSignalMap.put(SignalKind.CH2_RAW_SIGNAL, true);
            }
            if (sampleSignalMap.isCh2ReservedSupported()) {
                supportedSignalMap.put(SignalKind.CH2_RESERVED, true);
            }
            // コンボボックスの初期化
            final JComboBox<SignalKind> hSignalComboBox = this.controlPanel.hSignalComboBox;
            final SignalKind hSelectedItem = (SignalKind) hSignalComboBox.getSelectedItem();
            final DefaultComboBoxModel<SignalKind> hModel = (DefaultComboBoxModel<SignalKind>) hSignalComboBox.getModel();
            // removeAllElements clears the selection, and DefaultComboBoxModel selects the first
            // element added to an empty model. The previous kind is then selected again only if it
            // is still offered, so an unsupported kind falls back to the first supported one.
            // Through the read-write binding, that change reaches the signal-field setters.
            hModel.removeAllElements();
            for (SignalKind signal : SignalKind.values()) {
                if (supportedSignalMap.get(signal)) {
                    hModel.addElement(signal);
                    if (signal == hSelectedItem) {
                        hModel.setSelectedItem(hSelectedItem);
                    }
                }
            }
            final JComboBox<SignalKind> vSignalComboBox = this.controlPanel.vSignalComboBox;
            final SignalKind vSelectedItem = (SignalKind) vSignalComboBox.getSelectedItem();
            final DefaultComboBoxModel<SignalKind> vModel = (DefaultComboBoxModel<SignalKind>) vSignalComboBox.getModel();
            vModel.removeAllElements();
            for (SignalKind signal : SignalKind.values()) {
                if (supportedSignalMap.get(signal)) {
                    vModel.addElement(signal);
                    if (signal == vSelectedItem) {
                        vModel.setSelectedItem(vSelectedItem);
                    }
                }
            }
            // カラーバーの変更
            if (sampleSignalMap.getLogBase() == ISampleSignalMap.LogBase.NONE) {
                // When the data has no log base and the processed-signal colour range is
                // log-scaled, that range is replaced by a LOG range built from 0.25, 4 and 1 with
                // the three preset colours. This happens only when a series is present.
                if (series != null) {
                    SignalColorRangeMap scrm = series.getSignalColorRangeMap();
                    IColorRange processedSignalColorRange = scrm.getColorRangeForProcessedSignal();
                    if (processedSignalColorRange.isLogScale()) {
                        scrm.setColorRangeForProcessedSignal(
                                new RGBColorRange(0.25F, LOWER_COLOR, 4F, UPPER_COLOR, ScaleType.LOG, 1F, CENTER_COLOR));
                    }
                }
            }
        }
        // Runs updateAxes again, because the combo boxes may have switched signal kinds while they
        // were being refilled above.
        this.updateAxes();
        this.plotPanel.clearCache();
        this.repaint();

    }

    /**
     * IMeasurementListを設定します。
     *
     * @param measurementList IMeasurementList。
     */
    public void setMeasurementList(IMeasurementList measurementList) {
        // The argument is not read. Visibility, ranges and the plot all use
        // series.getSelectedMeasurementList(), and because rangeMap keys include that list, a new
        // list gets freshly computed ranges.
        this.updateVisibility();
        this.updateAxes();
        this.plotPanel.clearCache();
        this.repaint();
    }

    /**
     * SampleGroupを設定します。
     *
     * @param sampleGroup SampleGroup
     */
    public void setSampleGroup(ISampleGroup sampleGroup) {
        // Sets both axes to the same group with repainting suppressed in each setter. The axes are
        // then recomputed and the panel repainted once instead of twice.
        this.setVerticalSampleGroup(sampleGroup, false);
        this.setHorizontalSampleGroup(sampleGroup, false);
        this.updateAxes();
        this.plotPanel.clearCache();
        this.repaint();
    }

    /**
     * 横軸のSampleGroupを取得します。
     *
     * @return SampleGroup
     */
    public ISampleGroup getHorizontalSampleGroup() {
        return this.hSampleGroup;
    }

    /**
     * 横軸(SampleGroup hSampleGroup)のSampleGroupを設定します。
     *
     * @param sampleGroup SampleGroup
     */
    public void setHorizontalSampleGroup(ISampleGroup sampleGroup) {
        this.setHorizontalSampleGroup(sampleGroup, true);
    }

    /**
     * Stores the group, updates visibility and fills rangeMap for the current horizontal signal
     * kind. It then re-applies the current axis model, which refreshes the text fields and clears
     * the plot image. The full axis recomputation runs only if the group changed and needToRepaint
     * is set.
     */
    private void setHorizontalSampleGroup(ISampleGroup sampleGroup, boolean needToRepaint) {
        final ISampleGroup oldValue = this.hSampleGroup;
        this.hSampleGroup = sampleGroup;
        this.updateVisibility();
        // The returned range is discarded. The call only fills rangeMap for this group, so that
        // later updateAxis calls find it cached.
        this.calculateMaxMin(getHorizontalSignalField(), sampleGroup);
        this.setHorizontalAxisModel(getHorizontalAxisModel());
        // SampleGroupの変化がある場合だけ処理
        // oldValueが必ず存在する保証はない
        if (oldValue == null || sampleGroup == null || !oldValue.equals(sampleGroup)) {
            // A null on either side counts as a change, so even null replaced by null repaints
            // when needToRepaint is set. The public one-argument setters pass true, while
            // setSampleGroup passes false and repaints once itself.
            if (needToRepaint) {
                this.updateAxes();
                this.plotPanel.clearCache();
                this.repaint();
            }
        }
        firePropertyChange("horizontalSampleGroup", oldValue, this.hSampleGroup);
    }

    /**
     * 縦軸のSampleGroupを取得します。
     *
     * @return SampleGroup
     */
    public ISampleGroup getVerticalSampleGroup() {
        return this.vSampleGroup;
    }

    /**
     * 縦軸(SampleGroup vSampleGroup)のSampleGroupを設定します。
     *
     * @param sampleGroup SampleGroup
     */
    public void setVerticalSampleGroup(ISampleGroup sampleGroup) {
        this.setVerticalSampleGroup(sampleGroup, true);
    }

    /**
     * 縦軸のSampleGroupを設定します。
     *
     * @param sampleGroup SampleGroup
     * @param needToRepaint 変化があった場合に再描画するかどうか
     */
    private void setVerticalSampleGroup(ISampleGroup sampleGroup, boolean needToRepaint) {
        final ISampleGroup oldValue = this.vSampleGroup;
        this.vSampleGroup = sampleGroup;
        this.updateVisibility();
        this.calculateMaxMin(getVerticalSignalField(), sampleGroup);
        this.setVerticalAxisModel(getVerticalAxisModel());
        if (oldValue == null || sampleGroup == null || !oldValue.equals(sampleGroup)) {
            if (needToRepaint) {
                this.updateAxes();
                this.plotPanel.clearCache();
                this.repaint();
            }
        }
        this.firePropertyChange("verticalSampleGroup", oldValue, this.vSampleGroup);
    }

    /**
     * 横軸のSignalKindを取得します。
     *
     * @return SignalKind
     */
    public SignalKind getHorizontalSignalField() {
        return this.hSignalField;
    }

    /**
     * 横軸(SignalKind hSignalField)のSignalKindを設定します。
     *
     * @param signal SignalKind
     */
    public void setHorizontalSignalField(SignalKind signal) {
        // Null is ignored, so a null selection coming from the bound combo box, for example while
        // its model is being refilled, cannot clear the signal kind.
        if (signal == null) {
            return;
        }
        final SignalKind oldValue = this.hSignalField;
        this.hSignalField = signal;
        // When the kind is unchanged the method leaves before any recalculation, and no
        // "horizontalSignalField" property change is fired.
        if (oldValue != null && this.hSignalField != null && oldValue.equals(this.hSignalField)) {
            // 変化がない場合はすぐに抜ける
            return;
        }
        if (this.hSignalField != null) {
            // Signalの変化がある場合は、軸の再計算
            if (this.series != null) {
                // Only the axis is rebuilt here. The colour bar stays as it is, because it follows
                // the vertical signal kind alone.
                setHorizontalAxisModel(this.updateAxis(this.series.getSignalAxisMap().getAxis(this.hSignalField), this.hSignalField, this.getHorizontalSampleGroup()));
            }
        }
        this.firePropertyChange("horizontalSignalField", oldValue, this.hSignalField);
    }

    /**
     * 縦軸のSignalKindを取得します。
     *
     * @return SignalKind
     */
    public SignalKind getVerticalSignalField() {
        return this.vSignalField;
    }

    /**
     * 縦軸(SignalKind vSignalField)のSignalKindを設定します。
     *
     * @param signal SignalKind
     */
    public void setVerticalSignalField(SignalKind signal) {
        if (signal == null) {
            return;
        }
        final SignalKind oldValue = this.vSignalField;
        this.vSignalField = signal;
        if (oldValue != null && this.vSignalField != null && oldValue.equals(this.vSignalField)) {
            // 変化がない場合はすぐに抜ける
            return;
        }
        if (this.vSignalField != null) {
            // Signalの変化がある場合は、軸を再計算
            if (this.series != null) {
                setVerticalAxisModel(this.updateAxis(this.series.getSignalAxisMap().getAxis(this.vSignalField), this.vSignalField, this.getVerticalSampleGroup()));
                // The colour bar follows the vertical signal kind, so it is swapped together with
                // the vertical axis.
                setColorRange(this.series.getSignalColorRangeMap().getColorRange(this.getVerticalSignalField()));
            }
        }
        this.firePropertyChange("verticalSignalField", oldValue, this.vSignalField);
    }

    /**
     * 横軸のAxisModelを取得します。
     *
     * @return SignalAxisModel
     */
    public SignalAxisModel getHorizontalAxisModel() {
        return this.hAxisBar.getModel();
    }

    /**
     * 横軸(SignalAxisModel axisModel)のAxisModelを設定します。
     *
     * @param axisModel SignalAxisModel
     */
    public void setHorizontalAxisModel(SignalAxisModel axisModel) {
        // A text field shows "max" or "min" when the model uses the data bound and its scope end
        // equals that bound; otherwise it shows the scope end through DECIMAL_FORMAT. For example,
        // with maxUsed set, getMax() 150 and scope max 150, the field reads "max". If the scope
        // max is 120, the field shows 120 formatted.
        if (axisModel != null) {
            if (axisModel.isMaxUsed() && axisModel.getMax() == axisModel.getScopeMax()) {
                this.controlPanel.hMaxTextField.setText("max");
            } else {
                this.controlPanel.hMaxTextField.setText(IChartPanel.DECIMAL_FORMAT.format((axisModel.getScopeMax())));
            }
            if (axisModel.isMinUsed() && axisModel.getMin() == axisModel.getScopeMin()) {
                this.controlPanel.hMinTextField.setText("min");
            } else {
                this.controlPanel.hMinTextField.setText(IChartPanel.DECIMAL_FORMAT.format((axisModel.getScopeMin())));
            }
        }
        // The bar takes the model even when it is null. The plot image is dropped because every
        // dot position depends on the axis mapping.
        this.hAxisBar.setModel(axisModel);
        this.plotPanel.clearCache();
        // revalidate makes doLayout run again, and doLayout places the bars by the insets of their
        // current models.
        this.revalidate();
        this.repaint();
    }

    /**
     * 縦軸のAxisModelを取得します。
     *
     * @return SignalAxisModel
     */
    public SignalAxisModel getVerticalAxisModel() {
        return this.vAxisBar.getModel();
    }

    /**
     * 縦軸のAxisModelを設定します。
     *
     * @param axisModel SignalAxisModel
     */
    public void setVerticalAxisModel(SignalAxisModel axisModel) {
        if (axisModel != null) {
            if (axisModel.isMaxUsed() && axisModel.getMax() == axisModel.getScopeMax()) {
                this.controlPanel.vMaxTextField.setText("max");
            } else {
                this.controlPanel.vMaxTextField.setText(IChartPanel.DECIMAL_FORMAT.format((axisModel.getScopeMax())));
            }

            if (axisModel.isMinUsed() && axisModel.getMin() == axisModel.getScopeMin()) {
                this.controlPanel.vMinTextField.setText("min");
            } else {
                this.controlPanel.vMinTextField.setText(IChartPanel.DECIMAL_FORMAT.format((axisModel.getScopeMin())));
            }
        }
        this.vAxisBar.setModel(axisModel);
        this.plotPanel.clearCache();
        this.revalidate();
        this.repaint();
    }

    /**
     * カラーバーを取得します。
     *
     * @return IColorRange
     */
    public IColorRange getColorRange() {
        if (series == null) {
            return null;
        }
        return series.getSignalColorRangeMap().getColorRange(this.getVerticalSignalField());
    }

    /**
     * カラーバーを設定します。
     *
     * @param model カラーバー
     */
    public void setColorRange(IColorRange model) {
        this.colorBar.setModel(model);
        // A null model blanks all three labels. Otherwise the labels show the range's upper,
        // anchor and lower values from top to bottom, matching the panel's BorderLayout.
        if (model == null) {
            this.colorBarLabelPanel.upperLabel.setText("");
            this.colorBarLabelPanel.centerLabel.setText("");
            this.colorBarLabelPanel.lowerLabel.setText("");
        } else {
            this.colorBarLabelPanel.upperLabel.setText(IChartPanel.DECIMAL_FORMAT.format(model.getUpperValue()));
            this.colorBarLabelPanel.centerLabel.setText(IChartPanel.DECIMAL_FORMAT.format(model.getAnchorValue()));
            this.colorBarLabelPanel.lowerLabel.setText(IChartPanel.DECIMAL_FORMAT.format(model.getLowerValue()));
        }
        this.plotPanel.clearCache();
        this.revalidate();
        this.repaint();
    }

    /**
     * 横軸、縦軸の値からレンジの最大値、最小値をそれぞれリターンする.
     *
     * @return マップに最大値、最小値が入っている
     */
    private Map<ScaleType, Range> calculateMaxMin(SignalKind signal, ISampleGroup sampleGroup) {
        // Computes the minimum and maximum of the per-measurement means for every signal kind in
        // one pass, then returns the LINEAR and LOG ranges of the requested kind. Results are
        // stored in rangeMap under the series, group, map and measurement list, so a later call
        // with the same inputs is a lookup for any kind. It returns null when any of these inputs
        // is missing.
        if (series == null) {
            return null;
        }
        if (series.getSampleSignalMap() == null) {
            return null;
        }
        if (series.getSelectedMeasurementList() == null) {
            return null;
        }
        if (sampleGroup == null) {
            return null;
        }

        final ISampleSignalMap sampleSignalMap = series.getSampleSignalMap();
        final IMeasurementList measurementList = series.getSelectedMeasurementList();
        final UniqueKey key = this.createUniqueKey(series, sampleSignalMap, sampleGroup, measurementList);
        // On a cache hit the requested kind's entry is returned. The fallbacks below make sure
        // every kind has an entry.
        if (rangeMap.containsKey(key)) {
            return this.rangeMap.get(key).get(signal);
        }

        final Map<SignalKind, Max> maxMap = new HashMap<>();
        final Map<SignalKind, Min> minMap = new HashMap<>();
        final Map<SignalKind, Min> positiveMinMap = new HashMap<>();
        for (SignalKind s : SignalKind.values()) {
            maxMap.put(s, new Max());
            minMap.put(s, new Min());
            positiveMinMap.put(s, new Min());
        }
        float v;
        // Each measurement's value is the mean over the group's samples, skipping NaN and missing
        // signals. For example, processed signals 2, NaN and 4 give (2+4)/2 = 3. A measurement
        // with no usable value for a kind adds nothing for that kind.
        for (IMeasurement measurement : measurementList) {
            String measurementID = measurement.getID();
            float sumProcessedSignal = 0F;
            int countProcessedSignal = 0;
            float sumCh1RawSignal = 0F;
            int countCh1RawSignal = 0;
            float sumCh1Reserved = 0F;
            int countCh1Reserved = 0;
            float sumCh2RawSignal = 0F;
            int countCh2RawSignal = 0;
            float sumCh2Reserved = 0F;
            int countCh2Reserved = 0;
            for (ISample sample : sampleGroup.getSamples()) {
                // SampleDataMapの実装に不備があることも、メソッド仕様的にあり得るのでnullチェック
                ISignal signalData = sampleSignalMap.getSignal(sample.getID(), measurementID);
                // A sample with no signal for this measurement is skipped for all five kinds, just
                // like a NaN value.
                if (signalData != null) {
                    float processedSignal = signalData.getProcessedSignal();
                    if (!Float.isNaN(processedSignal)) {
                        sumProcessedSignal += processedSignal;
                        countProcessedSignal++;
                    }
                    float ch1RawSignal = signalData.getCh1RawSignal();
                    if (!Float.isNaN(ch1RawSignal)) {
                        sumCh1RawSignal += ch1RawSignal;
                        countCh1RawSignal++;
                    }
                    float ch1Reserved = signalData.getCh1Reserved();
                    if (!Float.isNaN(ch1Reserved)) {
                        sumCh1Reserved += ch1Reserved;
                        countCh1Reserved++;
                    }
                    float ch2RawSignal = signalData.getCh2RawSignal();
                    if (!Float.isNaN(ch2RawSignal)) {
                        sumCh2RawSignal += ch2RawSignal;
                        countCh2RawSignal++;
                    }
                    float ch2Reserved = signalData.getCh2Reserved();
                    if (!Float.isNaN(ch2Reserved)) {
                        sumCh2Reserved += ch2Reserved;
                        countCh2Reserved++;
                    }
                }
            }
            if (countProcessedSignal != 0) {
                v = sumProcessedSignal / countProcessedSignal;
                maxMap.get(SignalKind.PROCESSED_SIGNAL).increment(v);
                minMap.get(SignalKind.PROCESSED_SIGNAL).increment(v);
                // Only strictly positive means go into positiveMin, which sets the lower end of
                // the LOG range. For example, means -1, 0.5 and 8 give LINEAR -1..8 and LOG
                // 0.5..8.
                if (v > 0) {
                    positiveMinMap.get(SignalKind.PROCESSED_SIGNAL).increment(v);
                }
            }
            if (countCh1RawSignal != 0) {
                v = sumCh1RawSignal / countCh1RawSignal;
                maxMap.get(SignalKind.CH1_RAW_SIGNAL).increment(v);
                minMap.get(SignalKind.CH1_RAW_SIGNAL).increment(v);
                if (v > 0) {
                    positiveMinMap.get(SignalKind.CH1_RAW_SIGNAL).increment(v);
                }
            }
            if (countCh1Reserved != 0) {
                v = sumCh1Reserved / countCh1Reserved;
                maxMap.get(SignalKind.CH1_RESERVED).increment(v);
                minMap.get(SignalKind.CH1_RESERVED).increment(v);
                if (v > 0) {
                    positiveMinMap.get(SignalKind.CH1_RESERVED).increment(v);
                }
            }
            if (countCh2RawSignal != 0) {
                v = sumCh2RawSignal / countCh2RawSignal;
                maxMap.get(SignalKind.CH2_RAW_SIGNAL).increment(v);
                minMap.get(SignalKind.CH2_RAW_SIGNAL).increment(v);
                if (v > 0) {
                    positiveMinMap.get(SignalKind.CH2_RAW_SIGNAL).increment(v);
                }
            }
            if (countCh2Reserved != 0) {
                v = sumCh2Reserved / countCh2Reserved;
                maxMap.get(SignalKind.CH2_RESERVED).increment(v);
                minMap.get(SignalKind.CH2_RESERVED).increment(v);
                if (v > 0) {
                    positiveMinMap.get(SignalKind.CH2_RESERVED).increment(v);
                }
            }
        }
        // Fallback bounds for kinds with no data: max and min are filled together, so an empty
        // kind gets LINEAR 1..100 and LOG 0.1..100. A kind whose means are all zero or negative
        // keeps its real max and min, and gets only 0.1 as its LOG lower end.
        for (SignalKind signalKind : SignalKind.values()) {
            Max max = maxMap.get(signalKind);
            if (max.getN() == 0L) {
                max.increment(100D);
            }
            Min min = minMap.get(signalKind);
            if (min.getN() == 0L) {
                min.increment(1D);
            }
            Min positiveMin = positiveMinMap.get(signalKind);
            if (positiveMin.getN() == 0L) {
                positiveMin.increment(0.1D);
            }
        }

        final Map<SignalKind, Map<ScaleType, Range>> maxMinMap = new HashMap<>();
        for (SignalKind s : SignalKind.values()) {
            Map<ScaleType, Range> map = new HashMap<>();
            Max max = maxMap.get(s);
            // After the fallbacks every kind has at least one value, so every kind gets both a
            // LINEAR and a LOG entry.
            if (max.getN() != 0L) {
                map.put(ScaleType.LINEAR, new FloatRange(minMap.get(s).getResult(), max.getResult()));
                map.put(ScaleType.LOG, new FloatRange(positiveMinMap.get(s).getResult(), max.getResult()));
                maxMinMap.put(s, map);
            }
        }
        // The ranges of all kinds are cached together, which is why the key has no signal kind in
        // it.
        this.rangeMap.put(key, maxMinMap);
        return maxMinMap.get(signal);
    }

    /**
     * データのレンジを反映した軸のモデルを作成します。
     *
     * @param original 対象となるSignalAxisModel
     * @param signal SignalKind
     * @return 更新されたSignalAxisModel
     */
    private SignalAxisModel updateAxis(SignalAxisModel original, SignalKind signal, ISampleGroup sampleGroup) {
        // Builds a fresh axis model whose data range comes from calculateMaxMin. Every user
        // setting of original is copied over: scope, max and min flags, tick options and the log
        // flag. When no range can be computed, original is returned unchanged.
        LinearAxisModel linearModel = original.getLinearModel();
        LogAxisModel logModel = original.getLogModel();
        final Map<ScaleType, Range> maxMinMap = this.calculateMaxMin(signal, sampleGroup);
        if (maxMinMap == null) {
            return original;
        }
        return new SignalAxisModel(
                new LinearAxisModel.Builder(maxMinMap.get(ScaleType.LINEAR))
                .scope(linearModel.getScope())
                .maxUsed(linearModel.isMaxUsed())
                .minUsed(linearModel.isMinUsed())
                .minorTicksEnabled(linearModel.isMinorTicksEnabled())
                .majorTicksInterval(linearModel.getMajorTicksInterval())
                .minorTicksInterval(linearModel.getMinorTicksInterval())
                .build(),
                new LogAxisModel.Builder(maxMinMap.get(ScaleType.LOG))
                .scope(logModel.getScope())
                .maxUsed(logModel.isMaxUsed())
                .minUsed(logModel.isMinUsed())
                .minorTicksEnabled(logModel.isMinorTicksEnabled())
                .majorTicksInterval(logModel.getMajorTicksInterval())
                .minorTicksInterval(logModel.getMinorTicksInterval())
                .build(),
                original.isLog(),
                signal,
                sampleGroup
        );
    }

    /**
     * 軸の値を更新する
     */
    private void updateAxes() {
        // Re-derives both axes from the current bar models, signal kinds and sample groups.
        // Nothing happens until the series, its map, its measurement list and both groups are
        // present.
        if (series == null) {
            return;
        }
        if (series.getSampleSignalMap() == null) {
            return;
        }
        if (series.getSelectedMeasurementList() == null) {
            return;
        }
        // 縦軸のSampleGroup
        if (this.getVerticalSampleGroup() == null) {
            return;
        }
        // 横軸のSampleGroup
        if (this.getHorizontalSampleGroup() == null) {
            return;
        }

        // 横軸のレンジ最大値、最小値をセットする
        SignalAxisModel horizontalAxis = this.getHorizontalAxisModel();
        SignalKind horizontalSignal = this.getHorizontalSignalField();
        ISampleGroup horizontalSampleGroup = this.getHorizontalSampleGroup();
        this.setHorizontalAxisModel(this.updateAxis(horizontalAxis, horizontalSignal, horizontalSampleGroup));

        // 縦軸のレンジ最大値、最小値をセットする
        SignalAxisModel verticalAxis = this.getVerticalAxisModel();
        SignalKind verticalSignal = this.getVerticalSignalField();
        ISampleGroup verticalSampleGroup = this.getVerticalSampleGroup();
        this.setVerticalAxisModel(this.updateAxis(verticalAxis, verticalSignal, verticalSampleGroup));
    }

    /**
     * データが有効かどうかに応じて表示・非表示を切り替えます。
     */
    private void updateVisibility() {
        // The whole panel is hidden while isValidData fails, for example when a sample group from
        // a different series is still set.
        this.setVisible(this.isValidData());
    }

    /**
     * Builds the key under which a finished plot image is shared in ImageCacheStore. The key holds
     * every input that changes the picture: series, both groups, list, map, plot size, both axes,
     * colour range, rendering mode and dot size. It returns null when the data is invalid, the
     * plot has no area yet or no dot size has been recorded.
     */
    private UniqueKey createUniqueKeyForImageCache() {
        if (!this.isValidData()) {
            return null;
        }
        // サイズがないと不正な状態
        final Dimension size = this.plotPanel.getSize();
        if (size.width <= 0) {
            return null;
        }
        if (size.height <= 0) {
            return null;
        }
        // ドットサイズが未設定
        if (0F == this.currentDotSize) {
            // currentDotSize stays 0 until paintComponent has stored the combo's size, so no image
            // can be keyed before the first real paint.
            return null;
        }
        return new UniqueKey(this.getClass(), this.series,
                this.vSampleGroup, this.hSampleGroup,
                this.series.getSelectedMeasurementList(),
                this.series.getSampleSignalMap(), size,
                this.getVerticalAxisModel(),
                this.getHorizontalAxisModel(),
                this.getColorRange(),
                SubioPlatform.getInstance().getPreferenceManager().getPlatformPreference().getRenderingMode(),
                this.currentDotSize
        );
    }

    /**
     * Key for the range cache in rangeMap. It returns null when any input is missing, but
     * calculateMaxMin checks these same inputs before calling it.
     */
    private UniqueKey createUniqueKey(ISeries series, ISampleSignalMap sampleSignalMap, ISampleGroup sampleGroup, IMeasurementList measurementList) {
        if (series == null) {
            return null;
        }
        if (sampleGroup == null) {
            return null;
        }
        if (sampleSignalMap == null) {
            return null;
        }
        if (measurementList == null) {
            return null;
        }
        return new UniqueKey(series, sampleGroup, sampleSignalMap, measurementList);
    }

    /**
     * Both sample groups must belong to the current series. A group left over from a previously
     * selected series makes the data invalid, which hides the panel.
     */
    private boolean isValidData() {
        return this.series != null
                && this.series.getSampleSignalMap() != null
                && this.series.getSelectedMeasurementList() != null
                && this.hSampleGroup != null
                && this.vSampleGroup != null
                && this.series.equals(this.hSampleGroup.getSeries())
                && this.series.equals(this.vSampleGroup.getSeries());
    }

    /**
     * Reads the hints from the platform preference, which is cast to PlatformPreferenceImpl. The
     * same hints are used for the grid, the dots and both overlays.
     */
    private Map<RenderingHints.Key, Object> getRenderingHints() {
        PlatformPreferenceImpl pref = (PlatformPreferenceImpl) SubioPlatform.getInstance().getPreferenceManager().getPlatformPreference();
        return pref.getRenderingHints();
    }

    /**
     * このJPanelを描画したラスタを取得します。
     */
    @Override
    public Image createChartImage() {
        // Renders mainPanel, meaning the plot, the axes and the colour bar but not the control
        // panel, into an image of its current size. The drag overlay drawn by this panel's paint
        // is not part of the image. Component.createImage returns null while the panel is not
        // displayable.
        Image image = this.createImage(this.mainPanel.getWidth(), this.mainPanel.getHeight());
        Graphics imageGraphics = image.getGraphics();
        this.mainPanel.paint(imageGraphics);
        imageGraphics.dispose();
        return image;
    }

    @Override
    public void doLayout() {
        // Constraints are rebuilt on every layout because the axis insets depend on the current
        // axis models. Removing each component first discards the constraints left from the
        // previous pass.
        this.updateVisibility();
        Insets hInsets = this.hAxisBar.getAxisInsets();
        Insets vInsets = this.vAxisBar.getAxisInsets();

        SpringLayout layout = (SpringLayout) mainPanel.getLayout();

        layout.removeLayoutComponent(colorBar);
        layout.removeLayoutComponent(colorBarLabelPanel);
        layout.removeLayoutComponent(plotPanel);
        layout.removeLayoutComponent(hAxisBar);
        layout.removeLayoutComponent(vAxisBar);

        // The vertical axis reaches vInsets.bottom below the top of the horizontal axis, so its
        // lowest tick lines up with the plot's bottom edge.
        layout.putConstraint(SpringLayout.NORTH, vAxisBar, 0, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.WEST, vAxisBar, 0, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.SOUTH, vAxisBar, vInsets.bottom, SpringLayout.NORTH, hAxisBar);

        // The plot starts vInsets.top below the top of the vertical axis, so the axis's top tick
        // and the plot's top edge coincide. Its sides touch the vertical axis and the colour-bar
        // labels.
        layout.putConstraint(SpringLayout.NORTH, plotPanel, vInsets.top, SpringLayout.NORTH, vAxisBar);
        layout.putConstraint(SpringLayout.WEST, plotPanel, 0, SpringLayout.EAST, vAxisBar);
        layout.putConstraint(SpringLayout.SOUTH, plotPanel, 0, SpringLayout.NORTH, hAxisBar);
        layout.putConstraint(SpringLayout.EAST, plotPanel, 0, SpringLayout.WEST, colorBarLabelPanel);

        layout.putConstraint(SpringLayout.SOUTH, hAxisBar, 0, SpringLayout.SOUTH, mainPanel);
        // The horizontal axis extends hInsets.left past the plot's left edge and hInsets.right
        // past its right edge, so its end ticks fall on the plot's edges.
        layout.putConstraint(SpringLayout.WEST, hAxisBar, -hInsets.left, SpringLayout.EAST, vAxisBar);
        layout.putConstraint(SpringLayout.EAST, hAxisBar, hInsets.right, SpringLayout.WEST, colorBarLabelPanel);

        // The colour bar sits 5 pixels from the right edge and spans the plot's height. Its label
        // panel, placed just to its left, shares the bar's top and bottom, so the three labels
        // line up with the bar's ends and middle.
        layout.putConstraint(SpringLayout.EAST, colorBar, -5, SpringLayout.EAST, mainPanel);
        layout.putConstraint(SpringLayout.NORTH, colorBar, vInsets.top, SpringLayout.NORTH, vAxisBar);

        layout.putConstraint(SpringLayout.SOUTH, colorBar, 0, SpringLayout.NORTH, hAxisBar);

        layout.putConstraint(SpringLayout.NORTH, colorBarLabelPanel, 0, SpringLayout.NORTH, colorBar);
        layout.putConstraint(SpringLayout.SOUTH, colorBarLabelPanel, 0, SpringLayout.SOUTH, colorBar);
        layout.putConstraint(SpringLayout.EAST, colorBarLabelPanel, 0, SpringLayout.WEST, colorBar);

        // BorderLayout places mainPanel and the control scroll pane. The SpringLayout constraints
        // set above take effect when mainPanel lays out its children.
        super.doLayout();
    }

    @Override
    public void paint(Graphics g) {
        // While a click or drag selection is under way (selectionBounds is non-null), the
        // tentative dots and the rectangle are drawn over all child components, in this panel's
        // coordinates.
        super.paint(g);
        if (this.selectionBounds != null) {
            // plotPanelが計算している間は描画しない。
            if (plotPanel != null && plotPanel.plotWorker != null && plotPanel.plotWorker.getState().equals(SwingWorker.StateValue.STARTED)) {
                // While the worker runs, locationMap still holds the positions of the previous
                // plot, so no overlay is drawn until the worker has finished.
                return;
            }
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHints(this.getRenderingHints());
            // 選択・アクティブ状態のドットの描画
            if (plotPanel != null) {
                // BufferedImageの作成
                GraphicsConfiguration config = this.getGraphicsConfiguration();
                if (config != null) {
                    // The layer is one pixel smaller than the plot in each direction and is drawn
                    // at the plot's origin, so the dot coordinates from locationMap need no
                    // conversion.
                    BufferedImage selectionPlotImage = config.createCompatibleImage(plotPanel.getWidth() - 1, plotPanel.getHeight() - 1, Transparency.TRANSLUCENT);
                    Graphics2D selectionPlotGraphics = selectionPlotImage.createGraphics();
                    selectionPlotGraphics.setRenderingHints(this.getRenderingHints());
                    // 選択中Measurementのドットを描画する
                    selectionPlotGraphics.setPaint(SELECTED_ITEM_COLOR);
                    float dotSize = controlPanel.getDotSize();
                    Map<String, Point2D> locationMap = this.plotPanel.locationMap;
                    // Draws the tentative set rather than the committed one, so the user sees what
                    // the release will select. Selected dots use the normal dot size, and the
                    // active dot uses the larger active size.
                    for (String measurementID : this.selectingMeasurementIDSet) {
                        Point2D point = locationMap.get(measurementID);
                        if (point != null) {
                            selectionPlotGraphics.fill(new Ellipse2D.Float(
                                            (float) point.getX() - dotSize / 2F,
                                            (float) point.getY() - dotSize / 2F,
                                            dotSize, dotSize));
                        }
                    }
                    // アクティブになっているMeasurementのドットを描画する
                    if (this.activeMeasurementID != null) {
                        Point2D point = locationMap.get(this.activeMeasurementID);
                        if (point != null) {
                            float activeDotSize = controlPanel.getActiveDotSize();
                            selectionPlotGraphics.setPaint(ACTIVE_ITEM_COLOR);
                            selectionPlotGraphics.fill(new Ellipse2D.Float(
                                            (float) point.getX() - activeDotSize / 2F,
                                            (float) point.getY() - activeDotSize / 2F,
                                            activeDotSize, activeDotSize));
                        }
                    }
                    selectionPlotGraphics.dispose();
                    // BufferedImageの描画
                    Rectangle plotPanelBounds = plotPanel.getBounds();
                    g2.drawImage(selectionPlotImage, plotPanelBounds.x, plotPanelBounds.y, null);
                }
            }
            // 選択範囲の描画
            g2.setPaint(SELECTION_BOUNDS_FILL_COLOR);
            // The rectangle is filled first and then outlined, so the outline stays visible on top
            // of the translucent fill.
            g2.fill(selectionBounds);
            g2.setPaint(SELECTION_BOUNDS_LINE_COLOR);
            g2.draw(selectionBounds);
        }
    }

    /**
     * 縦に並べられたJLabelで構成される、カラーバーのラベルです。
     *
     * @see ColorBar
     */
    private static class ColorBarLabelPanel extends JPanel {
        // <editor-fold defaultstate="collapsed" desc="Views">

        /**
         * ラベル
         */
        private final JLabel centerLabel;
        /**
         * ラベル
         */
        private final JLabel lowerLabel;
        /**
         * ラベル
         */
        private final JLabel upperLabel;
        // </editor-fold>

        /**
         * コンストラクタ。
         */
        public ColorBarLabelPanel() {

            // BorderLayout places the upper label at the top, the centre label in the middle and
            // the lower label at the bottom. doLayout then stretches the panel to the colour bar's
            // height.
            this.setLayout(new BorderLayout());
            this.setOpaque(false);
            // Leaves 5 pixels of padding on each side, so the right-aligned labels do not touch
            // the bar or the plot.
            this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

            this.add(this.upperLabel = new JLabel(), BorderLayout.NORTH);
            this.add(this.centerLabel = new JLabel(), BorderLayout.CENTER);
            this.add(this.lowerLabel = new JLabel(), BorderLayout.SOUTH);

            for (JLabel label : new JLabel[]{this.upperLabel, this.centerLabel, this.lowerLabel}) {
                // Labels use a 10-point font and right alignment, so the numbers sit next to the
                // colour bar.
                label.setFont(label.getFont().deriveFont(10f));
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            }
        }
    }

    /**
     * プロットパネルのコントロールパネル。
     */
    private class ControlPanel extends JPanel {
        // <editor-fold defaultstate="collapsed" desc="Views">

        /**
         * 横軸の最大値を表示編集するテキストフィールド。
         */
        private final JTextField hMaxTextField;
        /**
         * 横軸の最小値を表示編集するテキストフィールド。
         */
        private final JTextField hMinTextField;
        /**
         * 横軸のSignalKindを選択するコンボボックス。
         */
        private final JComboBox<SignalKind> hSignalComboBox;
        /**
         * 縦軸の最大値を表示編集するテキストフィールド。
         */
        private final JTextField vMaxTextField;
        /**
         * 縦軸の最小値を表示編集するテキストフィールド。
         */
        private final JTextField vMinTextField;
        /**
         * 縦軸のSignalKindを選択するコンボボックス。
         */
        private final JComboBox<SignalKind> vSignalComboBox;
        /**
         * 相関係数の表示非表示を切り替えるチェックボックス。
         */
        private final JCheckBox correlationCheckBox;
        /**
         * ドットの大きさを切り替えるコンボボックス。
         */
        private final JComboBox<DotSize> dotSizeComboBox;
        // </editor-fold>

        public ControlPanel() {
            // Stacks four sections from top to bottom: correlation checkbox, dot size, vertical
            // axis, horizontal axis. Each section's top is tied to the bottom of the one above it,
            // and each spans the full width.
            this.setLayout(new BorderLayout());

            final SpringLayout mainLayout = new SpringLayout();
            final JPanel mainPanel = new JPanel(mainLayout);
            this.add(mainPanel);

            // 相関係数
            this.correlationCheckBox = new JCheckBox("Correlation", true);
            mainPanel.add(this.correlationCheckBox);

            // ドットの大きさ
            final JPanel dotSizePanel = new JPanel(new BorderLayout());
            mainPanel.add(dotSizePanel);

            final JLabel dotLabel = new JLabel("Dots:");
            dotSizePanel.add(dotLabel, BorderLayout.WEST);
            dotSizePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

            // 縦軸
            final JPanel vAxisPanel = new JPanel(new BorderLayout());
            mainPanel.add(vAxisPanel);
            vAxisPanel.setBorder(BorderFactory.createTitledBorder("Vertical Axis"));

            // 横軸
            final JPanel hAxisPanel = new JPanel(new BorderLayout());
            mainPanel.add(hAxisPanel);
            hAxisPanel.setBorder(BorderFactory.createTitledBorder("Horizontal Axis"));

            // mainLayout
            mainLayout.putConstraint(SpringLayout.NORTH, this.correlationCheckBox, 0, SpringLayout.NORTH, mainPanel);
            mainLayout.putConstraint(SpringLayout.WEST, this.correlationCheckBox, 0, SpringLayout.WEST, mainPanel);
            mainLayout.putConstraint(SpringLayout.EAST, this.correlationCheckBox, 0, SpringLayout.EAST, mainPanel);

            // Each section's NORTH is tied to the SOUTH of the one above, and its WEST and EAST
            // edges to the panel's edges, which produces a full-width column.
            mainLayout.putConstraint(SpringLayout.NORTH, dotSizePanel, 0, SpringLayout.SOUTH, this.correlationCheckBox);
            mainLayout.putConstraint(SpringLayout.WEST, dotSizePanel, 0, SpringLayout.WEST, mainPanel);
            mainLayout.putConstraint(SpringLayout.EAST, dotSizePanel, 0, SpringLayout.EAST, mainPanel);

            mainLayout.putConstraint(SpringLayout.NORTH, vAxisPanel, 0, SpringLayout.SOUTH, dotSizePanel);
            mainLayout.putConstraint(SpringLayout.WEST, vAxisPanel, 0, SpringLayout.WEST, mainPanel);
            mainLayout.putConstraint(SpringLayout.EAST, vAxisPanel, 0, SpringLayout.EAST, mainPanel);

            mainLayout.putConstraint(SpringLayout.NORTH, hAxisPanel, 0, SpringLayout.SOUTH, vAxisPanel);
            mainLayout.putConstraint(SpringLayout.WEST, hAxisPanel, 0, SpringLayout.WEST, mainPanel);
            mainLayout.putConstraint(SpringLayout.EAST, hAxisPanel, 0, SpringLayout.EAST, mainPanel);

            // 1.Dots 2.Vertical 3.Horizontal
            final Configuration config = Subio.getConfiguration();

            // ドットの大きさ
            this.dotSizeComboBox = new JComboBox<>(DotSize.values());
            dotSizePanel.add(this.dotSizeComboBox, BorderLayout.CENTER);
            // Restores the saved dot size. A missing key falls back to "Small", and any value
            // other than "large" in any letter case gives SMALL.
            this.dotSizeComboBox.setSelectedItem(DotSize.parse(config.getString(KEY_DOT_SIZE, DotSize.SMALL.name)));

            // 縦軸
            this.vSignalComboBox = new JComboBox<>(SignalKind.values());
            vAxisPanel.add(this.vSignalComboBox, BorderLayout.NORTH);
            // Starts in step with the field's default. At first both combo boxes list every
            // SignalKind, and setSampleSignalMap later narrows them to the kinds the data
            // supports.
            this.vSignalComboBox.setSelectedItem(vSignalField);

            final JPanel vMaxMinPanel = new JPanel();
            vAxisPanel.add(vMaxMinPanel, BorderLayout.CENTER);

            final JLabel vMaxLabel = new JLabel("Max:");
            this.vMaxTextField = new JTextField();
            this.vMaxTextField.setHorizontalAlignment(SwingConstants.RIGHT);
            vMaxLabel.setLabelFor(this.vMaxTextField);

            final JLabel vMinLabel = new JLabel("Min:");
            this.vMinTextField = new JTextField();
            this.vMinTextField.setHorizontalAlignment(SwingConstants.RIGHT);
            vMinLabel.setLabelFor(this.vMinTextField);

            // GroupLayout sets the labels and fields on two baseline-aligned rows. Horizontally
            // the labels form a right-aligned column and the fields a second column.
            final GroupLayout vLayout = new GroupLayout(vMaxMinPanel);
            vMaxMinPanel.setLayout(vLayout);
            final GroupLayout.SequentialGroup vvGroup = vLayout.createSequentialGroup();
            final GroupLayout.ParallelGroup vMaxGroup = vLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            vMaxGroup.addComponent(vMaxLabel);
            vMaxGroup.addComponent(this.vMaxTextField);
            vvGroup.addGroup(vMaxGroup);
            final GroupLayout.ParallelGroup vMinGroup = vLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            vMinGroup.addComponent(vMinLabel);
            vMinGroup.addComponent(this.vMinTextField);
            vvGroup.addGroup(vMinGroup);

            final GroupLayout.SequentialGroup vhGroup = vLayout.createSequentialGroup();
            final GroupLayout.ParallelGroup vLabelGroup = vLayout.createParallelGroup(GroupLayout.Alignment.TRAILING);
            vhGroup.addGroup(vLabelGroup);
            final GroupLayout.ParallelGroup vTextFieldGroup = vLayout.createParallelGroup();
            vhGroup.addGroup(vTextFieldGroup);

            vLabelGroup.addComponent(vMaxLabel);
            vLabelGroup.addComponent(vMinLabel);
            vTextFieldGroup.addComponent(this.vMaxTextField);
            vTextFieldGroup.addComponent(this.vMinTextField);
            vLayout.setVerticalGroup(vvGroup);
            vLayout.setHorizontalGroup(vhGroup);

            // 横軸
            this.hSignalComboBox = new JComboBox<>(SignalKind.values());
            hAxisPanel.add(this.hSignalComboBox, BorderLayout.NORTH);
            this.hSignalComboBox.setSelectedItem(hSignalField);

            final JPanel hMaxMinPanel = new JPanel();
            hAxisPanel.add(hMaxMinPanel, BorderLayout.CENTER);

            final JLabel hMaxLabel = new JLabel("Max:");
            this.hMaxTextField = new JTextField();
            this.hMaxTextField.setHorizontalAlignment(SwingConstants.RIGHT);
            hMaxLabel.setLabelFor(this.hMaxTextField);

            final JLabel hMinLabel = new JLabel("Min:");
            this.hMinTextField = new JTextField();
            this.hMinTextField.setHorizontalAlignment(SwingConstants.RIGHT);
            hMinLabel.setLabelFor(this.hMinTextField);

            final GroupLayout hLayout = new GroupLayout(hMaxMinPanel);
            hMaxMinPanel.setLayout(hLayout);
            final GroupLayout.SequentialGroup hvGroup = hLayout.createSequentialGroup();
            final GroupLayout.ParallelGroup hMaxGroup = hLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            hMaxGroup.addComponent(hMaxLabel);
            hMaxGroup.addComponent(this.hMaxTextField);
            hvGroup.addGroup(hMaxGroup);
            final GroupLayout.ParallelGroup hMinGroup = hLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            hMinGroup.addComponent(hMinLabel);
            hMinGroup.addComponent(this.hMinTextField);
            hvGroup.addGroup(hMinGroup);

            final GroupLayout.SequentialGroup hhGroup = hLayout.createSequentialGroup();
            final GroupLayout.ParallelGroup hLabelGroup = hLayout.createParallelGroup(GroupLayout.Alignment.TRAILING);
            hhGroup.addGroup(hLabelGroup);
            final GroupLayout.ParallelGroup hTextFieldGroup = hLayout.createParallelGroup();
            hhGroup.addGroup(hTextFieldGroup);

            hLabelGroup.addComponent(hMaxLabel);
            hLabelGroup.addComponent(hMinLabel);
            hTextFieldGroup.addComponent(this.hMaxTextField);
            hTextFieldGroup.addComponent(this.hMinTextField);
            hLayout.setVerticalGroup(hvGroup);
            hLayout.setHorizontalGroup(hhGroup);

            // フォーカスの巡回をこのパネル内に限定
            this.setFocusCycleRoot(true);

            // 相関係数のチェックボックスの挙動設定
            this.correlationCheckBox.addChangeListener(e -> ScatterPlotOfMeasurementsPanel.this.repaint());

            // ドットの大きさの挙動設定
            this.dotSizeComboBox.addItemListener(e -> {
                // Only the newly selected item is stored, as its lower-cased display name ("small"
                // or "large"), which DotSize.parse reads back at start-up.
                if (ItemEvent.SELECTED == e.getStateChange()) {
                    Subio.getConfiguration().setProperty(KEY_DOT_SIZE, dotSizeComboBox.getSelectedItem().toString().toLowerCase());
                }
            });

            ((PropertiesConfiguration) config).addConfigurationListener(e -> {
                // After the new value is stored, a repaint runs. paintComponent then finds
                // currentDotSize differing from the combo's size and redraws the plot with the new
                // dots. The configuration is assumed to be a PropertiesConfiguration.
                if (!e.isBeforeUpdate()
                        && AbstractConfiguration.EVENT_SET_PROPERTY == e.getType()
                        && KEY_DOT_SIZE.equals(e.getPropertyName())) {
                    ScatterPlotOfMeasurementsPanel.this.repaint();
                }
            });

            // 確定時とフォーカス取得時にテキストを全選択し、確定時とフォーカス喪失時にモデルへ反映する
            hMaxTextField.addActionListener(e -> {
                ((JTextField) e.getSource()).selectAll();
                // Enter selects the text and commits it, so the user can type over the value
                // straight away.
                hMaxToModel();
            });
            // Temporary focus changes, such as to another window or a popup, are ignored. A value
            // is committed only when focus really moves away.
            hMaxTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (!e.isTemporary()) {
                        ((JTextField) e.getComponent()).selectAll();
                    }
                }

                @Override
                public void focusLost(FocusEvent e) {
                    if (!e.isTemporary()) {
                        hMaxToModel();
                    }
                }
            });
            hMinTextField.addActionListener(e -> {
                ((JTextField) e.getSource()).selectAll();
                hMinToModel();
            });
            hMinTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (!e.isTemporary()) {
                        ((JTextField) e.getComponent()).selectAll();
                    }
                }

                @Override
                public void focusLost(FocusEvent e) {
                    if (!e.isTemporary()) {
                        hMinToModel();
                    }
                }
            });
            vMaxTextField.addActionListener(e -> {
                ((JTextField) e.getSource()).selectAll();
                vMaxToModel();
            });

            vMaxTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (!e.isTemporary()) {
                        ((JTextField) e.getComponent()).selectAll();
                    }
                }

                @Override
                public void focusLost(FocusEvent e) {
                    if (!e.isTemporary()) {
                        vMaxToModel();
                    }
                }
            });
            vMinTextField.addActionListener(e -> {
                ((JTextField) e.getSource()).selectAll();
                vMinToModel();
            });
            vMinTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (!e.isTemporary()) {
                        ((JTextField) e.getComponent()).selectAll();
                    }
                }

                @Override
                public void focusLost(FocusEvent e) {
                    if (!e.isTemporary()) {
                        vMinToModel();
                    }
                }
            });
        }

        /**
         * Commits the horizontal max field to the series' axis map and saves it. The text "max"
         * turns on the data-max flag. A number, with commas allowed so that "1,250.5" becomes
         * 1250.5, turns the flag off and becomes the scope's upper end. Anything else is dropped
         * without a change. The axis bar is not touched here; the map listener installed in
         * setSeries handles "axisFor..." changes.
         */
        private void hMaxToModel() {
            SignalAxisModel model = (SignalAxisModel) getHorizontalAxisModel().clone();
            String text = hMaxTextField.getText();
            // The match is exact and case-sensitive, the same word that setHorizontalAxisModel
            // writes into the field.
            if (text.equals("max")) {
                model.setMaxUsed(true);
            } else {
                model.setMaxUsed(false);
                try {
                    // 変換が可能ならそれをつかう
                    float floatValue = Float.parseFloat(text.replaceAll(",", ""));
                    // Keeps the current lower scope bound and replaces only the upper one.
                    model.setScope(new FloatRange(model.getScopeMin(), floatValue));
                } catch (NumberFormatException e) {
                    return;
                }
            }
            // The clone is stored under the current horizontal signal kind and saved for that kind
            // only.
            SignalAxisMap sam = series.getSignalAxisMap();
            SignalKind signal = getHorizontalSignalField();
            sam.setAxis(signal, model);
            sam.save(signal);
        }

        /**
         * Mirrors hMaxToModel for the lower bound: "min" turns the data-min flag on, and a number
         * replaces the scope's lower end while keeping its upper end.
         */
        private void hMinToModel() {
            SignalAxisModel model = (SignalAxisModel) getHorizontalAxisModel().clone();
            String text = hMinTextField.getText();
            if (text.equals("min")) {
                model.setMinUsed(true);
            } else {
                model.setMinUsed(false);
                try {
                    float floatValue = Float.parseFloat(text.replaceAll(",", ""));
                    model.setScope(new FloatRange(floatValue, model.getScopeMax()));
                } catch (NumberFormatException e) {
                    return;
                }
            }
            SignalAxisMap sam = series.getSignalAxisMap();
            SignalKind signal = getHorizontalSignalField();
            sam.setAxis(signal, model);
            sam.save(signal);
        }

        /**
         * Same as hMaxToModel, but for the vertical axis and the vertical signal kind.
         */
        private void vMaxToModel() {
            final SignalAxisModel model = (SignalAxisModel) getVerticalAxisModel().clone();
            final String text = this.vMaxTextField.getText();
            if (text.equals("max")) {
                model.setMaxUsed(true);
            } else {
                model.setMaxUsed(false);
                try {
                    final float floatValue = Float.parseFloat(text.replaceAll(",", ""));
                    model.setScope(new FloatRange(model.getScopeMin(), floatValue));
                } catch (NumberFormatException e) {
                    return;
                }
            }
            final SignalAxisMap sam = series.getSignalAxisMap();
            final SignalKind signal = getVerticalSignalField();
            sam.setAxis(signal, model);
            sam.save(signal);
        }

        /**
         * Same as hMinToModel, but for the vertical axis and the vertical signal kind.
         */
        private void vMinToModel() {
            final SignalAxisModel model = (SignalAxisModel) getVerticalAxisModel().clone();
            final String text = this.vMinTextField.getText();
            if (text.equals("min")) {
                model.setMinUsed(true);
            } else {
                model.setMinUsed(false);
                try {
                    final float floatValue = Float.parseFloat(text.replaceAll(",", ""));
                    model.setScope(new FloatRange(floatValue, model.getScopeMax()));
                } catch (NumberFormatException e) {
                    return;
                }
            }
            final SignalAxisMap sam = series.getSignalAxisMap();
            final SignalKind signal = getVerticalSignalField();
            sam.setAxis(signal, model);
            sam.save(signal);
        }

        /**
         * Maps the combo choice to a size from the UI defaults. Anything other than LARGE,
         * including no selection, gives the small size.
         */
        private float getDotSize() {
            if (DotSize.LARGE == this.dotSizeComboBox.getSelectedItem()) {
                return DOT_SIZE_LARGE;
            }
            return DOT_SIZE_SMALL;
        }

        /**
         * The active dot has its own pair of sizes, chosen the same way, so it can stand out over
         * an ordinary selected dot.
         */
        private float getActiveDotSize() {
            if (DotSize.LARGE == this.dotSizeComboBox.getSelectedItem()) {
                return ACTIVE_DOT_SIZE_LARGE;
            }
            return ACTIVE_DOT_SIZE_SMALL;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Inner classes">

    /**
     * プロットパネル。
     *
     */
    private class PlotPanel extends JPanel {

        /**
         * 描画内容をキャッシュするイメージ。
         */
        private BufferedImage imageCache;
        /**
         * Pixel position of each measurement plotted by the last completed worker, in this panel's
         * coordinates. Selection, tooltips and both overlays read it, and it is replaced only in
         * PlotWorker.done.
         */
        private final Map<String, Point2D> locationMap;
        /**
         * プロット用のワーカー。
         */
        private PlotWorker plotWorker;

        /**
         * Transparent, so the white background of mainPanel shows wherever no cached image has
         * been drawn yet.
         */
        public PlotPanel() {
            this.setOpaque(false);
            this.locationMap = new HashMap<>();
        }

        /**
         * キャッシュをクリアします。
         */
        public void clearCache() {
            // The correlation is cleared together with the image, so a stale r is not shown while
            // the next worker runs.
            this.imageCache = null;
            correlation = null;
        }

        /**
         * Tick locations are fractions of the axis length. x = loc * width, but a location of
         * exactly 1 is pulled to width - 1 to stay inside the image, so with width 400, loc 0.25
         * gives x 100 and loc 1 gives 399. Vertical locations are flipped, y = (1 - loc) * height,
         * so larger values are drawn higher.
         */
        private void drawMajorLines(Graphics2D g2) {
            int width = this.getWidth();
            int height = this.getHeight();
            SignalAxisModel hAxisModel = getHorizontalAxisModel();
            g2.setPaint(IChartPanel.MAJOR_LINE_COLOR);
            for (float loc : hAxisModel.getMajorTickLocations()) {
                float x;
                if (loc != 1F) {
                    x = (loc * width);
                } else {
                    x = width - 1;
                }
                g2.draw(new Line2D.Float(x, 0, x, height - 1));
            }
            SignalAxisModel vAxisModel = getVerticalAxisModel();
            for (float loc : vAxisModel.getMajorTickLocations()) {
                float y = (1 - loc) * (height);
                g2.draw(new Line2D.Float(0, y, width - 1, y));
            }
            // Frames the plot with a one-pixel border on its last row and column.
            g2.drawRect(0, 0, width - 1, height - 1);
        }

        /**
         * Uses the same mapping as drawMajorLines and is called before it, so the major lines are
         * painted over the minor ones. Here a vertical location of 1 is placed at y = 0
         * explicitly.
         */
        private void drawMinorLines(Graphics2D g2) {

            int width = this.getWidth();
            int height = this.getHeight();

            SignalAxisModel hAxisModel = getHorizontalAxisModel();
            g2.setPaint(IChartPanel.MINOR_LINE_COLOR);
            if (hAxisModel.isMinorTicksEnabled()) {
                for (float loc : hAxisModel.getMinorTickLocations()) {
                    float x;
                    if (loc != 1F) {
                        x = (loc * width);
                    } else {
                        x = width - 1;
                    }
                    Line2D.Float line = new Line2D.Float(x, 0, x, height - 1);
                    g2.draw(line);
                }
            }

            SignalAxisModel vAxisModel = getVerticalAxisModel();
            if (vAxisModel.isMinorTicksEnabled()) {
                for (float loc : vAxisModel.getMinorTickLocations()) {
                    float y;
                    if (loc != 1F) {
                        y = (1 - loc) * (height);
                    } else {
                        y = 0;
                    }
                    g2.draw(new Line2D.Float(0, y, width - 1, y));
                }
            }
        }

        /**
         * 選択・アクティブ状態のドットの描画。
         */
        private void drawSelection(Graphics2D g2) {
            // Draws the committed selection and the active measurement from locationMap into a
            // translucent layer. The layer goes onto g2, or directly onto the panel's own graphics
            // when g2 is null, as when PlotWorker.done calls it outside a paint.
            if (!this.isShowing()) {
                return;
            }

            GraphicsConfiguration config = this.getGraphicsConfiguration();
            if (config == null) {
                return;
            }
            // BufferedImageの作成
            BufferedImage selectionPlotImage = config.createCompatibleImage(this.getWidth(), this.getHeight(), Transparency.TRANSLUCENT);
            Graphics2D gfx = selectionPlotImage.createGraphics();
            gfx.setRenderingHints(ScatterPlotOfMeasurementsPanel.this.getRenderingHints());
            // 選択中Measurementのドットを描画する
            gfx.setPaint(SELECTED_ITEM_COLOR);
            float dotSize = controlPanel.getDotSize();
            // Measurements without a stored location are skipped, for example those never plotted
            // because a mean was NaN.
            for (String measurementID : selectedMeasurementIDSet) {
                Point2D point = locationMap.get(measurementID);
                if (point != null) {
                    gfx.fill(new Ellipse2D.Float(
                            (float) point.getX() - dotSize / 2F,
                            (float) point.getY() - dotSize / 2F,
                            dotSize, dotSize));
                }
            }
            // アクティブになっているMeasurementのドットを描画する
            if (activeMeasurementID != null) {
                Point2D point = locationMap.get(activeMeasurementID);
                // 不正なデータの場合があるので存在確認
                if (point != null) {
                    gfx.setPaint(ACTIVE_ITEM_COLOR);
                    float activeDotSize = controlPanel.getActiveDotSize();
                    gfx.fill(new Ellipse2D.Float(
                            (float) point.getX() - activeDotSize / 2F,
                            (float) point.getY() - activeDotSize / 2F,
                            activeDotSize, activeDotSize));
                }
            }
            gfx.dispose();

            // BufferedImageの描画
            if (g2 == null) {
                // With no paint context available, the layer is drawn straight onto the screen.
                // The next regular paint then redraws it from paintComponent.
                Graphics2D own = (Graphics2D) this.getGraphics();
                own.drawImage(selectionPlotImage, 0, 0, null);
                own.dispose();
            } else {
                g2.drawImage(selectionPlotImage, 0, 0, null);
            }
        }

        /**
         * Draws r in the top-left corner on a white box, but only once a value exists and the
         * checkbox is ticked. The text is never drawn into the cached image, so toggling the
         * checkbox only needs a repaint.
         */
        private void drawCorrelation(Graphics2D g2) {
            if (!this.isShowing()) {
                return;
            }
            if (correlation != null
                    && controlPanel.correlationCheckBox.isSelected()) {

                GraphicsConfiguration config = this.getGraphicsConfiguration();
                if (config == null) {
                    return;
                }
                BufferedImage image = config.createCompatibleImage(this.getWidth(), this.getHeight(), Transparency.TRANSLUCENT);
                Graphics2D gfx = image.createGraphics();
                gfx.setRenderingHints(ScatterPlotOfMeasurementsPanel.this.getRenderingHints());
                gfx.setFont(this.getFont().deriveFont(10f));
                // background
                gfx.setPaint(Color.WHITE);
                String c;
                // SimpleRegression reports NaN, for example when it has fewer than two points, and
                // this case prints "r = NA".
                if (Float.isNaN(correlation)) {
                    c = " r = NA ";
                } else {
                    c = " r = " + CORRELATION_FORMAT.format(correlation) + " ";
                }
                Rectangle2D rect = FrameworkComponentUtilities.getStringBounds(c, gfx);
                float x = 1F;
                // The text baseline is at the string's height. The white box starts at y = 1 and
                // is 2 pixels taller than the text, so descenders stay on white.
                float y = (float) rect.getHeight();
                gfx.fill(new Rectangle2D.Float(x, 1, (float) rect.getWidth(), (float) rect.getHeight() + 2));
                // label
                gfx.setPaint(Color.BLACK);
                gfx.drawString(c, x, y);
                gfx.dispose();

                // BufferedImageの描画
                if (g2 == null) {
                    Graphics2D own = (Graphics2D) this.getGraphics();
                    own.drawImage(image, 0, 0, null);
                    own.dispose();
                } else {
                    g2.drawImage(image, 0, 0, null);
                }
            }
        }

        /**
         * キャッシュされたイメージを再構築し、描画します。
         */
        private void initImageCache(Graphics2D g2) {
            // Replaces imageCache with a white image that holds only the grid lines and draws it.
            // PlotWorker.process adds the dots later. If the panel is not showing, no image is
            // created and imageCache stays as it was.
            if (!this.isShowing()) {
                return;
            }

            GraphicsConfiguration config = this.getGraphicsConfiguration();
            if (config == null) {
                return;
            }
            // create BufferedImage
            int width = this.getWidth();
            int height = this.getHeight();

            this.imageCache = config.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
            Graphics2D g = this.imageCache.createGraphics();
            g.setRenderingHints(getRenderingHints());

            // 背景色（白）で塗りつぶす
            g.setPaint(Color.WHITE);
            g.fillRect(0, 0, width, height);

            // ラインの描画
            this.drawMinorLines(g);
            this.drawMajorLines(g);
            g.dispose();

            // BufferedImageの描画
            g2.drawImage(this.imageCache, 0, 0, null);
        }

        /**
         * Follows one of three paths. (1) The cached image matches the panel size and dot size: it
         * is drawn with the selection and correlation overlays. (2) No key can be built: a blank
         * grid is drawn. (3) Otherwise the image is taken from ImageCacheStore or drawn as a fresh
         * grid, any running worker is cancelled and a new worker is started.
         */
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // create BufferedImage

            final int width = this.getWidth();
            final int height = this.getHeight();
            final Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHints(getRenderingHints());

            // キャッシュのイメージが有効なら、即座に描画する
            if (imageCache != null && width == imageCache.getWidth() && height == imageCache.getHeight() && currentDotSize == controlPanel.getDotSize()) {
                // The selection overlay is skipped while a worker runs, because locationMap is
                // refreshed only when the worker finishes.
                g2.drawImage(this.imageCache, 0, 0, null);
                if ((!selectedMeasurementIDSet.isEmpty() || activeMeasurementID != null)
                        && (this.plotWorker == null || this.plotWorker.isDone())) {
                    this.drawSelection(g2);
                }

                // キャッシュが有効な場合は相関係数は既に計算されているので描画
                this.drawCorrelation(g2);
                return;
            }

            // Stored before the key is built, since the key includes the dot size and the fast
            // path above compares against it.
            currentDotSize = controlPanel.getDotSize();

            boolean imageIsCached = false;
            // When no key can be built the data is invalid or the plot has no area, so only the
            // empty grid is drawn and no worker starts.
            final UniqueKey key = createUniqueKeyForImageCache();
            if (key == null) {
                this.initImageCache(g2);
                return;
            }
            final ImageCacheStore imageStore = ImageCacheStore.getDefaultStore();
            // An image taken from the store already holds its dots. The new worker then runs with
            // doPlot false: it does not wait or draw, and only rebuilds locations and the
            // correlation.
            if (imageStore.keyExists(key)) {
                imageIsCached = true;
                this.imageCache = (BufferedImage) imageStore.get(key);
                g2.drawImage(this.imageCache, 0, 0, null);
            }

            // ワーカーが存在し、完了していない場合はキャンセルする。
            if (this.plotWorker != null && !this.plotWorker.isDone()) {
                // cancel(true) interrupts the worker, including its initial sleep, so a series of
                // quick repaints leaves only the last worker running.
                this.plotWorker.cancel(true);
            }

            // 有効なキャッシュが無かった場合だけ初期化処理を行う
            if (!imageIsCached) {
                this.initImageCache(g2);
            }

            // The mouse interceptor stays up until the worker's done() hides it. Every exit path
            // of done() hides it.
            FrameworkComponentUtilities.showMouseInterceptor(ScatterPlotOfMeasurementsPanel.this);

            plotWorker = new PlotWorker(!imageIsCached);
            plotWorker.execute();
        }
    }

    /**
     * プロットパネルのプロットワーカー。
     */
    private class PlotWorker extends SwingWorker<Void, Entry<String, Point2D>> {

        /**
         * Collects the pixel coordinates of the plotted points, with y negated, so that getR gives
         * the correlation shown on the plot.
         */
        private final SimpleRegression regression;
        private final boolean doPlot;
        /**
         * This worker's own location map, filled in process on the event thread and copied into
         * PlotPanel.locationMap only when done() succeeds.
         */
        private Map<String, Point2D> locationMap;

        public PlotWorker(boolean doPlot) {
            regression = new SimpleRegression();
            this.doPlot = doPlot;
        }

        /**
         * After a one-second pause, taken only when drawing, it computes each measurement's
         * horizontal mean over the horizontal group and vertical mean over the vertical group. One
         * (ID, point) pair is published per measurement. The pause means a worker cancelled by a
         * quick later repaint never starts reading data.
         */
        @Override
        protected Void doInBackground() throws Exception {
            if (doPlot) {
                Thread.sleep(PLOT_DELAY_TIME);
            }
            if (this.isCancelled()) {
                return null;
            }
            // Starts an empty map for this run. process fills it in this worker, so the map
            // PlotPanel holds from the previous plot stays untouched until done() copies this one
            // over it.
            locationMap = new HashMap<>();
            ISampleSignalMap sampleDataMap = series.getSampleSignalMap();
            for (IMeasurement measurement : series.getSelectedMeasurementList()) {
                if (this.isCancelled()) {
                    return null;
                }
                String measurementID = measurement.getID();
                float sum = 0F;
                int count = 0;
                // For example, horizontal samples with channel-1 raw values 10, 20 and one missing
                // signal give hValue 15. When no sample yields a value, the mean is NaN and the
                // point is skipped in process.
                for (ISample sample : hSampleGroup.getSamples()) {
                    ISignal signalData = sampleDataMap.getSignal(sample.getID(), measurementID);
                    if (signalData != null) {
                        float v = Float.NaN;
                        switch (hSignalField) {
                            case PROCESSED_SIGNAL:
                                v = signalData.getProcessedSignal();
                                break;
                            case CH1_RAW_SIGNAL:
                                v = signalData.getCh1RawSignal();
                                break;
                            case CH1_RESERVED:
                                v = signalData.getCh1Reserved();
                                break;
                            case CH2_RAW_SIGNAL:
                                v = signalData.getCh2RawSignal();
                                break;
                            case CH2_RESERVED:
                                v = signalData.getCh2Reserved();
                                break;
                            default:
                                break;
                        }
                        if (!Float.isNaN(v)) {
                            sum += v;
                            count++;
                        }
                    }
                }
                // 値がない場合は0ではなくNaNにする
                final float hValue = (count == 0) ? Float.NaN : sum / count;

                sum = 0F;
                count = 0;
                for (ISample sample : vSampleGroup.getSamples()) {
                    ISignal signalData = sampleDataMap.getSignal(sample.getID(), measurementID);
                    if (signalData != null) {
                        float v = Float.NaN;
                        switch (vSignalField) {
                            case PROCESSED_SIGNAL:
                                v = signalData.getProcessedSignal();
                                break;
                            case CH1_RAW_SIGNAL:
                                v = signalData.getCh1RawSignal();
                                break;
                            case CH1_RESERVED:
                                v = signalData.getCh1Reserved();
                                break;
                            case CH2_RAW_SIGNAL:
                                v = signalData.getCh2RawSignal();
                                break;
                            case CH2_RESERVED:
                                v = signalData.getCh2Reserved();
                                break;
                            default:
                                break;
                        }
                        if (!Float.isNaN(v)) {
                            sum += v;
                            count++;
                        }
                    }
                }

                // 値がない場合は0ではなくNaNにする
                final float vValue = (count == 0) ? Float.NaN : sum / count;
                // Publishes one entry per measurement. SwingWorker can merge several into one
                // process call on the event thread.
                this.publish(new Entry[]{new AbstractMap.SimpleImmutableEntry<>(measurementID, new Point2D.Float(hValue, vValue))});
            }
            return null;
        }

        /**
         * Runs on the event thread. A cancelled worker, a hidden panel, a missing image or a size
         * change leaves the previous locations in place and only hides the interceptor.
         */
        @Override
        protected void done() {
            if (this.isCancelled()) {
                FrameworkComponentUtilities.hideMouseInterceptor();
                return;
            }
            if (!plotPanel.isShowing()) {
                FrameworkComponentUtilities.hideMouseInterceptor();
                return;
            }
            if (plotPanel.imageCache == null) {
                FrameworkComponentUtilities.hideMouseInterceptor();
                return;
            }
            if (plotPanel.getWidth() != plotPanel.imageCache.getWidth()
                    || plotPanel.getHeight() != plotPanel.imageCache.getHeight()) {
                FrameworkComponentUtilities.hideMouseInterceptor();
                return;
            }
            try {
                // get() rethrows any failure of doInBackground as an ExecutionException. That
                // failure is logged and rethrown, so the locations are not swapped and no image is
                // stored.
                this.get();
                plotPanel.locationMap.clear();
                // The completed map replaces the previous one as a whole, so a partial run never
                // mixes with old positions.
                plotPanel.locationMap.putAll(locationMap);
            } catch (InterruptedException | ExecutionException ex) {
                LOGGER.log(Level.SEVERE, "Unexpected exception occurs", ex);
                FrameworkComponentUtilities.hideMouseInterceptor();
                throw new RuntimeException("Unexpected exception occurs in PlotWorker.", ex);
            }
            // 新しいImageが作られた時だけキャッシュストアに保存。ExecutionExceptionがスローされている場合も保存しない
            if (doPlot) {
                // The key is built from the state at completion time, and a plot size change has
                // already been rejected above. Only runs that drew dots store an image, so a
                // stored image is never written back over itself.
                UniqueKey key = createUniqueKeyForImageCache();
                if (key != null) {
                    ImageCacheStore.getDefaultStore().set(key, plotPanel.imageCache);
                }
            }
            // Selection and correlation are drawn straight onto the panel, because they are not
            // part of the cached image.
            plotPanel.drawSelection(null);
            // 相関係数の計算、既に計算に必要な値は計算されているので重くない
            correlation = (float) this.regression.getR();
            plotPanel.drawCorrelation(null);

            FrameworkComponentUtilities.hideMouseInterceptor();
        }

        /**
         * Runs on the event thread with a batch of published points. Each mean pair is mapped
         * through the axis models to pixels, and when doPlot is set a dot coloured by the vertical
         * value is painted into imageCache. The pixel location is then recorded and added to the
         * regression. Batches arriving after cancellation, while hidden or after a resize are
         * dropped.
         */
        @Override
        protected void process(List<Entry<String, Point2D>> chunks) {

            if (this.isCancelled()) {
                return;
            }

            if (!plotPanel.isShowing()) {
                return;
            }

            BufferedImage image = plotPanel.imageCache;
            if (image == null) {
                return;
            }
            if (plotPanel.getWidth() != image.getWidth() || plotPanel.getHeight() != image.getHeight()) {
                return;
            }
            Graphics2D gfx = (Graphics2D) image.getGraphics();
            gfx.setRenderingHints(getRenderingHints());

            SignalAxisModel hAxisModel = getHorizontalAxisModel();
            SignalAxisModel vAxisModel = getVerticalAxisModel();
            int width = image.getWidth();
            int height = image.getHeight();
            // The colour range is looked up for the vertical signal kind, matching the colour bar
            // shown next to the plot.
            IColorRange colorRange = series.getSignalColorRangeMap().getColorRange(vSignalField);
            float x, y;
            float dotSize = controlPanel.getDotSize();
            double plotX, plotY;
            float hValue, vValue, hLocation, vLocation;
            for (Entry<String, Point2D> chunk : chunks) {

                Point2D point = chunk.getValue();
                // 既に値を取得できているので単なる計算
                hValue = (float) point.getX();
                vValue = (float) point.getY();
                // A measurement with a NaN mean on either axis gets no dot, no location and no
                // regression data.
                if (Float.isNaN(hValue) || Float.isNaN(vValue)) {
                    continue;
                }
                hLocation = hAxisModel.valueToLocation(hValue);
                vLocation = vAxisModel.valueToLocation(vValue);
                plotX = width * hLocation;
                // Vertical locations are flipped so larger values appear higher. For example,
                // width 400, height 300, hLocation 0.5 and vLocation 0.2 give the pixel (200,
                // 240).
                plotY = height * (1 - vLocation);
                x = (float) plotX;
                y = (float) plotY;
                if (doPlot) {
                    // The fill colour comes from the vertical value, not its position, so the
                    // colour bar's range decides the colour regardless of the axis scope.
                    gfx.setPaint(colorRange.valueToColor(vValue));
                    gfx.fill(new Ellipse2D.Float(x - dotSize / 2F, y - dotSize / 2F, dotSize, dotSize));
                }
                // The location is stored even when it is NaN, but the regression below skips NaN
                // coordinates.
                locationMap.put(chunk.getKey(), new Point2D.Float(x, y));
                if (!Float.isNaN(x) && !Float.isNaN(y)) {
                    // ここで既に相関係数も計算している
                    // 縦軸がスクリーンと逆になっているため反転
                    this.regression.addData(x, -y);
                }
            }
            gfx.dispose();
            // Each batch is pushed to the screen as soon as it is drawn, so the dots appear as
            // they are computed.
            if (plotPanel.isShowing() && doPlot) {
                // BufferedImageの描画
                Graphics2D g2 = (Graphics2D) plotPanel.getGraphics();
                g2.drawImage(image, 0, 0, null);
                g2.dispose();
            }
        }
    }

    /**
     * A double left-click on an axis bar opens SignalAxisEditor with the axis models of every kind
     * in that axis's combo box. Preview events apply the editor's choice live. OK stores every
     * model into the series' axis map, while cancel restores the signal kind and axis captured
     * before the dialog opened.
     */
    private class AxisMouseHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            if (e.getClickCount() != 2) {
                return;
            }
            // Snapshot of the stored models per signal kind, used both for the cancel path and to
            // detect which kinds were edited.
            final Map<SignalKind, SignalAxisModel> oldModels = new HashMap<>();
            final SignalAxisMap sam = series.getSignalAxisMap();
            final SignalColorRangeMap scm = series.getSignalColorRangeMap();
            final Component source = e.getComponent();
            SignalKind oldSignal;
            ActionListener listener;
            if (source == hAxisBar) {
                for (int i = 0; i < controlPanel.hSignalComboBox.getItemCount(); i++) {
                    SignalKind signal = controlPanel.hSignalComboBox.getItemAt(i);
                    oldModels.put(signal, sam.getAxis(signal));
                }
                oldSignal = getHorizontalSignalField();
                listener = event -> {
                    SignalAxisEditor previewEditor = (SignalAxisEditor) event.getSource();
                    Map<SignalKind, SignalAxisModel> previewModels = previewEditor.getModels();
                    SignalKind previewSignal = previewEditor.getSelectedSignal();
                    setHorizontalSignalField(previewSignal);
                    setHorizontalAxisModel(updateAxis(previewModels.get(previewSignal), previewSignal, getHorizontalSampleGroup()));
                };
            } else {
                for (int i = 0; i < controlPanel.vSignalComboBox.getItemCount(); i++) {
                    SignalKind signal = controlPanel.vSignalComboBox.getItemAt(i);
                    oldModels.put(signal, sam.getAxis(signal));
                }
                oldSignal = getVerticalSignalField();
                listener = event -> {
                    SignalAxisEditor previewEditor = (SignalAxisEditor) event.getSource();
                    Map<SignalKind, SignalAxisModel> previewModels = previewEditor.getModels();
                    SignalKind previewSignal = previewEditor.getSelectedSignal();
                    setVerticalSignalField(previewSignal);
                    setVerticalAxisModel(updateAxis(previewModels.get(previewSignal), previewSignal, getVerticalSampleGroup()));
                };
            }
            final SignalAxisEditor editor = new SignalAxisEditor(oldSignal, oldModels);
            editor.addPreviewActionListener(listener);
            // The editor opens below the horizontal bar or to the left of the vertical one.
            final int returnValue = editor.showDialog(source, ((source == hAxisBar) ? SwingConstants.SOUTH : SwingConstants.WEST));
            if (returnValue == JOptionPane.OK_OPTION) {
                final Map<SignalKind, SignalAxisModel> models = editor.getModels();
                if (source == hAxisBar) {
                    SignalKind signal = editor.getSelectedSignal();
                    setHorizontalSignalField(signal);
                    for (Map.Entry<SignalKind, SignalAxisModel> entry : models.entrySet()) {
                        SignalKind s = entry.getKey();
                        SignalAxisModel m = entry.getValue();
                        sam.setAxis(s, entry.getValue());
                        // Every returned model is stored back, but only kinds whose model differs
                        // from the snapshot are saved. For those, the colour range's scale type is
                        // set to LOG or LINEAR to match the axis.
                        if (!oldModels.get(s).equals(m)) {
                            sam.save(s);
                            scm.getColorRange(s).setScaleType(m.isLog() ? ScaleType.LOG : ScaleType.LINEAR);
                        }
                    }
                } else {
                    SignalKind signal = editor.getSelectedSignal();
                    setVerticalSignalField(signal);
                    for (Map.Entry<SignalKind, SignalAxisModel> entry : models.entrySet()) {
                        SignalKind s = entry.getKey();
                        SignalAxisModel m = entry.getValue();
                        sam.setAxis(s, m);
                        if (!oldModels.get(s).equals(m)) {
                            sam.save(s);
                            scm.getColorRange(s).setScaleType(m.isLog() ? ScaleType.LOG : ScaleType.LINEAR);
                        }
                    }
                }
            } else {
                // On cancel the old signal kind is restored, and its snapshot model is widened to
                // the data range again, undoing any preview.
                if (source == hAxisBar) {
                    setHorizontalSignalField(oldSignal);
                    setHorizontalAxisModel(updateAxis(oldModels.get(oldSignal), oldSignal, getHorizontalSampleGroup()));
                } else {
                    setVerticalSignalField(oldSignal);
                    setVerticalAxisModel(updateAxis(oldModels.get(oldSignal), oldSignal, getVerticalSampleGroup()));
                }
            }
            // The preview listener is removed once the dialog has returned, so later events of the
            // editor no longer reach this panel.
            editor.removePreviewActionListener(listener);
        }
    }

    /**
     * カラーバーマウスリスナー。
     */
    private class ColorBarMouseHandler extends MouseAdapter {

        /**
         * A double left-click opens ColorBarEditor for the vertical signal kind, seeded with the
         * current range and the vertical axis's scope bounds. Previews update the bar live. OK
         * stores the range in the series and saves it only if it changed, while cancel restores
         * the previous range.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            if (e.getClickCount() != 2) {
                return;
            }

            final SignalAxisModel axisModel = ScatterPlotOfMeasurementsPanel.this.getVerticalAxisModel();
            final IColorRange oldValue = ScatterPlotOfMeasurementsPanel.this.getColorRange();
            final ColorBarEditor editor = new ColorBarEditor(ScatterPlotOfMeasurementsPanel.this.getVerticalSignalField(), oldValue, axisModel.getScopeMin(), axisModel.getScopeMax());
            ActionListener listener = event -> {
                ColorBarEditor previewEditor = (ColorBarEditor) event.getSource();
                setColorRange(previewEditor.getModel());
            };

            editor.addPreviewActionListener(listener);
            int returnValue = editor.showDialog((Component) e.getSource(), SwingConstants.EAST);

            // The edited range is always stored for the vertical signal kind. The save below
            // happens only when it differs from the range the editor started with.
            if (returnValue == JOptionPane.OK_OPTION) {
                final IColorRange model = editor.getModel();
                final SignalKind signal = getVerticalSignalField();
                final SignalColorRangeMap scrm = series.getSignalColorRangeMap();
                scrm.setColorRange(signal, model);

                // 変更があった場合は保存
                if (!oldValue.equals(model)) {
                    scrm.save(signal);
                }
            } else {
                // Undoes any preview by showing the range the dialog started with.
                setColorRange(oldValue);
            }
            editor.removePreviewActionListener(listener);
        }
    }

    /**
     * SampleGroupのドロップハンドラ。
     */
    private class SampleGroupDropHandler extends TransferHandler {
        // <editor-fold defaultstate="collapsed" desc="canImport">

        @Override
        public boolean canImport(TransferSupport support) {
            // Accepts only a drop of exactly one tree path whose last node is a sample-group node.
            // The drop must land on the vertical axis, the horizontal axis or the plot area, and a
            // series must be set.
            Validate.notNull(support, "support is null");
            if (!support.isDrop()) {
                return false;
            }
            if (!support.getTransferable().isDataFlavorSupported(DnDUtils.TREE_PATH_ARRAY_FLAVOR)) {
                return false;
            }
            if (series == null) { // Seriesが存在しないとデータがないため、ドロップさせない。
                return false;
            }
            // The drop point is in this panel's coordinates and the children's bounds are in
            // mainPanel's. The two coincide because mainPanel fills the BorderLayout centre from
            // the top-left corner.
            final Point point = support.getDropLocation().getDropPoint();
            // 縦軸、横軸、プロットパネルの上にない場合、trueには設定しない。
            if (!this.contains(vAxisBar, point) && !this.contains(hAxisBar, point) && !this.contains(plotPanel, point)) {
                return false;
            }
            try {
                // TreePathオブジェクトによる汎用配列を取得（キャスト成功を前提とする）
                TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
                // 汎用配列のドロップの数が1であることを前提とする。
                if (paths.length != 1) {
                    // Multiple selected nodes are refused, because a drop must name exactly one
                    // sample group.
                    return false;
                }
                // Only the last component of the path is checked, and it is assumed to be a
                // SeriesItemTreeNode.
                SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();
                // ドロップしたノードがSampleGroupかどうかを確認。
                if (node.getKind() != SeriesItemTreeNode.Kind.SAMPLE_GROUP) {
                    return false;
                }
            } catch (UnsupportedFlavorException e) {
                LOGGER.log(Level.FINE, e.getMessage(), e);
                return false;
            } catch (IOException e) {
                LOGGER.log(Level.FINE, e.getMessage(), e);
                return false;
            }
            // ドラッグ中のゴーストを表示
            DnDUtils.showGhost(support);
            // The drop is a COPY, so the dragged node stays in place and only its group is
            // referenced here.
            support.setDropAction(COPY);
            return true;
        }

        /**
         * Compares against the component's bounds in its parent's coordinates, which the drop
         * point shares as described in canImport.
         */
        private boolean contains(Component component, Point point) {
            return component.getBounds().contains(point);
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="importData">
        @Override
        public boolean importData(TransferSupport support) {
            // Runs canImport again, then finds the dataset through the ID of the node's parent and
            // applies the group under the drop point. The plot area sets both axes, while an axis
            // bar sets only its own axis. Checks run in the order plot, vertical axis, horizontal
            // axis, which decides where a drop on the overlapping corner of the two bars goes.
            if (!this.canImport(support)) {
                return false;
            }
            try {
                // TreePathオブジェクトによる汎用配列を取得（キャスト成功を前提とする）
                TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
                SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();
                final Point point = support.getDropLocation().getDropPoint();
                if (this.contains(plotPanel, point)) {
                    // The group is looked up in the dataset named by the node's parent, and a
                    // dataset the series cannot find refuses the drop.
                    IDataset dataset = series.getDataset(((SeriesItemTreeNode) node.getParent()).getID());
                    if (dataset == null) { // Series.getDataset()がnullを返す場合もあるため、登録しない。
                        return false;
                    }
                    setSampleGroup(dataset.getSampleGroup(node.getID()));
                } else if (this.contains(vAxisBar, point)) {
                    IDataset dataset = series.getDataset(((SeriesItemTreeNode) node.getParent()).getID());
                    if (dataset == null) { // Series.getDataset()がnullを返す場合もあるため、登録しない。
                        return false;
                    }
                    setVerticalSampleGroup(dataset.getSampleGroup(node.getID()));
                } else if (this.contains(hAxisBar, point)) {
                    IDataset dataset = series.getDataset(((SeriesItemTreeNode) node.getParent()).getID());
                    if (dataset == null) { // Series.getDataset()がnullを返す場合もあるため、登録しない。
                        return false;
                    }
                    setHorizontalSampleGroup(dataset.getSampleGroup(node.getID()));
                } else {
                    return false;
                }
            } catch (UnsupportedFlavorException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        // </editor-fold>
    }

    /**
     * Turns mouse gestures on this panel into selection changes. A single click selects the dots
     * under a dot-sized box after 250 ms, a double click toggles the active measurement and a drag
     * selects the dots inside its rectangle. The shortcut modifier inverts, Shift adds and no
     * modifier replaces.
     */
    private class SelectionHandler extends MouseAdapter {

        private boolean dragging = false;
        private Point mouseOffset;
        private SelectionMode selectionMode;
        private final Timer timer;

        public SelectionHandler() {
            // If this 250 ms timer fires without a second release arriving, the click is processed
            // as a single click.
            timer = new Timer(250, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    timer.stop();
                    processClick(false);
                }
            });
            timer.setRepeats(false);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            // Only the first click starts the timer. A second click inside 250 ms is caught
            // earlier, in mouseReleased, which stops the timer.
            if (e.getClickCount() == 1) {
                mouseOffset = e.getPoint();
                if (FrameworkComponentUtilities.isShortcutModifier(e)) {
                    selectionMode = SelectionMode.INVERT;
                } else if (e.isShiftDown()) {
                    selectionMode = SelectionMode.ADD;
                } else {
                    selectionMode = SelectionMode.REPLACE;
                }
                // The click point and mode are recorded now and used when the timer fires or the
                // second release arrives.
                timer.start();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {

            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            // Marks a drag so that mouseReleased commits it, and not as a click.
            this.dragging = true;
            final Point currentOffset = e.getPoint();
            if (mouseOffset == null) {
                mouseOffset = currentOffset;
            }
            // マウスオフセットからの矩形で選択する。Rectangleの幅・高さが負になるのを防ぐ。
            final int minX = Math.max(Math.min(currentOffset.x, mouseOffset.x), 0);
            // The rectangle is normalised and clamped to this panel. For example, a press at
            // (50,80) dragged to (20,120) gives x 20, y 80, width 30, height 40.
            final int maxX = Math.min(Math.max(currentOffset.x, mouseOffset.x), getWidth() - 1);
            final int minY = Math.max(Math.min(currentOffset.y, mouseOffset.y), 0);
            final int maxY = Math.min(Math.max(currentOffset.y, mouseOffset.y), getHeight() - 1);
            // The mode follows the modifiers held on each drag event, so pressing Shift mid-drag
            // switches to ADD at once.
            selectionBounds = new Rectangle(minX, minY, maxX - minX, maxY - minY);
            if (FrameworkComponentUtilities.isShortcutModifier(e)) {
                selectionMode = SelectionMode.INVERT;
            } else if (e.isShiftDown()) {
                selectionMode = SelectionMode.ADD;
            } else {
                selectionMode = SelectionMode.REPLACE;
            }
            // Only the tentative set is updated and then repainted by paint. The model is not
            // touched until the release.
            updateSelection(false);
            repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // Sets the tooltip to the gene name of the measurement whose truncated location equals
            // the mouse pixel. When several match, the first one found is shown with a count, for
            // example "X and more (2)" for three matches. Points outside the plot area leave the
            // tooltip unchanged.
            Point p = e.getPoint();
            if (!plotPanel.getBounds().contains(p)) {
                return;
            }
            // plotpanelを基準として座標を取得する
            // 見つからない場合はツールチップをnullにする
            Point point = SwingUtilities.convertPoint(ScatterPlotOfMeasurementsPanel.this, p, plotPanel);
            // Only an exact pixel match counts, so a dot several pixels wide responds only at its
            // centre pixel.
            Map<String, Point2D> locationMap = plotPanel.locationMap;
            List<String> measurementsOnPoint = new ArrayList<>();
            for (Map.Entry<String, Point2D> entry : locationMap.entrySet()) {
                Point2D entryPoint = entry.getValue();
                // 整数座標が一致していればよしとする
                if ((point.x == (int) entryPoint.getX()) && (point.y == (int) entryPoint.getY())) {
                    measurementsOnPoint.add(entry.getKey());
                }
            }
            if (measurementsOnPoint.isEmpty()) {
                setToolTipText(null);
            } else {
                if (measurementsOnPoint.size() == 1) {
                    if (series != null) {
                        String geneName = series.getPlatform().getGeneNameMap().get(measurementsOnPoint.get(0));
                        setToolTipText(geneName);
                    } else {
                        setToolTipText(null);
                    }
                } else {
                    if (series != null) {
                        String geneName = series.getPlatform().getGeneNameMap().get(measurementsOnPoint.get(0));
                        // The first name comes from HashMap iteration, so which measurement is
                        // named among several at one pixel is not fixed.
                        setToolTipText(String.format("%1$s and more (%2$d)", geneName, measurementsOnPoint.size() - 1));
                    } else {
                        setToolTipText(null);
                    }
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Records the press point as the anchor for a drag, and as the click point if no drag
            // follows.
            mouseOffset = e.getPoint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            // A running timer means this release is the second click within 250 ms, so it is
            // handled as a double click. A release that ends a drag commits the drag's selection
            // and clears the rectangle.
            if (timer.isRunning()) {
                timer.stop();
                mouseOffset = e.getPoint();
                this.processClick(true);
            } else if (dragging) {
                // Recomputes the set from the final rectangle before committing it to the
                // selection model.
                dragging = false;
                updateSelection(false);
                updateSelectionModel();
                selectionBounds = null;
                mouseOffset = null;
            }
        }

        private void processClick(boolean doubleClick) {
            // Selects within a square the size of a dot, centred on the click. With dot size 5 and
            // a click at (100,60), rounding 97.5 to 98 and 57.5 to 58 gives Rectangle(98,58,5,5).
            if (mouseOffset == null) {
                selectionBounds = null;
                return;
            }
            final float dotSize = controlPanel.getDotSize();
            selectionBounds = new Rectangle(
                    Math.round(mouseOffset.x - dotSize / 2F),
                    Math.round(mouseOffset.y - dotSize / 2F),
                    Math.round(dotSize),
                    Math.round(dotSize));
            updateSelection(doubleClick);
            // A double click changes only the active measurement, while a single click changes
            // only the selection.
            if (doubleClick) {
                updateActiveModel();
            } else {
                updateSelectionModel();
            }
            selectionBounds = null;
            mouseOffset = null;
        }

        private void updateActiveModel() {
            if (series == null) {
                return;
            }
            // Pushes the active ID that updateSelection has just toggled. The listener registered
            // in setSeries copies the model's value back when the model reports the change.
            MeasurementSelectionModel selectionModel = series.getMeasurementSelectionModel();
            selectionModel.setActiveMeasurementID(activeMeasurementID);
        }

        private void updateSelection(boolean doubleClick) {
            // Nothing to do without a rectangle, for example after a click whose press point was
            // lost.
            if (selectionBounds == null) {
                return;
            }
            // 背景パネル上の選択範囲を、各Measurementのドットの位置を格納しているパネル上の座標に変換
            final Rectangle selectionBoundsOnPlotPanel = SwingUtilities.convertRectangle(ScatterPlotOfMeasurementsPanel.this, selectionBounds, plotPanel);
            Map<String, Point2D> locationMap = plotPanel.locationMap;
            // The first dot inside the box, in HashMap order, toggles the active ID: clicking the
            // active dot again clears it, and clicking another dot moves activation to it.
            if (doubleClick) {
                for (Map.Entry<String, Point2D> entry : locationMap.entrySet()) {
                    if (selectionBoundsOnPlotPanel.contains(entry.getValue())) {
                        String measurementID = entry.getKey();
                        if (measurementID.equals(activeMeasurementID)) {
                            activeMeasurementID = null;
                        } else {
                            activeMeasurementID = measurementID;
                        }
                        break;
                    }
                }
                // The tentative set is reset to the committed selection, so the overlay does not
                // keep showing a previous drag.
                selectingMeasurementIDSet = new HashSet<>(selectedMeasurementIDSet);
                return;
            }
            // With REPLACE the committed set is emptied first, so the result is just the dots
            // inside the box.
            if (selectionMode == SelectionMode.REPLACE) {
                selectedMeasurementIDSet.clear();
            }
            // Collects the IDs whose stored location lies inside the box, converted into
            // plotPanel's coordinates.
            final Set<String> newSelectionSet = locationMap.entrySet().stream()
                    .filter(locationEntry -> selectionBoundsOnPlotPanel.contains(locationEntry.getValue()))
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toSet());
            selectingMeasurementIDSet = new HashSet<>(selectedMeasurementIDSet);
            // For example, with committed {A,B} and a box containing {B,C}: ADD gives {A,B,C},
            // INVERT gives {A,C} and REPLACE gives {B,C}.
            switch (selectionMode) {
                case REPLACE:
                case ADD:
                    selectingMeasurementIDSet.addAll(newSelectionSet);
                    break;
                case INVERT:
                    for (String measurementID : newSelectionSet) {
                        if (selectingMeasurementIDSet.contains(measurementID)) {
                            selectingMeasurementIDSet.remove(measurementID);
                        } else {
                            selectingMeasurementIDSet.add(measurementID);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        private void updateSelectionModel() {
            if (series == null) {
                return;
            }
            // Sends the tentative set to the series' selection model. The listener registered in
            // setSeries copies the model's selection back and clears the tentative set.
            MeasurementSelectionModel selectionModel = series.getMeasurementSelectionModel();
            selectionModel.select(selectingMeasurementIDSet);
        }
    }
    // </editor-fold>

    /**
     * {@link SignalKind}をコンボボックスの選択項目へ/から変換するためのコンバータ。
     */
    private static class SignalFieldConverter extends Converter<SignalKind, Object> {

        /**
         * Returns the value unchanged; the combo box items are SignalKind constants themselves.
         */
        @Override
        public Object convertForward(SignalKind value) {
            return value;
        }

        /**
         * The cast assumes the combo box holds only SignalKind items, as every model filled in
         * this panel does.
         */
        @Override
        public SignalKind convertReverse(Object value) {
            return (SignalKind) value;
        }
    }

    /**
     * ドットのサイズ。
     */
    private static enum DotSize {

        // <editor-fold defaultstate="collapsed" desc="Constants">
        SMALL("Small"),
        /**
         * Each constant carries the display name used in the combo box.
         */
        LARGE("Large");
        // </editor-fold>

        private final String name;

        /**
         * The name is shown by toString, and its lower-cased form is written under KEY_DOT_SIZE.
         */
        DotSize(String name) {
            this.name = name;
        }

        /**
         * Gives the display name, so the combo box shows "Small" and "Large".
         */
        @Override
        public String toString() {
            return name;
        }

        /**
         * Matches the whole string "large" in any letter case. Anything else, including the value
         * with surrounding spaces, gives SMALL.
         */
        public static DotSize parse(String value) {
            if (Pattern.compile("\\Alarge\\z", Pattern.CASE_INSENSITIVE).matcher(value).find()) {
                return LARGE;
            }
            return SMALL;
        }
    }

    /**
     * In order to test this panel.
     *
     * @param args
     */
    public static void main(String[] args) {

        // Schedule a job for the event dispatch thread:
        // creating and showing this application's GUI.
        javax.swing.SwingUtilities.invokeLater(() -> {
            // Builds a frame with a series table on the left and this panel on the right, and
            // binds the table to the platform's series manager. The series "SE1" is then loaded
            // through the DAO, added and selected, which drives the panel through its bindings.
            ComponentUtilities.installDefaults();

            // SeriesManagerが含まれるフレーム。
            JFrame frame = new JFrame();
            // JSplitPaneを作成する。
            JSplitPane splitPane = new JSplitPane();
            frame.setContentPane(splitPane);
            splitPane.setDividerLocation(300);
            // 右側パネルを設定
            splitPane.setRightComponent(new ScatterPlotOfMeasurementsPanel());
            // 左側パネルを設定
            JTable table = new LoadedSeriesTable();
            splitPane.setLeftComponent(table);
            // ISeriesManagerとバインディング。
            SubioPlatform platform = SubioPlatform.getInstance();
            ISeriesManager seriesManager = platform.getSeriesManager();
            // READ_ONCE copies the manager's contents into the table once; the column shows each
            // element's "model" property.
            JTableBinding tb = SwingBindings.createJTableBinding(UpdateStrategy.READ_ONCE, seriesManager, table);
            tb.addColumnBinding(BeanProperty.create("model")).setColumnName("Loaded Series");
            tb.bind();
            // フレームの設定。
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.setSize(1024, 400);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
            // The proportional divider position depends on the pane's size, so it is set again
            // once the frame is visible.
            splitPane.setDividerLocation(0.33);
            // ISeriesManagerにモデル（データ）を登録。
            SeriesAppModel model = null;
            SeriesDao dao = DaoFactory.createSeriesDao();
            // The DAO is closed in finally, so it is released even when the lookup throws.
            try {
                dao.open();
                model = (SeriesAppModel) dao.selectByID("SE1");
            } finally {
                dao.close();
            }
            // Selecting index 0 makes the new series the manager's selected element, which the
            // bindings in bind() forward to setSeries.
            seriesManager.add(model);
            seriesManager.setSelectedIndex(0);
            // Beeps and brings the frame to the front once loading has finished.
            Toolkit.getDefaultToolkit().beep();
            frame.toFront();
        });
    }
}
