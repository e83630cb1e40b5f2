/*
 * Builds the execution window: a settings grid at the top, the scatter graph panel in the centre
 * and a Close button at the bottom. Every widget starts from the values held in the shared
 * parameter object. Listeners then link widget edits, parameter changes, Run and Close.
 * updateRunState keeps Run disabled, and marks the first missing region list in red, until both
 * region lists are set. dispose clears the window's references and releases the graph panel before
 * the frame itself.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import jp.elvera.framework.ui.DefaultSetTextFieldFocusListener;
import jp.elvera.framework.ui.IntegerDocument;
import jp.elvera.framework.ui.RegionLabel;
import jp.elvera.plugins.analysis.StrandTreat;
import jp.elvera.plugins.common.PluginConfigWrapper;
import jp.elvera.plugins.common.SearchModeKind;

/**
 * 実行ウィンドウです。
 */
public class ScatterPlotOfRegionsWindow extends JFrame {

  private static final Logger logger = Logger.getLogger(ScatterPlotOfRegionsWindow.class
      .getName());

  /**
   * スキャッターグラフのモデルです。
   */
  ScatterPlotOfRegionsModel model;

  /**
   * スキャッターグラフのパラメータです。
   */
  ScatterPlotOfRegionsParameter parameter;

  /**
   * Red text naming the first missing region list; empty once both are set.
   */
  private JLabel statusLabel;
  private JButton runButton;

  /**
   * 相対位置の選択コンボボックスです。
   */
  JComboBox relativePositionBox;

  /**
   * 相対位置の画像ラベルです。
   */
  JLabel positionImageLabel;

  /**
   * StrandTreatの「考慮」ラジオボタンです。
   */
  JRadioButton considerButton;

  @SuppressWarnings("unused")
  private JRadioButton ignoreButton;

  /**
   * 「Distance」テキストフィールドです。
   */
  JTextField distanceField;

  /**
   * 「Fringe」テキストフィールドです。
   */
  JTextField fringeField;

  /**
   * Region1選択ラベルです。
   */
  RegionLabel region1Label;

  /**
   * Region2選択ラベルです。
   */
  RegionLabel region2Label;

  JRadioButton wholeButton;

  @SuppressWarnings("unused")
  private JRadioButton blocksButton;

  private JButton closeButton;

  /**
   * Created in layoutComponents and released in dispose.
   */
  ScatterPlotOfRegionsGraphPanel graphPanel;

  private PluginConfigWrapper config;

  /**
   * initialize(...)を実行します。
   * 
   * @param model
   * @param parameter
   * @param iconImage
   * @param config
   */
  ScatterPlotOfRegionsWindow(ScatterPlotOfRegionsModel model,
      ScatterPlotOfRegionsParameter parameter, ImageIcon iconImage,
      PluginConfigWrapper config) {
    // All three fields must be set before initialize, because layoutComponents reads the parameter
    // and passes the config to the graph panel.
    this.model = model;
    this.parameter = parameter;
    this.config = config;
    initialize(iconImage);
  }

  /**
   * GUIのコンポーネントを初期化します。
   * 
   * @param iconImage アイコンイメージ
   */
  private void initialize(ImageIcon iconImage) {
    setTitle("Scatter Plot of Regions");
    setAlwaysOnTop(true);
    setIconImage(iconImage.getImage());

    // Layout must come first: addListeners attaches to the widget fields it creates, and
    // updateRunState reads the region labels, status label and Run button.
    layoutComponents();
    addListeners();

    updateRunState();
  }

  /**
   * コンポーネントを配置します。
   */
  private void layoutComponents() {
    setLayout(new BorderLayout());

    add(createControlPanel(), BorderLayout.NORTH);
    this.graphPanel = new ScatterPlotOfRegionsGraphPanel(this.config);
    add(this.graphPanel, BorderLayout.CENTER);
    add(createButtonPanel(), BorderLayout.SOUTH);
  }

  /**
   * 設定用のパネルを作成して返します。
   * 
   * @return 設定用のJPanel
   */
  private JPanel createControlPanel() {
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout());

    JPanel settingsPanel = new JPanel();
    controlPanel.add(settingsPanel, BorderLayout.CENTER);
    settingsPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 0));

    // One GridBagConstraints object is reused for every cell, so any field not reset keeps its
    // previous value. Captions sit in column 0, anchored east, and inputs in column 1, anchored
    // west.
    GridBagLayout layout = new GridBagLayout();
    settingsPanel.setLayout(layout);
    GridBagConstraints constraints = new GridBagConstraints();

    // region list1用のコンポーネント

    // ラベル
    constraints.insets = new Insets(0, 0, 1, 0);
    JLabel region1Caption = new JLabel("Region List1:");
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.EAST;
    layout.setConstraints(region1Caption, constraints);
    settingsPanel.add(region1Caption);

    // 入力ボックス
    this.region1Label = new RegionLabel(this.parameter.getRegion1());
    this.region1Label.setPlaceholder("Drop a Regioin.");
    this.region1Label.setPreferredSize(new Dimension(200, this.region1Label
        .getPreferredSize().height));
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 2, 1, 0);
    // weightx 1 lets column 1 take the extra width; it is reset to 0 for the next caption. The
    // insets of (0, 2, 1, 0) then carry over to every later cell.
    constraints.weightx = 1;
    layout.setConstraints(this.region1Label, constraints);
    settingsPanel.add(this.region1Label);

    // region list2用のコンポーネント

    // ラベル
    JLabel region2Caption = new JLabel("Region List2:");
    constraints.gridx = 0;
    constraints.gridy++;
    constraints.gridwidth = 1;
    constraints.weightx = 0;
    constraints.anchor = GridBagConstraints.EAST;
    layout.setConstraints(region2Caption, constraints);
    settingsPanel.add(region2Caption);

    // 入力ボックス
    this.region2Label = new RegionLabel(this.parameter.getRegion2());
    this.region2Label.setPlaceholder("Drop a Regioin.");
    this.region2Label.setPreferredSize(new Dimension(200, this.region2Label
        .getPreferredSize().height));
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 2, 1, 0);
    layout.setConstraints(this.region2Label, constraints);
    settingsPanel.add(this.region2Label);

    // 位置条件用のコンポーネント

    // ラベル
    JLabel relativePositionCaption = new JLabel("Relative Positions:");
    constraints.gridx = 0;
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.EAST;
    layout.setConstraints(relativePositionCaption, constraints);
    settingsPanel.add(relativePositionCaption);

    // ドロップダウンリスト
    this.relativePositionBox = new JComboBox(new DefaultComboBoxModel());
    // The combo offers every RegionOverlapMode, and the parameter's current value is preselected.
    for (RegionOverlapMode item : RegionOverlapMode.allValues()) {
      this.relativePositionBox.addItem(item);
    }
    this.relativePositionBox.setSelectedItem(this.parameter.getRelativePosition());
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    layout.setConstraints(this.relativePositionBox, constraints);
    settingsPanel.add(this.relativePositionBox);

    // 画像
    this.positionImageLabel = new JLabel(this.parameter.getPositionImage());
    // The position image sits on its own row under the combo box, in the input column.
    constraints.gridx = 1;
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.WEST;
    layout.setConstraints(this.positionImageLabel, constraints);
    settingsPanel.add(this.positionImageLabel);

    // distance用のコンポーネント

    // ラベル
    JLabel distanceCaption = new JLabel("Distance:");
    constraints.gridx = 0;
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.EAST;
    layout.setConstraints(distanceCaption, constraints);
    settingsPanel.add(distanceCaption);

    // 入力ボックス
    this.distanceField = new JTextField(8);
    this.distanceField.setHorizontalAlignment(JTextField.RIGHT);
    this.distanceField.addFocusListener(new DefaultSetTextFieldFocusListener(String
        .valueOf(this.parameter.getDistance())));
    // The IntegerDocument replaces the field's document and with it any text, which is why setText
    // follows it. The focus listener gets the parameter's value at build time.
    this.distanceField.setDocument(new IntegerDocument());
    this.distanceField.setText(String.valueOf(this.parameter.getDistance()));
    // Distance is editable only for relative positions other than OVERLAPPING, matching the
    // initial parameter value.
    this.distanceField
        .setEnabled(this.parameter.getRelativePosition() != RegionOverlapMode.OVERLAPPING);
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    layout.setConstraints(this.distanceField, constraints);
    settingsPanel.add(this.distanceField);

    // fringe用のコンポーネント

    // ラベル
    JLabel fringeCaption = new JLabel("Fringe:");
    constraints.gridx = 0;
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.EAST;
    layout.setConstraints(fringeCaption, constraints);
    settingsPanel.add(fringeCaption);

    // 入力ボックス
    this.fringeField = new JTextField(8);
    this.fringeField.setHorizontalAlignment(JTextField.RIGHT);
    this.fringeField.addFocusListener(new DefaultSetTextFieldFocusListener(String
        .valueOf(this.parameter.getFringe())));
    this.fringeField.setDocument(new IntegerDocument());
    this.fringeField.setText(String.valueOf(this.parameter.getFringe()));
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    layout.setConstraints(this.fringeField, constraints);
    settingsPanel.add(this.fringeField);

    // strand treat用のコンポーネント

    // ラベル
    JLabel strandTreatCaption = new JLabel("Strand Treat:");
    constraints.gridx = 0;
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.EAST;
    layout.setConstraints(strandTreatCaption, constraints);
    settingsPanel.add(strandTreatCaption);

    // ラジオボタン
    JPanel strandTreatPanel = new JPanel();
    strandTreatPanel.setLayout(new BoxLayout(strandTreatPanel, BoxLayout.X_AXIS));
    this.considerButton = new JRadioButton(StrandTreat.CONSIDER.toString());
    this.ignoreButton = new JRadioButton(StrandTreat.IGNORE.toString());
    ButtonGroup strandTreatGroup = new ButtonGroup();
    for (JRadioButton button : new JRadioButton[] { this.considerButton,
        this.ignoreButton }) {
      strandTreatPanel.add(button);
      strandTreatGroup.add(button);
    }
    // Any strand treatment other than CONSIDER, including null, selects the ignore button.
    if (this.parameter.getStrandTreat() == StrandTreat.CONSIDER) {
      this.considerButton.setSelected(true);
    } else {
      this.ignoreButton.setSelected(true);
    }
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    layout.setConstraints(strandTreatPanel, constraints);
    settingsPanel.add(strandTreatPanel);

    // search mode用のコンポーネント

    // ラベル
    JLabel searchModeCaption = new JLabel("Search Mode:");
    constraints.gridx = 0;
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.EAST;
    layout.setConstraints(searchModeCaption, constraints);
    settingsPanel.add(searchModeCaption);

    // ラジオボタン
    JPanel searchModePanel = new JPanel();
    searchModePanel.setLayout(new BoxLayout(searchModePanel, BoxLayout.X_AXIS));
    this.wholeButton = new JRadioButton(SearchModeKind.WHOLE.getValue());
    this.blocksButton = new JRadioButton(SearchModeKind.BLOCKS.getValue());
    ButtonGroup searchModeGroup = new ButtonGroup();
    for (JRadioButton button : new JRadioButton[] { this.wholeButton,
        this.blocksButton }) {
      searchModePanel.add(button);
      searchModeGroup.add(button);
    }
    // Any search mode other than WHOLE selects the blocks button.
    if (this.parameter.getSearchMode() == SearchModeKind.WHOLE) {
      this.wholeButton.setSelected(true);
    } else {
      this.blocksButton.setSelected(true);
    }
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    layout.setConstraints(searchModePanel, constraints);
    settingsPanel.add(searchModePanel);

    // 実行ボタン用のコンポーネント
    JPanel actionPanel = new JPanel();
    actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.X_AXIS));
    actionPanel.add(Box.createHorizontalGlue());

    // ラベル
    this.statusLabel = new JLabel("");
    this.statusLabel.setForeground(Color.red);
    actionPanel.add(this.statusLabel);

    // ボタン
    this.runButton = new JButton("Run");
    // Starts disabled; only updateRunState enables it.
    this.runButton.setEnabled(false);
    actionPanel.add(this.runButton);

    // ボタン用のパネルを追加
    constraints.gridx = 0;
    constraints.gridy++;
    // The action panel spans the row and fills it horizontally, so the leading glue pushes the
    // status label and Run button to the right edge.
    constraints.gridwidth = 3;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints(actionPanel, constraints);
    settingsPanel.add(actionPanel);

    controlPanel.add(new JSeparator(), BorderLayout.SOUTH);

    return controlPanel;
  }

  /**
   * ボタンのパネルを作成して返します。
   * 
   * @return ボタン用のJPanel
   */
  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel();

    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));

    buttonPanel.add(Box.createHorizontalGlue());
    this.closeButton = new JButton("Close");
    buttonPanel.add(this.closeButton);

    return buttonPanel;
  }

  /**
   * イベントリスナを登録します。
   */
  @SuppressWarnings("unchecked")
  private void addListeners() { // NO_UCD

    // The window follows parameter changes, and each widget pushes user edits into the parameter.
    // Region labels report drops through their "regionLabel.region" property.
    this.parameter.addPropertyChangeListener(new WindowPropertyChangeListener(this));
    this.region1Label.addPropertyChangeListener("regionLabel.region",
        new Region1Updater(this));
    this.region2Label.addPropertyChangeListener("regionLabel.region",
        new Region2Updater(this));
    this.relativePositionBox.addItemListener(new RelativePositionListener(this));
    StrandTreatListener strandTreatListener = new StrandTreatListener(this);
    this.considerButton.addItemListener(strandTreatListener);
    this.ignoreButton.addItemListener(strandTreatListener);
    this.distanceField.addKeyListener(new DistanceFieldListener(this));
    this.fringeField.addKeyListener(new FringeFieldListener(this));
    SearchModeListener searchModeListener = new SearchModeListener(this);
    this.wholeButton.addItemListener(searchModeListener);
    this.blocksButton.addItemListener(searchModeListener);
    this.runButton.addActionListener(new RecalculateActionListener(this));
    this.closeButton.addActionListener(new WindowCloseListener(this));
  }

  /**
   * このウィンドウで
   * 「Run」ボタンの押下を許可/不許可します。
   * RegionList1とRegionList2が設定されているときに許可します。
   */
  final void updateRunState() {
    // Each call first clears any red highlight and disables Run, so a label fixed since the last
    // call returns to normal.
    this.runButton.setEnabled(false); // 既定は実行不許可
    this.region1Label.setBackground(getBackground());
    this.region1Label.setOpaque(false);
    this.region2Label.setBackground(getBackground());
    this.region2Label.setOpaque(false);
    // Focus stays put while the distance or fringe field has it, so typing there is not
    // interrupted by a jump to a region label.
    boolean requestFocus = true;
    if (this.distanceField.hasFocus() || this.fringeField.hasFocus()) {
      requestFocus = false;
    }
    // Region 1 is checked first: when both are missing, only list 1 is marked and named in the
    // status text.
    if (this.parameter.getRegion1() == null) {
      this.statusLabel.setText("Region List1 is not set.");
      this.region1Label.setBackground(Color.red);
      this.region1Label.setOpaque(true);
      if (requestFocus) {
        this.region1Label.requestFocusInWindow();
      }
      return;
    } else if (this.parameter.getRegion2() == null) {
      this.statusLabel.setText("Region List2 is not set.");
      this.region2Label.setBackground(Color.red);
      this.region2Label.setOpaque(true);
      if (requestFocus) {
        this.region2Label.requestFocusInWindow();
      }
      return;
    }
    this.statusLabel.setText("");
    this.runButton.setEnabled(true);
  }

  /**
   * このウィンドウに割り当てられていたリソースをすべて開放します。
   */
  @Override
  public void dispose() {
    logger.finest("dispose in");
    // After this, methods that read the parameter, such as updateRunState, would throw
    // NullPointerException.
    this.model = null;
    this.parameter = null;
    if (this.region1Label != null) {
      // Clearing the labels' regions drops their references to the selected region lists.
      this.region1Label.setRegion(null);
    }
    if (this.region2Label != null) {
      this.region2Label.setRegion(null);
    }
    // The graph panel is released before the frame's own resources.
    this.graphPanel.dispose();
    super.dispose();
  }
}
