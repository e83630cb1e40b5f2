/*
 * Builds and shows a modeless, always-on-top window for comparing sample groups by one-way ANOVA.
 * The window holds a tabbed pane with a single OneWayAnovaPanel, above a right-aligned row of
 * Preview, Save, Save A Unit List and Cancel buttons. The constructor builds every component while
 * the frame stays hidden. execute binds the panel to the platform's selected series, clears the
 * previous result and shows the frame. Save and Cancel clicks go through ButtonActionListener3,
 * which reads this class's package-visible fields and calls saveMeasurementList; that method names
 * the panel's list and opens a save window.
 */
package jp.elvera.basicplugins.anova;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jp.elvera.basicplugins.PluginIcons;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.SaveMeasurementListWindow;

/**
 * A plugin to compare signal intensities between sample groups using
 * one-way ANOVA.
 */
@SuppressWarnings("serial")
public class AnovaPlugin implements IActionPlugin {

  // Window components
  JFrame frame;
  /**
   * Serves both as the window title and as the plugin label returned by getLabel.
   */
  private final String title = "Compare Multiple Groups";
  private JButton previewButton;
  JButton saveListButton, saveUnitListButton, cancelButton;
  JTabbedPane tabbedPane;
  private OneWayAnovaPanel anovaPanel;
  private JPanel buttonPanel;

  static final Logger logger = Logger.getLogger(AnovaPlugin.class.getName());

  public AnovaPlugin() {
    buildUi();
  }

  // Building Swing components.
  private void buildUi() {

    // Setup main window
    {
      frame = new JFrame();

      // Set to the modeless window icon
      frame.setIconImage(PluginIcons.getIcon().getImage());

      frame.setTitle(title);
      frame.setAlwaysOnTop(true);
    }

    Container contentPane = frame.getContentPane();
    ((JComponent) contentPane).setBorder(new EmptyBorder(5, 5, 5, 5));
    // Children stack top to bottom in the order they are added, so the tabbed pane sits above the
    // button row.
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

    // Setup JTabbedPane
    {
      tabbedPane = new JTabbedPane();
      contentPane.add(tabbedPane, BorderLayout.CENTER);

      // Setup OneWayAnovaPanel instance.

      anovaPanel = new OneWayAnovaPanel("1-way");

      anovaPanel.setPreview(true);

      {
        anovaPanel.setLayout(new BoxLayout(anovaPanel, BoxLayout.X_AXIS));
      }

      tabbedPane.addTab("1-way", anovaPanel);

      // Add item listener for TestType combo box
      anovaPanel.setItemListenerForTestType(e -> {
        logger.fine("e=" + e.getItem());
        // Items are compared by their toString, so an item matches whether it is a TestType
        // constant or its string form. Any other item leaves the buttons as they are.
        if (e.getItem().toString().equals(TestType.NONE.toString())) {

          saveListButton.setText("Save List");
          saveUnitListButton.setVisible(false);

        } else if (e.getItem().toString().equals(TestType.TUKEY.toString())) {

          saveListButton.setText("Save Selected Lists");
          saveUnitListButton.setVisible(true);
        }
      });
    }

    // Setup buttons.
    {
      buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      // Leading glue takes up the spare width, pushing every button added after it to the right
      // edge.
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.setBorder(new EmptyBorder(4, 0, 0, 0));

      contentPane.add(buttonPanel);
    }

    // Setup Preview Button
    {
      previewButton = new JButton("Preview");
      previewButton.addActionListener(e -> {
        logger.fine("previewButton is clicked");
        anovaPanel.replaceSelectionModel(true);
      });

      buttonPanel.add(previewButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
    }

    // Setup Save List Button
    {
      saveListButton = new JButton("Save List");
      buttonPanel.add(saveListButton);
      // Each button gets its own ButtonActionListener3, which tells the buttons apart by event
      // source.
      saveListButton.addActionListener(new ButtonActionListener3(this));
      buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));

      // Setup Save A Unit List Button

      saveUnitListButton = new JButton("Save A Unit List");
      saveUnitListButton.setVisible(false);
      buttonPanel.add(saveUnitListButton);
      saveUnitListButton.addActionListener(new ButtonActionListener3(this));
      buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));

      // Setup Cancel button.
      cancelButton = new JButton("Cancel");
      buttonPanel.add(cancelButton);
      cancelButton.addActionListener(new ButtonActionListener3(this));

      contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }
  }

  /**
   * Show modeless dialog of SaveMeasurementListWindow
   *
   * @return boolean ture measurement list is not empty otherwise false.
   */
  final boolean saveMeasurementList() {

    IMeasurementList list = anovaPanel.getMeasurementList();

    // A null or empty list opens no window and returns false, a flag ButtonActionListener3
    // ignores. Any other list must be a DefaultMeasurementList, since the next step casts it to
    // rename it.
    if (list == null || list.size() == 0) {
      logger.info("invalid measurement list");
      return false;
    }

    ((DefaultMeasurementList) list).setName(buildListName());

    JDialog dialog = new SaveMeasurementListWindow(frame, false, list);

    dialog.setSize(350, 350);
    // A null reference component centres the dialog on the screen.
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);

    return true;
  }

  /**
   * Discards any window resources that this plugin is using.
   */
  public void dispose() {
    // Hides the frame after the panel's own dispose, so a later execute call can show this same
    // window again.
    anovaPanel.dispose();
    frame.setVisible(false);;
  }

  /**
   * Launches this plugin. Makes the plugin GUI visible.
   *
   * @param args
   *          Not used.
   */
  @Override
  public void execute(Object args) {

    // Rebinding happens on every launch, so reopening picks up whichever series is selected then
    // and drops the previous run's result.
    if (anovaPanel != null) {
      anovaPanel.getSeriesPanelInfo(); // Set current SeriesPanel

      // Get the selected Series
      ISeries currentModel = SubioPlatform.getInstance()
          .getSeriesManager().getSelectedElement();

      anovaPanel.setSeriesAppModel(currentModel);

      anovaPanel.clearResult();
    }

    // The preferred size feeds pack, giving a 640 by 480 window that is then centred on screen.
    frame.setPreferredSize(new Dimension(640, 480));
    frame.pack();

    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  /**
   * Returns null. Not used.
   */
  public Component getComponent() {
    return null;
  }

  /**
   * Returns the string label for this plugin.
   */
  public String getLabel() {
    return title;
  }

  /**
   * Returns the icon for this plugin's label.
   */
  public Icon getLabelIcon() {
    return PluginIcons.getIcon();
  }

  /**
   * Returns null. Not used.
   */
  public IPreference getPreference() {
    return null;
  }

  /**
   * Returns the unique ID of this plugin.
   */
  public String getID() {
    return this.getClass().getName();
  }

  /**
   * Builds a name such as "ANOVA Q<t on [D1] except [C]", where t is the formatted threshold. That
   * example is a BH_FDR run on dataset D1 with groups A, B and C, of which only A and B were
   * tested. A P_VALUE run gives P instead of Q, and any other value type gives no letter.
   */
  private String buildListName() {

    // An empty delimiter makes the joiner plain concatenation, so each add supplies its own
    // spacing.
    StringJoiner bf = new StringJoiner("");
    bf.add("ANOVA ");

    String symbol = "";
    switch (anovaPanel.getValueType()) {
      case P_VALUE:
        symbol = "P";
        break;
      case BH_FDR:
        symbol = "Q";
        break;
      default:
    }

    bf.add(symbol)
        .add("<")
        .add(PluginIcons.formatNumber(anovaPanel.getThreshold()))
        .add(" on ");

    // Dataset name
    final IDataset dst = anovaPanel.dataset;
    bf.add("[").add(dst.getName()).add("]");

    // Partial sample groups
    final ISampleGroup[] allGrps = dst.getSampleGroups();
    final List<ISampleGroup> selectedGrps = anovaPanel.targetSampleGroups;
    // Groups are compared by count. When fewer were selected than the dataset holds, each dataset
    // group that contains does not find is listed.
    if (allGrps.length != selectedGrps.size()) {

      bf.add(" except [");
      StringJoiner comma = new StringJoiner(", ");

      // Append unselected Sample Group names
      Arrays.stream(allGrps).filter(g -> !selectedGrps.contains(g))
          .forEach(g -> comma.add(g.getName()));
      bf.add(comma.toString()).add("]");
    }

    return bf.toString();
  }

  /**
   * Main method for testing.
   *
   * @param args
   *          Not used.
   */
  public static void main(String[] args) {

    // Standalone launch: all Swing setup runs on the event dispatch thread.
    SwingUtilities.invokeLater(() -> {

      try {
        UIManager.getInstalledLookAndFeels();
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      // Rewrites every font default to the Menu.font family while keeping each entry's own style
      // and size.
      Font systemFont = UIManager.getFont("Menu.font");
      Enumeration<Object> keys = UIManager.getDefaults().keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        Object value = UIManager.get(key);
        if (value instanceof Font) {
          Font f = (Font) value;
          Font newFont = new Font(systemFont.getName(), f.getStyle(), f.getSize());
          UIManager.put(key, newFont);
        }
      }

      final AnovaPlugin plugin = new AnovaPlugin();
      plugin.execute(null);
    });
  }
}
