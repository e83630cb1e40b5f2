package jp.elvera.framework.ui;

import javax.swing.JTextField;

/**
 * The text field of the path and file settings, which their input verifiers and drop handlers
 * check.
 */
public class YappyTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public YappyTextField() {
		super();
	}
}
