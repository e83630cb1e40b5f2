/*
 * Focus listener for text fields: gaining focus selects all the text, and losing focus with an
 * empty field puts the placeholder back. The event source must be a JTextField, or the cast throws
 * ClassCastException.
 */
package jp.elvera.framework.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

public class DefaultSetTextFieldFocusListener
  implements FocusListener
{
  private final String placeholder;


  public DefaultSetTextFieldFocusListener(String placeholder)
  {
    this.placeholder = placeholder;
  }

  public void focusGained(FocusEvent e)
  {
    JTextField textfield = (JTextField)e.getSource();
    textfield.setSelectionStart(0);
    textfield.setSelectionEnd(textfield.getText().length());
  }

  public void focusLost(FocusEvent e)
  {
    JTextField textfield = (JTextField)e.getSource();
    if (textfield.getText().length() == 0)
      textfield.setText(this.placeholder);
  }
}
