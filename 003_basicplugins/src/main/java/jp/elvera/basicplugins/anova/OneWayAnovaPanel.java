/*
 * Provides the tab panel for one-way ANOVA, filling in its base class's settings and then building
 * itself. The constructor runs configure, which sets the labels, the tab name and the allowed
 * ANOVA, value and post-hoc test types. It then runs initialize and last adds a ResultPanel on the
 * east side. clearResult empties that panel's table. A main method shows the panel alone in a test
 * frame with the system look and feel.
 */
package jp.elvera.basicplugins.anova;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.security.InvalidParameterException;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * One-way ANOVA panel.
 */
@SuppressWarnings("serial")
public class OneWayAnovaPanel extends AnovaPanelBase {

  /**
   * Set this panel's attributes.
   *
   * @return true
   */
  private boolean configure() {

    paramTableLabel = "Select Variable";

    paramTestLabel = "Post-hoc Test";

    tabName = "1-way";

    anovaTypeItems = new AnovaType[] {
        AnovaType.ONE_WAY_ANOVA,
    };

    // These are the two value types that RunActionListener and the plugin's list naming tell
    // apart.
    valueTypeItems = new ValueType[] {
        ValueType.P_VALUE,
        ValueType.BH_FDR,
    };

    // NONE and TUKEY are the two items AnovaPlugin's test type listener reacts to.
    testTypeItems = new TestType[] {
        TestType.NONE,
        TestType.TUKEY,
    };

    return true;
  }

  static final Logger logger = Logger.getLogger(OneWayAnovaPanel.class.getName());

  /**
   * Constructs an ANOVA panel.
   *
   * @param title
   *          the tab name.
   * @throws InvalidParameterException
   */
  public OneWayAnovaPanel(String title) {

    super(title);

    // Set some conditions.

    if (!configure()) {
      logger.warning("parameter error.");
      throw new InvalidParameterException();
    }

    initialize();

    {
      // Created only after initialize, because the ResultPanel constructor attaches a
      // RunActionListener to this panel's runButton.
      rightPanel = new ResultPanel(this, "Result");

      add(rightPanel, BorderLayout.EAST); // right PANEL
    }
  }

  /**
   * Replaces the result table with an empty table.
   */
  public void clearResult() {

    ((ResultPanel) rightPanel).clearTable();
  }

  /**
   * Main method to test run this panel.
   *
   * @param args
   *          not used.
   */
  public static void main(String[] args) {

    try {
      UIManager.getInstalledLookAndFeels();
      UIManager
          .setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ex) {
      ex.printStackTrace();
    }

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

    String title = "1-way";

    JFrame frame = new JFrame();
    frame.setPreferredSize(new Dimension(640, 480));
    // Closing this test window ends the whole JVM through System.exit.
    frame.addWindowListener(new ExitOnCloseAdapter());

    OneWayAnovaPanel panel = new OneWayAnovaPanel(title);
    frame.getContentPane().add(panel);
    frame.pack();
    frame.setVisible(true);
  }
}
