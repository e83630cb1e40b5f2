/*
 * Builds a JFrame whose window icons come from UIManager entries. Each constructor passes its
 * arguments to JFrame and then calls initialize, which installs UI defaults and sets the icons
 * before the frame is shown.
 */
package jp.elvera.ui.component;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * A frame gives icons.
 * アイコンを持ったフレーム。
 */
public class IconFrame extends JFrame {

	public IconFrame() throws HeadlessException {
		super();
		initialize();
	}

	public IconFrame(GraphicsConfiguration gc) {
		super(gc);
		initialize();
	}

	public IconFrame(String title, GraphicsConfiguration gc) {
		super(title, gc);
		initialize();
	}

	public IconFrame(String title) throws HeadlessException {
		super(title);
		initialize();
	}

	/**
	 * Installs both sets of defaults before reading icons. The keys read below are looked up in
	 * UIManager, so the values must be registered before the loop runs.
	 */
	private void initialize() {
		FrameworkComponentUtilities.installDefaults();
		ComponentUtilities.installDefaults();
		var imageList = new ArrayList<Image>();
		for(var key : ComponentUtilities.WINDOW_ICON_KEYS) {
			// Each key must map to an ImageIcon in UIManager. The cast and the getImage call both
			// depend on a non-null ImageIcon value.
			ImageIcon icon = (ImageIcon)UIManager.get(key);
			imageList.add(icon.getImage());
		}
		setIconImages(imageList);
	}

	/**
	 * Demo entry point that builds and shows a 400x300 frame, centred on screen, on the event
	 * dispatch thread.
	 */
	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				IconFrame frame = new IconFrame();
				frame.setSize(400, 300);
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}

	private static final long serialVersionUID = 6295162169321659724L;
}
