package jp.elvera.normalize;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A non-opaque panel with a BorderLayout, so that the block it sits in shows through.
 */
public class TransparentPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public TransparentPanel() {
		super(new BorderLayout());
		setOpaque(false);
	}

	/**
	 * @param component placed in the center of the panel
	 */
	public TransparentPanel(Component component) {
		this();
		add(component, BorderLayout.CENTER);
	}
}
