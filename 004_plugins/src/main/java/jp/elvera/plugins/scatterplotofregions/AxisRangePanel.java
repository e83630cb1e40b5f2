/*
 * Builds a settings panel with a Correlation check box and Max/Min text fields for the vertical
 * and horizontal axes, and keeps those fields in step with the graph panel's two axis models. A
 * value typed into a field is committed by Enter or by a permanent focus loss. It is then parsed
 * through a per-axis binding, written into the axis model's scope, redrawn and saved. Changes the
 * other way arrive through the panel's "horizontalAxisModel" and "verticalAxisModel" property
 * events and reformat the fields. The constructor creates every component before registerListeners
 * runs, because that method fills the fields straight away.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import jp.elvera.framework.model.SignalAxisModel;

import org.apache.commons.lang.math.Range;

/**
 * グラフの横軸・縦軸の表示範囲を設定するパネルです。
 */
class AxisRangePanel extends JPanel {

    /**
     * Toggling this box only triggers a graph refresh; its current state is read through
     * isCorrelationSelected.
     */
    private final JCheckBox correlationBox;

    /**
     * Vertical axis bounds, shown with Max above Min inside the "Vertical Axis" group.
     */
    private final JTextField verticalMinField;
    private final JTextField verticalMaxField;

    /**
     * Horizontal axis bounds, laid out the same way inside the "Horizontal Axis" group.
     */
    private final JTextField horizontalMinField;
    private final JTextField horizontalMaxField;

    /**
     * Graph panel that owns both axis models; the listener, parser and formatter classes reach the
     * models through this package-visible field.
     */
    final ScatterPlotOfRegionsGraphPanel panel;

    //================================================================================
    // コンストラクタ
    //================================================================================

    /**
     * このクラスのインスタンスを初期化します。
     */
    public AxisRangePanel(final ScatterPlotOfRegionsGraphPanel panel) {
        // Assigned first because registerListeners, called at the end of the constructor, reads
        // the axis models through this field.
        this.panel = panel;

        // レイアウトを設定
        SpringLayout layout = new SpringLayout();

        // パネルの設定、ラベルの生成
        this.setLayout(layout);

        // Top row of the panel; the SpringLayout constraints further down stack the vertical group
        // under it and the horizontal group under that.
        this.correlationBox = new JCheckBox("Correlation");
        this.add(this.correlationBox);

        JPanel verticalPanel = new JPanel();
        this.add(verticalPanel);
        verticalPanel.setLayout(new BoxLayout(verticalPanel, BoxLayout.Y_AXIS));
        verticalPanel.setBorder(BorderFactory.createTitledBorder("Vertical Axis"));
        // Non-opaque groups and rows let this panel's background show through the titled borders.
        verticalPanel.setOpaque(false);

        // Each bound row uses a BorderLayout, so the label keeps its preferred width at the west
        // and the text field takes the rest of the row.
        JPanel verticalMaxPanel = new JPanel(new BorderLayout());
        verticalPanel.add(verticalMaxPanel);
        verticalMaxPanel.setOpaque(false);
        verticalMaxPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel verticalMaxLabel = new JLabel("Max:");
        verticalMaxPanel.add(verticalMaxLabel, BorderLayout.WEST);
        verticalMaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.verticalMaxField = new JTextField();
        verticalMaxPanel.add(this.verticalMaxField, BorderLayout.CENTER);
        this.verticalMaxField.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel verticalMinPanel = new JPanel(new BorderLayout());
        verticalPanel.add(verticalMinPanel);
        verticalMinPanel.setOpaque(false);
        verticalMinPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel verticalMinLabel = new JLabel("Min:");
        verticalMinPanel.add(verticalMinLabel, BorderLayout.WEST);
        // Giving the Min label the Max label's preferred width makes both fields in the group
        // start at the same x position.
        verticalMinLabel.setPreferredSize(new Dimension(verticalMaxLabel.getPreferredSize().width, verticalMinLabel
                .getPreferredSize().height));
        verticalMinLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.verticalMinField = new JTextField();
        verticalMinPanel.add(this.verticalMinField, BorderLayout.CENTER);
        this.verticalMinField.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel horizontalPanel = new JPanel();
        this.add(horizontalPanel);
        horizontalPanel.setOpaque(false);
        horizontalPanel.setLayout(new BoxLayout(horizontalPanel, BoxLayout.Y_AXIS));
        horizontalPanel.setBorder(BorderFactory.createTitledBorder("Horizontal Axis"));
        horizontalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel horizontalMaxPanel = new JPanel(new BorderLayout());
        horizontalPanel.add(horizontalMaxPanel);
        horizontalMaxPanel.setOpaque(false);
        horizontalMaxPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel horizontalMaxLabel = new JLabel("Max:");
        horizontalMaxPanel.add(horizontalMaxLabel, BorderLayout.WEST);
        horizontalMaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.horizontalMaxField = new JTextField();
        horizontalMaxPanel.add(this.horizontalMaxField, BorderLayout.CENTER);
        this.horizontalMaxField.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel horizontalMinPanel = new JPanel(new BorderLayout());
        horizontalPanel.add(horizontalMinPanel);
        horizontalMinPanel.setOpaque(false);
        horizontalMinPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel horizontalMinLabel = new JLabel("Min:");
        horizontalMinPanel.add(horizontalMinLabel, BorderLayout.WEST);
        // Same alignment for the horizontal group; the height comes from the vertical Min label,
        // which has the same text and so the same preferred height.
        horizontalMinLabel.setPreferredSize(new Dimension(horizontalMaxLabel.getPreferredSize().width,
                verticalMinLabel.getPreferredSize().height));
        horizontalMinLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.horizontalMinField = new JTextField();
        horizontalMinPanel.add(this.horizontalMinField, BorderLayout.CENTER);
        this.horizontalMinField.setHorizontalAlignment(SwingConstants.RIGHT);

        // 配置、パネルサイズの再計算
        layout.putConstraint(SpringLayout.NORTH, this.correlationBox, 0, SpringLayout.NORTH, this);
        // The check box is pinned only at its north and west edges, so it keeps its preferred
        // width instead of stretching.
        layout.putConstraint(SpringLayout.WEST, this.correlationBox, 0, SpringLayout.WEST, this);

        layout.putConstraint(SpringLayout.NORTH, verticalPanel, 0, SpringLayout.SOUTH, this.correlationBox);
        layout.putConstraint(SpringLayout.WEST, verticalPanel, 0, SpringLayout.WEST, this);
        // Pinning both the west and east edges to the panel stretches the vertical group to the
        // full panel width.
        layout.putConstraint(SpringLayout.EAST, verticalPanel, 0, SpringLayout.EAST, this);

        // The horizontal group starts directly under the vertical group with no gap, and is
        // stretched the same way.
        layout.putConstraint(SpringLayout.NORTH, horizontalPanel, 0, SpringLayout.SOUTH, verticalPanel);
        layout.putConstraint(SpringLayout.WEST, horizontalPanel, 0, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.EAST, horizontalPanel, 0, SpringLayout.EAST, this);

        // サイズを計算、パネルに反映
        Dimension vertSize = verticalPanel.getPreferredSize();
        Dimension horiSize = horizontalPanel.getPreferredSize();
        Dimension boxSize = this.correlationBox.getPreferredSize();
        // The size is the widest of the checkbox and axis panels by the sum of all three heights.
        // For example, a 100×20 checkbox with 150×70 and 140×70 panels and zero insets gives 150×160.
        int maxWidth = 0;
        int totalHeight = 0;

        for (Dimension panelSize : new Dimension[] { boxSize, vertSize, horiSize }) {
            if (maxWidth < panelSize.width) {
                maxWidth = panelSize.width;
            }
            // The heights are added because the check box and the two groups are stacked with zero
            // gaps by the constraints above, while the width only has to fit the widest of them.
            totalHeight += panelSize.height;
        }
        // The panel's insets are added on every side so the computed content size is not reduced
        // by any border on this panel.
        Insets insets = this.getInsets();
        Dimension panelSize = new Dimension(maxWidth + insets.left + insets.right, totalHeight + insets.top
                + insets.bottom);
        // The minimum equals the preferred size, so an enclosing layout does not shrink the panel
        // below what the checkbox and both axis panels need.
        this.setMinimumSize(panelSize);
        this.setPreferredSize(panelSize);

        // フォーカスのサイクルルートとして設定
        this.setFocusCycleRoot(true);

        // リスナ登録、初期値の設定
        registerListeners();
    }

    //================================================================================
    // リスナの登録
    //================================================================================

    /**
     * リスナを登録し、テキストフィールドに初期値を設定します。
     */
    private void registerListeners() {
        // 相関表示の切り替えリスナ
        this.correlationBox.addItemListener(new CorrelationToggleListener(this));

        // テキストフィールドへのリスナ(入力反映、フォーカス移動)
        this.horizontalMinField.addActionListener(new HorizontalMinEnterListener(this));
        // Every field gets both an Enter listener and a permanent-focus-loss listener calling the
        // same apply method, so leaving a field by Tab or mouse commits its text just as Enter
        // does.
        this.horizontalMinField.addFocusListener(new HorizontalMinFocusLostListener(this));
        this.horizontalMaxField.addActionListener(new HorizontalMaxEnterListener(this));
        this.horizontalMaxField.addFocusListener(new HorizontalMaxFocusLostListener(this));

        this.verticalMinField.addActionListener(new VerticalMinEnterListener(this));
        this.verticalMinField.addFocusListener(new VerticalMinFocusLostListener(this));
        this.verticalMaxField.addActionListener(new VerticalMaxEnterListener(this));
        this.verticalMaxField.addFocusListener(new VerticalMaxFocusLostListener(this));

        // テキストフィールドへの初期値反映
        refreshHorizontalFields();
        // The fields are filled once from the current models here, and later model replacements
        // reach them through the property change listeners added next.
        refreshVerticalFields();

        // After a property event for a replaced model, the fields are reformatted, for example
        // when the axis edit dialog commits or previews a new horizontal model.
        this.panel.addPropertyChangeListener("horizontalAxisModel",
                new HorizontalModelChangeListener(this));
        this.panel.addPropertyChangeListener("verticalAxisModel",
                new VerticalModelChangeListener(this));

        // フォーカス取得時に全選択
        SelectAllOnFocusListener sal = new SelectAllOnFocusListener(this);
        // One instance serves all four fields because it acts only on the component carried by the
        // focus event.
        this.horizontalMinField.addFocusListener(sal);
        this.horizontalMaxField.addFocusListener(sal);
        this.verticalMinField.addFocusListener(sal);
        this.verticalMaxField.addFocusListener(sal);

    }

    //================================================================================
    // 動作メソッド
    //================================================================================

    /**
     * 横軸の最小値が編集された場合のリアクションです。<br>
     * 入力された値を横軸の最小値として反映させます。
     *
     * @see #refreshHorizontalFields()
     */
    final void applyHorizontalMinScope() {
        // パーサの準備
        MinAxisBinding parser = new HorizontalMinParser(this);

        // 範囲変更を反映
        SignalAxisModel model = this.panel.horizontalAxisModel();
        // The parser gets the raw text and its result replaces the whole scope, so how an empty or
        // non-numeric entry is treated depends on MinAxisBinding; the scope is set before refresh
        // so the redraw already uses the new range.
        model.setScope(parser.parseMinimum(this.horizontalMinField.getText()));

        // データの表示更新
        this.panel.refresh();

        // モデルの保存
        this.panel.saveAxisModel(model, true);
    }

    /**
     * 横軸の最大値が編集された場合のリアクションです。<br>
     * 入力された値を横軸の最大値として反映させます。
     *
     * @see #refreshHorizontalFields()
     */
    final void applyHorizontalMaxScope() {
        // パーサの準備
        MaxAxisBinding parser = new HorizontalMaxParser(this);

        // 範囲変更を反映
        SignalAxisModel model = this.panel.horizontalAxisModel();
        // Same order as the minimum case: the parsed range replaces the scope, then the graph is
        // refreshed, then the model is saved with true for the horizontal axis.
        model.setScope(parser.parseMaximum(this.horizontalMaxField.getText()));

        // データの表示更新
        this.panel.refresh();

        // モデルの保存
        this.panel.saveAxisModel(model, true);
    }

    /**
     * 縦軸の最小値が編集された場合のリアクションです。<br>
     * 入力された値を縦軸の最小値として反映させます。
     *
     * @see #refreshVerticalFields()
     */
    final void applyVerticalMinScope() {
        // パーサの準備
        MinAxisBinding parser = new VerticalMinParser(this);

        // 範囲変更を反映
        SignalAxisModel model = this.panel.verticalAxisModel();
        // Vertical counterpart of applyHorizontalMinScope; the save call passes false so the model
        // is stored as the vertical axis.
        model.setScope(parser.parseMinimum(this.verticalMinField.getText()));

        // データの表示更新
        this.panel.refresh();

        // モデルの保存
        this.panel.saveAxisModel(model, false);
    }

    /**
     * 縦軸の最大値が編集された場合のリアクションです。<br>
     * 入力された値を縦軸の最大値として反映させます。
     *
     * @see #refreshVerticalFields()
     */
    final void applyVerticalMaxScope() {
        // パーサの準備
        MaxAxisBinding parser = new VerticalMaxParser(this);

        // 範囲変更を反映
        SignalAxisModel model = this.panel.verticalAxisModel();
        // Parsed through VerticalMaxParser, which gives the binding the vertical model, and then
        // refreshed and saved like the other three apply methods.
        model.setScope(parser.parseMaximum(this.verticalMaxField.getText()));

        // データの表示更新
        this.panel.refresh();

        // モデルの保存
        this.panel.saveAxisModel(model, false);
    }

    /**
     * 横軸の値フィールドを、実態とあった値に更新させます。<br>
     * 書式整形は {@link HorizontalMinFormatter} 及び {@link HorizontalMaxFormatter} から行います。
     *
     * @see #applyHorizontalMinScope()
     * @see #applyHorizontalMaxScope()
     */
    final void refreshHorizontalFields() {
        MinAxisBinding horizontalMinBinding = new HorizontalMinFormatter(this);
        MaxAxisBinding horizontalMaxBinding = new HorizontalMaxFormatter(this);

        // The model is fetched from the panel on each call, so a model swapped in by
        // setHorizontalAxisModel is reflected rather than a stale one.
        SignalAxisModel model = this.panel.horizontalAxisModel();
        Range scope = model.getScope();

        // Both bounds are formatted from the same Range, so the two fields always show one
        // consistent scope.
        this.horizontalMinField.setText(horizontalMinBinding.formatMinimum(scope));
        this.horizontalMaxField.setText(horizontalMaxBinding.formatMaximum(scope));

    }

    /**
     * 縦軸の値フィールドを、実態とあった値に更新させます。<br>
     * 書式整形は {@link VerticalMinFormatter} 及び {@link VerticalMaxFormatter} から行います。
     *
     * @see #applyVerticalMinScope()
     * @see #applyVerticalMaxScope()
     */
    final void refreshVerticalFields() {
        // フォーマッタを準備
        MinAxisBinding verticalMinBinding = new VerticalMinFormatter(this);
        MaxAxisBinding verticalMaxBinding = new VerticalMaxFormatter(this);

        SignalAxisModel model = this.panel.verticalAxisModel();
        // Reads the vertical model's current scope afresh, as refreshHorizontalFields does for the
        // horizontal model.
        Range scope = model.getScope();

        // 値を反映
        this.verticalMinField.setText(verticalMinBinding.formatMinimum(scope));
        // Overwrites whatever the user had typed in the vertical Max field with the formatted
        // model value.
        this.verticalMaxField.setText(verticalMaxBinding.formatMaximum(scope));
    }

    //================================================================================
    // その他のメソッド
    //================================================================================

    /**
     * 相関表示のチェックボックスの状態を返します。
     *
     * @return チェックされていれば {@code true}
     */
    boolean isCorrelationSelected() {
        // Reads the check box directly on each call, so no separate flag has to be kept in step
        // with it.
        return this.correlationBox.isSelected();
    }
}
