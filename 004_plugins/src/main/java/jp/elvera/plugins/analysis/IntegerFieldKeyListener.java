/*
 * Refreshes the coverage icon after a key is released, but only while the fringe field holds a
 * valid integer.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * 整数テキストフィールドリスナ。
 *
 */
class IntegerFieldKeyListener implements KeyListener {

  /**
   * 親ウィンドウへの参照
   */
  final SummarizeWindow window;

  /**
   * コンストラクタ
   *
   * @param window ウィンドウへの参照
   */
  IntegerFieldKeyListener(final SummarizeWindow window) {
    this.window = window;
  }

  @Override
  public void keyTyped(final KeyEvent event) {
  }

  @Override
  public void keyReleased(final KeyEvent event) {
    try {
      // The parsed value is discarded; the parse only checks that the text is valid. Text that is
      // not an integer, including empty text, leaves the icon unchanged.
      Integer.parseInt(window.fringeField.getText());
      window.updateCoverageIcon();
    } catch (NumberFormatException e) {
    }
  }

  @Override
  public void keyPressed(final KeyEvent event) {
  }
}
