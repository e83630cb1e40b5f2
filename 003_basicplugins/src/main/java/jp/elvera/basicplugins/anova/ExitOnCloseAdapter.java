package jp.elvera.basicplugins.anova;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseAdapter extends WindowAdapter {

  /**
   * Exits the application when the window is closing.
   */
  @Override
  public void windowClosing(WindowEvent e) {

    // Ends the whole JVM. It is attached by the standalone test window.
    System.exit(0);
  }
}
