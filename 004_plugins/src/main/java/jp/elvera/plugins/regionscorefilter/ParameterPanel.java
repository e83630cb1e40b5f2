/*
 * Builds the filter parameter form with GroupLayout: a drop-target label for a region list, and a
 * score row holding a sign combo and value fields. The value fields sit in a CardLayout with a
 * single-field card and a two-field range card. Edits reach document listeners and sign choices
 * reach an item listener, each given this panel. A CardSwitcher listens to the model's "sign"
 * property. setRegion updates the label's text, track and icon from a region.
 */
package jp.elvera.plugins.regionscorefilter;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jp.elvera.framework.filter.Sign;
import jp.elvera.framework.model.IRegion;
import jp.elvera.plugins.common.TrackLabel;
import jp.elvera.plugins.common.TrackLabelTransferHandler;

public class ParameterPanel extends JPanel {

  private static final Logger LOGGER = Logger.getLogger(ParameterPanel.class
      .getName());

  /**
   * These card names are the CardLayout keys and must match the names passed to cardPanel.add.
   */
  private static final String NORMAL_CARD = "Normal";
  private static final String RANGE_CARD = "Range";

  /**
   * Shared filter model; its cutoffs seed the text fields and its sign seeds the combo selection.
   */
  FilterModel model;

  TrackLabel regionLabel;
  JComboBox signCombo;
  JPanel cardPanel;

  /** Create panel with controls.
   * @param m the model on which operations will be applied. */
  ParameterPanel(final FilterModel m) {
    this.model = m;
    buildLayout();
  }

  private void buildLayout() {
    final GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    setBorder(new EmptyBorder(2, 2, 2, 2));
    final JLabel regionLbl = new JLabel("Region List:");
    regionLabel = new TrackLabel();
    regionLabel.setPlaceholder("Drop a Region List.");
    regionLabel.setTransferHandler(new TrackLabelTransferHandler(regionLabel,
        false));
    // Track changes on the label, such as a dropped region list, are routed to a
    // TrackChangeListener.
    regionLabel.addPropertyChangeListener(TrackLabel.TRACK_PROPERTY,
        new TrackChangeListener(this));
    final JLabel scoreLbl = new JLabel("Score to Filter:");
    final JPanel scoreUI = new JPanel();
    scoreUI.setLayout(new BoxLayout(scoreUI, BoxLayout.X_AXIS));
    scoreUI.add(new JLabel("score"));
    scoreUI.add(Box.createHorizontalStrut(15));
    signCombo = new JComboBox(new DefaultComboBoxModel(Sign.getNumericals()));
    signCombo.setAlignmentY(JComboBox.CENTER_ALIGNMENT);
    signCombo.setAlignmentX(JComboBox.CENTER_ALIGNMENT);
    // Width is capped at 50 px while keeping the preferred height, so BoxLayout cannot stretch the
    // combo.
    signCombo.setMaximumSize(new Dimension(50, signCombo.getPreferredSize().height));
    scoreUI.add(signCombo);
    // Selected before bindListeners adds the item listener, so this initial selection does not
    // reach SignChangeListener.
    signCombo.setSelectedItem(model.getSign());
    scoreUI.add(Box.createHorizontalStrut(15));
    // parameters
    cardPanel = new JPanel();
    // CardLayout shows one card at a time; the first card added (NORMAL_CARD) is the one shown
    // initially.
    final CardLayout cardLayout = new CardLayout();
    cardPanel.setLayout(cardLayout);
    scoreUI.add(cardPanel);
    // normal
    final JPanel panelOne = new JPanel();
    panelOne.setLayout(new BoxLayout(panelOne, BoxLayout.X_AXIS));
    panelOne.add(createValueField(ChoiceMode.ONE));
    panelOne.add(Box.createHorizontalGlue());
    cardPanel.add(panelOne, NORMAL_CARD);
    // range
    final JPanel panelTwo = new JPanel();
    panelTwo.setLayout(new BoxLayout(panelTwo, BoxLayout.X_AXIS));
    // Each card has its own cutoff1 field, so two separate text fields are bound to cutoff1.
    panelTwo.add(createValueField(ChoiceMode.ONE));
    panelTwo.add(new JLabel(" < value < "));
    panelTwo.add(createValueField(ChoiceMode.TWO));
    panelTwo.add(Box.createHorizontalGlue());
    cardPanel.add(panelTwo, RANGE_CARD);
    scoreUI.add(Box.createHorizontalGlue());

    // Horizontally, there is a column of right-aligned captions and a column of controls that may
    // grow to Short.MAX_VALUE.
    final GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
    hGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
        .addComponent(regionLbl).addComponent(scoreLbl));
    hGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(regionLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
            Short.MAX_VALUE).addComponent(scoreUI, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
            Short.MAX_VALUE));
    layout.setHorizontalGroup(hGroup);
    // Vertically, there are two rows, each centering a caption against its control.
    final GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
    vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
        .addComponent(regionLbl).addComponent(regionLabel));
    vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
        .addComponent(scoreLbl).addComponent(scoreUI));
    layout.setVerticalGroup(vGroup);

    // GroupLayout inserts gaps between components and at the container edges automatically.
    layout.setAutoCreateGaps(true);
    layout.setAutoCreateContainerGaps(true);
    bindListeners();
  }

  /** Link signcombo and value fields to change their view state
   * to reflect {@link Sign} category. */
  private void bindListeners() {
    signCombo.addItemListener(new SignChangeListener(this));
    model.addPropertyChangeListener("sign",
        new CardSwitcher(this));
  }

  /** @param choice determine which textField will be used. */
  private JTextField createValueField(final ChoiceMode choice) {
    // The maximum size is set to the preferred size, so BoxLayout keeps the field at three columns
    // instead of widening it.
    final JTextField value = new JTextField(3);
    value.setMaximumSize(new Dimension(value.getPreferredSize().width, value
        .getPreferredSize().height));
    value.setHorizontalAlignment(JTextField.RIGHT);
    // ONE fields start from cutoff1 with min listeners; every other field starts from cutoff2 with
    // max listeners. String.valueOf shows 1f as "1.0" and 0.5f as "0.5".
    if (ChoiceMode.ONE == choice) {
      value.setText(String.valueOf(model.getCutoff1()));
      value.getDocument().addDocumentListener(
          new MinValueListener(this));
      value.addAncestorListener(new InitialMinFieldListener(this));
    } else {
      value.setText(String.valueOf(model.getCutoff2()));
      value.getDocument().addDocumentListener(
          new MaxValueListener(this));
      value.addAncestorListener(new InitialMaxFieldListener(this));
    }

    return value;
  }

  /** Change the region label to reflect {@code region}.
   * @param region the region to show, or null to clear the label. */
  void setRegion(final IRegion region) {
    // Reference comparison: the same region object, or null when no track is set, returns without
    // touching the label.
    if (region == (IRegion) regionLabel.getTrack()) {
      return;
    }
    if (region != null) {
      regionLabel.setText(region.getName());
      regionLabel.setTrack(region);
      final Icon icon;
      // The icon depends on hasValue. UIManager returns null for an undefined key, and the label
      // then shows no icon.
      if (region.hasValue()) {
        icon = UIManager.getIcon("subio.valuedRegionIcon");
      } else {
        icon = UIManager.getIcon("subio.regionIcon");
      }
      regionLabel.setIcon(icon);
    } else {
      // Clearing resets the text and track but leaves the previous icon in place.
      regionLabel.setText("");
      regionLabel.setTrack(null);
    }
  }

}
