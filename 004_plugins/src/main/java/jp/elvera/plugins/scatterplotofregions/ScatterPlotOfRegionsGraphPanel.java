/*
 * Builds the Swing view of a scatter plot that pairs entries from two regions: a toolbar for
 * saving an image or text, a plot canvas framed by a vertical and a horizontal axis bar, and a
 * side panel for axis ranges. Axis settings are read from and written back to a properties
 * configuration under a per-axis key, and each axis model is held by a shared axis handler.
 * Plotted points drive the axis ranges, while mouse handlers hit-test the per-entry canvas
 * coordinates to fill a pending selection buffer. applySelection then commits that buffer locally
 * and pushes it to the platform-wide selection model, and a listener on that model pulls changes
 * from other views back through syncSelection and syncActiveEntry.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.model.AxisModel;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;
import jp.elvera.framework.model.Disposable;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.SelectionMode;
import jp.elvera.framework.ui.ToolBarFactory;
import jp.elvera.framework.ui.chart.AxisBar;
import jp.elvera.plugins.common.PluginConfigWrapper;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;

/**
 * 散布図のビューです。
 */
public class ScatterPlotOfRegionsGraphPanel extends JPanel implements Disposable
{
    /**
     * ロガー
     */
    static final Logger LOGGER = Logger.getLogger(ScatterPlotOfRegionsGraphPanel.class.getName());

    /**
     * 数値フォーマット
     */
    static final DecimalFormat labelFormat = new DecimalFormat("###,###.###");

    /**
     * The same hue is used twice: the drag rectangle is filled at alpha 100 and outlined at alpha
     * 200, so the plot stays visible under the fill while the edge stands out.
     */
    private static final Color selectionFill = new Color(240, 30, 220, 100);
    private static final Color selectionBorder = new Color(240, 30, 220, 200);
    final Color accentColor = new Color(101, 81, 239);
    final Color blackColor = new Color(0, 0, 0);

    /**
     * Taken from the current look and feel, so the highlight matches table selections elsewhere in
     * the application.
     */
    final Color selectionBackground = (Color)UIManager.get("Table.selectionBackground");

    /**
     * プロットを書き込む際のポイントサイズ
     */
    private static final float pointSize = 3f;

    /**
     * 設定ファイルのプレフィックス
     */
    private static final String CONFIG_PREFIX = "scattePlotOfRegions";

    /**
     * 対数軸設定
     */
    private static final String LOG_KEY = "log";

    /**
     * 線形軸設定
     */
    private static final String LINEAR_KEY = "linear";

    /**
     * 設定
     */
    private final PropertiesConfiguration config;

    /**
     * 軸範囲の設定画面
     */
    final AxisRangePanel sidePanel;

    /**
     * 横軸エリアです。
     */
    final AxisBar horizontalAxisBar;

    /**
     * Layout
     */
    private final SpringLayout layout;

    /**
     * 散布図のエントリーと座標のMap
     */
    Map<IBiologicalEntry, Set<Point2D.Float>> pointsByEntry = new HashMap();

    /**
     * 左側のエリアとグラフ部分からなるプロットのコンテナ
     */
    final JPanel plotContainer;

    /**
     * プロット本体
     */
    final ScatterPlotOfRegionsCanvas plotPanel;

    /**
     * 縦軸エリアです。
     */
    private final AxisBar verticalAxisBar;

    /**
     * 縦横軸モデルの処理ハンドラ
     */
    private final ScatterPlotOfRegionsAxisHandler axisModels;

    /**
     * Axis value formatter
     */
    static final DecimalFormat valueFormat = new DecimalFormat("###,###.###");

    /**
     * 小数点以下を最低3桁表示する。
     */
    static
    {
        // With at least three fraction digits, 1234.5 formats as "1,234.500", while labelFormat,
        // which has no minimum, gives "1,234.5" for the same value.
        valueFormat.setMinimumFractionDigits(3);
    }

    /**
     * Fixed greys for axis lines and grid lines; the grid is the lighter of the two.
     */
    static final Color axisColor = new Color(115, 115, 115);
    static final Color gridColor = new Color(168, 168, 168);

    /**
     * 表示しているエントリ群
     */
    List<ScatterPlotOfRegionsPoint> entries;

    /**
     * 他のグラフと共有している選択モデル
     */
    private BiologicalEntrySelectionModel selectionModel;

    /**
     * 選択モデルに登録したリスナ
     */
    private ScatterPlotOfRegionsSelectionListener selectionListener;

    /**
     * 矩形選択を行っているかどうか
     */
    boolean selecting;

    /**
     * 矩形選択範囲
     */
    Rectangle dragRectangle;

    /**
     * 現在の選択状態
     */
    Set selectedEntries;

    /**
     * 未確定の選択状態
     */
    Set selectionBuffer;

    /**
     * is the active entry of the selection model.
     */
    IBiologicalEntry activeEntry;

    /**
     * when no scores available use this max value for modeling
     */
    private float defaultMaxValue = 1f;

    /**
     * when no scores available use this min value for modeling
     */
    private float defaultMinValue = 0.1f;

    /**
     * 横軸領域
     */
    IRegion horizontalRegion;
    /**
     * 縦軸領域
     */
    IRegion verticalRegion;

    /**
     * Y正の最小値情報
     */
    private float yMinPositive;

    /**
     * X正の最小値情報
     */
    private float xMinPositive;

    /**
     * X軸範囲
     */
    private Range xRange;

    /**
     * Y軸範囲
     */
    private Range yRange;

    /**
     * プロットのポイントの大きさ
     */
    float pointScale;

    /**
     * 
     * @param wrapper
     *            設定配下の設定ファイル
     */
    public ScatterPlotOfRegionsGraphPanel(final PluginConfigWrapper wrapper)
    {
        // The order below matters: the axis models must exist before the handler and the axis bars
        // that wrap them, all components must exist before listeners are registered, and
        // updateRanges runs last because it reads entries and writes through axisModels.
        this.config = wrapper.getConfig();
        // Starts empty, so the updateRanges call at the end of the constructor falls back to the
        // default values: both axes get the range 0.1 to 1 with a smallest positive value of 0.
        entries = new ArrayList();
        selectedEntries = new HashSet();
        selectionBuffer = new HashSet();

        setOpaque(true);
        setBackground(Color.WHITE);

        setLayout(new BorderLayout());

        final JToolBar toolBar = createToolBar();
        add(toolBar, BorderLayout.NORTH);

        // plotContainer uses a SpringLayout whose constraints are rebuilt by layoutAxes on every
        // doLayout, so the component positions are not fixed here.
        layout = new SpringLayout();
        plotContainer = new JPanel(layout);
        add(plotContainer, BorderLayout.CENTER);
        plotContainer.setOpaque(true);
        plotContainer.setBackground(Color.WHITE);
        plotContainer.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        // The canvas gets a back reference to this panel and is created before the axis models,
        // but it is only laid out once it has been added to plotContainer below.
        plotPanel = new ScatterPlotOfRegionsCanvas(this);
        final SignalAxisModel horizontalAxisModel = loadAxisModel(true);
        final SignalAxisModel verticalAxisModel = loadAxisModel(false);

        axisModels = new ScatterPlotOfRegionsAxisHandler(this, horizontalAxisModel, verticalAxisModel);

        horizontalAxisBar = new AxisBar(horizontalAxisModel, SwingConstants.HORIZONTAL);
        horizontalAxisBar.setOpaque(false);

        verticalAxisBar = new AxisBar(verticalAxisModel, SwingConstants.VERTICAL);
        verticalAxisBar.setOpaque(false);

        plotContainer.add(plotPanel);
        plotContainer.add(horizontalAxisBar);
        plotContainer.add(verticalAxisBar);

        sidePanel = new AxisRangePanel(this);
        // Fixes the side panel at 160 pixels wide; the height passed here is the panel's current
        // height, and BorderLayout.EAST stretches the panel vertically regardless.
        sidePanel.setPreferredSize(new Dimension(160, sidePanel.getHeight()));
        add(sidePanel, BorderLayout.EAST);

        horizontalAxisBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        horizontalAxisBar.setToolTipText("Double-click to change horizontal axis settings.");
        horizontalAxisBar.setBackground(Color.WHITE);

        verticalAxisBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        verticalAxisBar.setToolTipText("Double-click to change vertical axis settings.");
        verticalAxisBar.setBackground(Color.WHITE);

        // Registering the selection listener here means the shared selection model keeps a
        // reference to this panel until dispose removes it.
        registerListeners();
        updateRanges();
    }

    final Image createSnapshot()
    {
        // Creates an off-screen image the size of the plot container and paints the container into
        // it, so the snapshot holds the axes and the plot but not the toolbar or the side panel.
        final Image snapshot = createImage(plotContainer.getWidth(), plotContainer.getHeight());
        plotContainer.paint(snapshot.getGraphics());
        return snapshot;
    }

    final SignalAxisModel horizontalAxisModel()
    {
        return axisModels.getXAxis();
    }

    final SignalAxisModel verticalAxisModel()
    {
        return axisModels.getYAxis();
    }

    /**
     * フレームで使用するリスナを登録する。
     */
    private void registerListeners()
    {
        LOGGER.finer("in");
        // One AxisEditMouseListener instance serves both axis bars; the mouse handler listens on
        // this panel rather than on the canvas, which is why selection code converts points from
        // panel to canvas coordinates.
        final AxisEditMouseListener axisEditListener = new AxisEditMouseListener(this);
        horizontalAxisBar.addMouseListener(axisEditListener);
        verticalAxisBar.addMouseListener(axisEditListener);
        final ScatterPlotOfRegionsMouseHandler mouseHandler = new ScatterPlotOfRegionsMouseHandler(this);
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addComponentListener(new GraphResizeListener(this));

        // The selection model is taken from the platform's region manager, and that same instance
        // is used later by applySelection and dispose.
        selectionModel = SubioPlatform.getInstance().getRegionManager().getSelectionModel();
        selectionListener = new ScatterPlotOfRegionsSelectionListener(this);
        selectionModel.addSelectionListener(selectionListener);
    }

    @Override
    public void doLayout()
    {
        // The constraints are recomputed before the superclass lays out children, so any change in
        // the axis bars' insets is picked up in the same layout pass.
        layoutAxes();
        super.doLayout();
    }

    /**
     * 横軸
     * 
     * @param axisModel
     */
    void setHorizontalAxisModel(final SignalAxisModel axisModel)
    {
        // Swaps the model in both the handler and the bar, then fires the change with the previous
        // model so listeners can compare old and new values, and finally redraws the plot.
        final SignalAxisModel oldValue = axisModels.getXAxis();
        axisModels.setXAxis(axisModel);
        horizontalAxisBar.setModel(axisModel);

        firePropertyChange("horizontalAxisModel", oldValue, axisModel);
        refresh();
    }

    /**
     * 縦軸
     * 
     * @param axisModel
     */
    void setVerticalAxisModel(final SignalAxisModel axisModel)
    {
        // Mirrors setHorizontalAxisModel for the vertical axis; the old value is read through the
        // accessor, which returns the same handler's Y axis.
        final SignalAxisModel oldValue = verticalAxisModel();
        axisModels.setYAxis(axisModel);
        verticalAxisBar.setModel(axisModel);

        firePropertyChange("verticalAxisModel", oldValue, axisModel);
        refresh();
    }

    /**
     * プロットするエントリをセットする。
     * 
     * @param newEntries
     *            エントリ群
     */
    void setEntries(final List newEntries)
    {
        // The list is kept as given, not copied, and both selection sets are emptied because they
        // may refer to entries that are no longer plotted.
        this.entries = newEntries;
        selectedEntries.clear();
        selectionBuffer.clear();

        plotPanel.invalidateCache();

        // Ranges are recomputed before the selection is resynchronised, so the axes already fit
        // the new points when the repaint requested by syncSelection runs.
        updateRanges();

        // The model is fetched from the platform here instead of using the field, which gives the
        // same result before dispose; selections made in other views that refer to the new entries
        // then reappear.
        final BiologicalEntrySelectionModel model = SubioPlatform.getInstance().getRegionManager()
                .getSelectionModel();
        syncSelection(model);
        syncActiveEntry(model);
    }

    /**
     * 横軸の領域を設定する。
     * 
     * @param region
     *            領域
     */
    void setHorizontalRegion(final IRegion region)
    {
        // The region must be non-null, because its name becomes the axis title; applySelection
        // only publishes a selection while this horizontal region is set.
        this.horizontalRegion = region;

        final SignalAxisModel signalAxisModel = horizontalAxisModel();

        signalAxisModel.setTitle(region.getName());
    }

    /**
     * 縦軸の領域を設定する。
     * 
     * @param region
     *            領域
     */
    void setVerticalRegion(final IRegion region)
    {
        this.verticalRegion = region;

        final SignalAxisModel signalAxisModel = verticalAxisModel();

        signalAxisModel.setTitle(region.getName());
    }

    /**
     * 軸を設定する。
     */
    private void layoutAxes()
    {
        final Insets horizontalAxisInsets = horizontalAxisBar.getAxisInsets();
        final Insets verticalAxisInsets = verticalAxisBar.getAxisInsets();

        // Removing the three components clears their old springs, so every constraint below is
        // built from the current insets instead of being mixed with the previous ones.
        layout.removeLayoutComponent(plotPanel);
        layout.removeLayoutComponent(horizontalAxisBar);
        layout.removeLayoutComponent(verticalAxisBar);

        layout.putConstraint(SpringLayout.NORTH, verticalAxisBar, 0, SpringLayout.NORTH, plotContainer);
        layout.putConstraint(SpringLayout.WEST, verticalAxisBar, 0, SpringLayout.WEST, plotContainer);
        // The vertical bar runs from the top of the container down to the horizontal bar, extended
        // by its own bottom inset so its axis line reaches the plot's bottom edge.
        layout.putConstraint(SpringLayout.SOUTH, verticalAxisBar, verticalAxisInsets.bottom,
                SpringLayout.NORTH, horizontalAxisBar);

        // The plot starts below the top by the vertical bar's top inset, so the top of the plot
        // lines up with the top of the vertical axis scale.
        layout.putConstraint(SpringLayout.NORTH, plotPanel, verticalAxisInsets.top, SpringLayout.NORTH,
                plotContainer);
        layout
                .putConstraint(SpringLayout.WEST, plotPanel, 0, SpringLayout.EAST,
                        verticalAxisBar);
        layout.putConstraint(SpringLayout.SOUTH, plotPanel, 0, SpringLayout.NORTH,
                horizontalAxisBar);
        // The plot's right edge stays 6 pixels plus the horizontal bar's right inset inside the
        // container, leaving room for the last tick label.
        layout.putConstraint(SpringLayout.EAST, plotPanel, -6 - horizontalAxisInsets.right,
                SpringLayout.EAST, plotContainer);

        layout
                .putConstraint(SpringLayout.SOUTH, horizontalAxisBar, 0, SpringLayout.SOUTH,
                        plotContainer);
        // Shifting the horizontal bar left by its left inset makes its axis origin meet the plot's
        // left edge, the plot being attached at the vertical bar's east side.
        layout.putConstraint(SpringLayout.WEST, horizontalAxisBar, -horizontalAxisInsets.left,
                SpringLayout.EAST, verticalAxisBar);
        layout.putConstraint(SpringLayout.EAST, horizontalAxisBar, horizontalAxisInsets.right,
                SpringLayout.EAST, plotContainer);
        layout.putConstraint(SpringLayout.SOUTH, horizontalAxisBar, 0, SpringLayout.SOUTH,
                plotContainer);
        layout.putConstraint(SpringLayout.WEST, horizontalAxisBar, -horizontalAxisInsets.left,
                SpringLayout.EAST, verticalAxisBar);
        // A later putConstraint on an edge that is already constrained replaces the earlier
        // spring, so the horizontal bar's east edge ends up 6 pixels inside the container.
        layout.putConstraint(SpringLayout.EAST, horizontalAxisBar, -6, SpringLayout.EAST,
                plotContainer);
    }

    /**
     * 縦横軸を設定します。
     * 
     * @param horizontal
     *            horizontal axis if true
     * @return {@link SignalAxisModel}
     */
    private SignalAxisModel loadAxisModel(boolean horizontal)
    {
        // For the horizontal axis the key becomes "scattePlotOfRegions.horizontalAxisModel", and
        // the "log" and "linear" subsets below it hold the settings of each scale.
        final String axisConfigKey = String.format("%1$s.%2$sAxisModel", CONFIG_PREFIX, horizontal
                ? "horizontal" : "vertical");
        final Configuration axisConfig = config.subset(axisConfigKey);
        // Decides which of the two scales starts active; both models are always built, so the user
        // can switch scales without losing the other scale's settings.
        final boolean isLog = axisConfig.getBoolean("log", false);

        LogAxisModel logAxisModel = null;
        LinearAxisModel linearAxisModel = null;

        // Each pass creates both a log and a linear builder from that key's settings but keeps
        // only the builder that matches the key, so the log model comes from the "log" subset and
        // the linear model from the "linear" subset.
        final String[] keys = new String[] { LOG_KEY, LINEAR_KEY };
        for (final String key : keys)
        {
            final Configuration subConfig = axisConfig.subset(key);
            // A missing key means the bound is used; the builders start from the range -1 to 1,
            // which the handler replaces once data ranges are set.
            final boolean maxUsed = subConfig.getBoolean("maxUsed", true);
            final boolean minUsed = subConfig.getBoolean("minUsed", true);
            final boolean minorTicksEnabled = true;

            final float defaultMinValue = -1f;
            final float defaultMaxValue = 1f;
            final float scopeMin = subConfig.getFloat("scopeMin", Float.NaN);
            final float scopeMax = subConfig.getFloat("scopeMax", Float.NaN);
            final LogAxisModel.Builder logAxisBuilder = new LogAxisModel.Builder(new FloatRange(
                    defaultMinValue, defaultMaxValue)).minUsed(minUsed).maxUsed(maxUsed).minorTicksEnabled(minorTicksEnabled);

            // A scope is applied only when both scopeMin and scopeMax are stored; a single stored
            // bound reads back as NaN on the other side and is ignored.
            if (!Float.isNaN(scopeMin) && !Float.isNaN(scopeMax))
            {
                logAxisBuilder.scope(new FloatRange(scopeMin, scopeMax));
            }
            if (LOG_KEY.equals(key))
            {
                logAxisModel = logAxisBuilder.build();
            }

            final LinearAxisModel.Builder linearAxisBuilder = new LinearAxisModel.Builder(
                    new FloatRange(defaultMinValue, defaultMaxValue)).maxUsed(maxUsed)
                    .minUsed(minUsed).minorTicksEnabled(minorTicksEnabled);
            if (!Float.isNaN(scopeMin) && !Float.isNaN(scopeMax))
            {
                linearAxisBuilder.scope(new FloatRange(scopeMin, scopeMax));
            }

            if (LINEAR_KEY.equals(key))
            {
                linearAxisModel = linearAxisBuilder.build();
            }
        }

        // Passes the linear model first and the log model second, with the isLog flag choosing the
        // active one and an empty title until a region is assigned.
        return new SignalAxisModel(linearAxisModel, logAxisModel, isLog, "");
    }

    /**
     * Axis設定を保存する。
     * 
     * @param axisModel
     *            axisModel
     * @param horizontal
     *            横軸ならばtrue
     */
    void saveAxisModel(final SignalAxisModel axisModel, boolean horizontal)
    {
        // Uses the same key layout as loadAxisModel, so whatever is saved here is read back there
        // on the next construction.
        final String axisConfigKey = String.format("%1$s.%2$sAxisModel", CONFIG_PREFIX, horizontal
                ? "horizontal" : "vertical");
        final Configuration axisConfig = config.subset(axisConfigKey);
        final boolean isLog = axisModel.isLog();

        AxisModel model = null;

        // Configuration subsets write through to the parent configuration, so the properties set
        // on axisConfig and subConfig are what config.save() writes to disk.
        axisConfig.setProperty("log", isLog);

        final String[] keys = new String[] { LOG_KEY, LINEAR_KEY };
        for (final String key : keys)
        {

            // get axis model for the key
            if (LOG_KEY.equals(key))
            {
                model = axisModel.getLogModel();
            }
            else
            {
                model = axisModel.getLinearModel();
            }

            final Configuration subConfig = axisConfig.subset(key);
            subConfig.setProperty("maxUsed", model.isMaxUsed());
            subConfig.setProperty("minUsed", model.isMinUsed());
            // Scope bounds are stored whatever their value, so a saved scope is restored on load
            // as long as neither bound is NaN.
            subConfig.setProperty("scopeMin", model.getScopeMin());
            subConfig.setProperty("scopeMax", model.getScopeMax());
        }

        final PropertiesConfigurationLayout layout = config.getLayout();

        // Adds a comment and one blank line before the axis block's "log" entry, so each axis
        // group is marked off in the properties file.
        layout.setComment(axisConfigKey + ".log", axisConfigKey + " axis settings");
        layout.setBlancLinesBefore(axisConfigKey + ".log", 1);
        try
        {
            config.save();
        }
        catch (final ConfigurationException e)
        {
            // 例外は無視
        }
    }

    /**
     * プロットを再描画する。
     */
    final void refresh()
    {
        // Guards against calls made before the canvas field has been assigned; the cache is
        // invalidated before the repaint is requested.
        if (plotPanel != null)
        {
            plotPanel.invalidateCache();
            plotPanel.repaint();
        }
    }

    /**
     * ToolBarを生成する。
     * 
     * @return ToolBar
     */
    private JToolBar createToolBar()
    {
        // The toolbar is fixed in place; the two buttons below are marked as the first and last
        // segments of one button group.
        final JToolBar toolBar = ToolBarFactory.createToolBar("segmentedTextured");
        toolBar.setFloatable(false);

        // Windowsではボタンの余白を広げる
        Insets margin = new Insets(0, 0, 0, 0);

        // On Windows the icon-only buttons get a margin of 2 pixels vertically and 4 horizontally;
        // elsewhere they keep zero margins.
        if (SystemUtils.IS_OS_WINDOWS)
        {
            margin = new Insets(2, 4, 2, 4);
        }

        final JButton saveGraphImageButton = new JButton(new SaveGraphImageAction(this));
        saveGraphImageButton.putClientProperty("JButton.segmentPosition", "first");
        saveGraphImageButton.setHideActionText(true);
        saveGraphImageButton.setMargin(margin);
        toolBar.add(saveGraphImageButton);

        final JButton saveTextFileButton = new JButton(new SaveTextFileAction(this));
        saveTextFileButton.putClientProperty("JButton.segmentPosition", "last");
        saveTextFileButton.setHideActionText(true);
        saveTextFileButton.setMargin(margin);
        toolBar.add(saveTextFileButton);

        return toolBar;
    }

    /**
     * 表示範囲情報を更新する。
     */
    private void updateRanges()
    {
        // Maximums start at the lowest float and minimums at the highest, so the first finite
        // value replaces them; NaN and infinite coordinates are skipped on each axis separately.
        float xMax = -Float.MAX_VALUE;
        float xMin = Float.MAX_VALUE;
        float xMinPositive = Float.MAX_VALUE;

        float yMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE;
        float yMinPositive = Float.MAX_VALUE;

        // Example: points (-2, 3), (5, NaN) and (0.5, 4) give an X range of -2 to 5 with a
        // smallest positive value of 0.5, and a Y range of 3 to 4 with a smallest positive value
        // of 3, because the NaN is skipped.
        for (final ScatterPlotOfRegionsPoint point : entries)
        {
            final float x = point.x;
            if (!Float.isNaN(x) && !Float.isInfinite(x))
            {
                xMax = Math.max(xMax, x);
                xMin = Math.min(xMin, x);
                // The smallest positive value is tracked apart from the minimum because a log
                // scale cannot show zero or negative values.
                if (x > 0f)
                    xMinPositive = Math.min(xMinPositive, x);
            }

            final float y = point.y;
            if (!Float.isNaN(y) && !Float.isInfinite(y))
            {
                yMax = Math.max(yMax, y);
                yMin = Math.min(yMin, y);
                if (y > 0f)
                    yMinPositive = Math.min(yMinPositive, y);
            }
        }

        // With no positive value, the smallest positive value stays 0.
        if (xMinPositive == Float.MAX_VALUE)
        {
            xMinPositive = 0f;
        }

        if (yMinPositive == Float.MAX_VALUE)
        {
            yMinPositive = 0f;
        }

        // Any bound still at its start value means the axis saw no finite value, so the defaults
        // of 0.1 to 1 are used instead.
        if (xMax == -Float.MAX_VALUE)
        {
            xMax = defaultMaxValue;
        }

        if (xMin == Float.MAX_VALUE)
        {
            xMin = defaultMinValue;
        }

        if (yMax == -Float.MAX_VALUE)
        {
            yMax = defaultMaxValue;
        }

        if (yMin == Float.MAX_VALUE)
        {
            yMin = defaultMinValue;
        }

        // FloatRange orders its two arguments itself, so passing the maximum first still gives a
        // range from xMin to xMax.
        setXRange(new FloatRange(xMax, xMin), xMinPositive);
        setYRange(new FloatRange(yMax, yMin), yMinPositive);
    }

    /**
     * X軸の範囲をセットする。
     * 
     * @param xRange
     *            range
     * @param xMinimum
     *            X軸最小値
     */
    private void setXRange(final FloatRange xRange, float xMinimum)
    {
        // The range and smallest positive value are kept in fields and also passed to the handler
        // together with the current horizontal model.
        this.xRange = xRange;
        this.xMinPositive = xMinimum;
        axisModels.setAxisRange(horizontalAxisModel(), xRange, xMinimum);
    }

    /**
     * Y軸の範囲をセットする。
     * 
     * @param yRange
     *            range
     * @param yMinimum
     *            Y軸最小値
     */
    private void setYRange(final FloatRange yRange, float yMinimum)
    {
        this.yRange = yRange;
        this.yMinPositive = yMinimum;
        axisModels.setAxisRange(verticalAxisModel(), yRange, yMinimum);
    }

    /**
     * 座標がプロット点に含まれるかを返す。
     * 
     * @param plotPoint
     *            プロット点
     * @param point
     *            座標
     * @return 点ならばtrue
     */
    boolean isPointHit(final Point2D.Float plotPoint, final Point point)
    {
        // The hit area is a circle of diameter pointSize centred on the plot point: for (10, 10)
        // its box spans 8.5 to 11.5, so (11, 10) hits and (12, 10) misses.
        final Ellipse2D.Float ellipse = new Ellipse2D.Float(plotPoint.x - pointSize / 2,
                plotPoint.y - pointSize / 2, pointSize, pointSize);
        return ellipse.contains(point);
    }

    /**
     * 選択状態内容の変更内容を選択モデルに適用させる。
     */
    final void applySelection()
    {
        // Commits the pending buffer as the current selection, then wraps each entry in a
        // BiologicalEntrySelection to publish it.
        selectedEntries.clear();
        if (selectionBuffer != null)
        {
            selectedEntries.addAll(selectionBuffer);
        }

        Set selections = new HashSet();
        for (final Iterator i = selectedEntries.iterator(); i.hasNext();)
        {
            selections.add(new BiologicalEntrySelection((IBiologicalEntry)i.next()));
        }

        // Nothing is published until a horizontal region is set; the region manager's selected
        // region is changed before the selection is pushed to the shared model.
        if (horizontalRegion != null)
        {
            // select the horizontal region
            SubioPlatform.getInstance().getRegionManager().setSelectedRegion(horizontalRegion);

            selectionModel.setSelection((BiologicalEntrySelection[])selections
                    .toArray(new BiologicalEntrySelection[0]));
        }
    }

    /**
     * selectionBufferと新しい選択状態を統合する。
     * 
     * @param newSelectedEntries
     *            新しい選択状態
     * @param selectionMode
     *            selectionMode
     */
    private void mergeSelection(final SelectionMode selectionMode, final Set newSelectedEntries)
    {
        // The buffer restarts from the committed selection. ADD and REPLACE then add the new hits,
        // INVERT toggles each hit, and any other mode leaves the buffer equal to the committed
        // selection.
        selectionBuffer.clear();
        selectionBuffer.addAll(selectedEntries);

        if (selectionMode == SelectionMode.ADD || selectionMode == SelectionMode.REPLACE)
        {
            selectionBuffer.addAll(newSelectedEntries);
        }
        else if (selectionMode == SelectionMode.INVERT)
        {
            for (final Iterator i = newSelectedEntries.iterator(); i.hasNext();)
            {
                final IBiologicalEntry c = (IBiologicalEntry)i.next();
                // Example: with {A, B} committed and hits {B, C} in INVERT mode, B is removed and
                // C is added, so the buffer becomes {A, C}.
                if (selectionBuffer.contains(c))
                {
                    selectionBuffer.remove(c);
                }
                else
                {
                    selectionBuffer.add(c);
                }
            }
        }
    }

    /**
     * 座標のBiologicalEntryを選択する。
     * 
     * @param p
     *            座標
     * @param selectionMode
     *            選択モード
     */
    void selectAtPoint(final Point p, final SelectionMode selectionMode)
    {
        // No selection is made while the panel is not on screen, since the point conversion below
        // needs the panel's position on screen.
        if (!isShowing())
        {
            return;
        }

        if (p == null)
        {
            return;
        }

        // REPLACE empties the committed set first, so mergeSelection begins from nothing and the
        // buffer ends up holding only the new hits.
        if (selectionMode == SelectionMode.REPLACE)
        {
            selectedEntries.clear();
        }

        // This local set of hits shadows the committed selectedEntries field; only the field has
        // been cleared above.
        final Set selectedEntries = new HashSet();

        // Mouse points arrive in this panel's coordinates, while pointsByEntry holds canvas
        // coordinates, so the point is converted before hit-testing.
        final Point pointInCanvas = SwingUtilities.convertPoint(this, p, plotPanel);
        for (final Iterator i = pointsByEntry.entrySet().iterator(); i.hasNext();)
        {
            final Entry e = (Entry)i.next();
            final Set ps = (Set)e.getValue();
            for (final Iterator j = ps.iterator(); j.hasNext();)
            {
                final Point2D.Float point = (Point2D.Float)j.next();

                // An entry is added once even when several of its points are hit, because the hits
                // are collected in a set.
                if (isPointHit(point, pointInCanvas))
                {
                    selectedEntries.add(e.getKey());
                }
            }
        }

        mergeSelection(selectionMode, selectedEntries);
    }

    /**
     * 矩形の中に存在するBiologicalEntryを選択する。
     * 
     * @param selectionMode
     *            選択モード
     */
    void selectInRectangle(final SelectionMode selectionMode)
    {
        // Same flow as selectAtPoint, but the drag rectangle is converted into canvas coordinates
        // and every entry with any point inside it is collected.
        if (!isShowing())
        {
            return;
        }

        if (selectionMode == SelectionMode.REPLACE)
        {
            selectedEntries.clear();
        }

        final Set selectedEntries = new HashSet();
        // Without a drag rectangle nothing is merged, so the pending buffer keeps its previous
        // contents.
        if (dragRectangle != null)
        {
            final Rectangle rectangle = SwingUtilities.convertRectangle(this, dragRectangle,
                    plotPanel);
            for (final Iterator i = pointsByEntry.entrySet().iterator(); i.hasNext();)
            {
                final Entry e = (Entry)i.next();
                final Set ps = (Set)e.getValue();
                for (final Iterator j = ps.iterator(); j.hasNext();)
                {
                    final Point2D.Float point = (Point2D.Float)j.next();

                    if (rectangle.contains(point))
                    {
                        selectedEntries.add(e.getKey());
                    }
                }
            }

            mergeSelection(selectionMode, selectedEntries);
        }
    }

    /**
     * 矩形選択モードの場合には矩形選択領域を半透明の色で塗りつぶす。
     * 
     * @param g
     *            {@link Graphics}
     */
    @Override
    public void paint(final Graphics g)
    {
        // The rectangle is painted after the children, so it sits on top of the plot; it is in
        // this panel's coordinates, which is the space used by this Graphics.
        super.paint(g);
        if (!isShowing())
        {
            return;
        }
        if (dragRectangle != null)
        {
            Graphics2D g2 = ((Graphics2D)g);
            g2.setPaint(selectionFill);
            g2.fill(this.dragRectangle);
            g2.setPaint(selectionBorder);
            g2.draw(this.dragRectangle);
            // Cleared once it has been drawn, so a later paint shows no rectangle unless the
            // rectangle is set again before that paint.
            dragRectangle = null;
        }
    }

    /**
     * 選択モデルと表示を同期する。
     * 
     * @param selectionModel
     *            選択モデル
     */
    void syncSelection(final BiologicalEntrySelectionModel selectionModel)
    {
        // Both sets are rebuilt from the shared model, so the pending and the committed selection
        // are equal afterwards and any selection in progress here is discarded.
        this.selectionBuffer.clear();
        this.selectedEntries.clear();

        for (final BiologicalEntrySelection selection : selectionModel.getSelection())
        {
            selectionBuffer.add(selection.getEntry());
        }

        selectedEntries.addAll(this.selectionBuffer);

        repaint();
    }

    /**
     * Syncs the active entry from the new selection model and invokes global refresh of the graph.
     * 
     * @param selectionModel
     *            the selection model
     */
    void syncActiveEntry(final BiologicalEntrySelectionModel selectionModel)
    {
        // A null active selection clears the active entry instead of keeping the previous one.
        final BiologicalEntrySelection selection = selectionModel.getActive();
        if (selection == null)
        {
            activeEntry = null;
        }
        else
        {
            activeEntry = selection.getEntry();
        }
        repaint();
    }

    @Override
    public void dispose()
    {
        // The selection listener is removed from the shared model so the model no longer calls
        // into this panel; the fields are then nulled, so later selection calls on this panel must
        // not be made.
        selectedEntries.clear();
        selectionBuffer.clear();
        axisModels.resetAxes();

        // null cached properties.
        this.horizontalRegion = null;
        this.verticalRegion = null;
        if (selectionModel != null && selectionListener != null)
        {
            selectionModel.removeSelectionListener(selectionListener);
        }
        this.selectionListener = null;
        this.selectionModel = null;
        this.activeEntry = null;

        // Drops all cached canvas coordinates, so hit-testing finds nothing until the map is
        // filled again.
        pointsByEntry.clear();

    }
}
