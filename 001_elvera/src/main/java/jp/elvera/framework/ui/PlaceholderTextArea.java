package jp.elvera.framework.ui;

import java.awt.Graphics;

import javax.swing.JTextArea;

/**
 * A text area that shows a grey hint while it is empty. The hint is only painted: getText() stays
 * empty.
 */
public class PlaceholderTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

	private final String placeholder;

	public PlaceholderTextArea(String placeholder) {
		super();
		this.placeholder = placeholder;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		PlaceholderTextField.paintPlaceholder(this, g, placeholder, false);
	}
}
