/*
 * Draws an image into its own bounds instead of using JLabel's icon. Given a non-empty file name,
 * it loads that file on every paint and fits it to the label while keeping its aspect ratio;
 * otherwise it draws a placeholder icon from UIManager at original size, centred. The label
 * registers itself as its mouse listener only for a non-empty file name, so double-click opening
 * and the hand cursor apply only to real images.
 */
package jp.elvera.ui.analysis.information;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.ui.component.ComponentUtilities;

public class ImageViewLabel extends JLabel implements MouseListener {

	private static final Logger LOGGER
			= Logger.getLogger(ImageViewLabel.class.getName());

	private static final long serialVersionUID = 6548544667721576496L;

	private String imageFileName = null;

	/**
	 * A null or empty name leaves the label without a mouse listener, so it shows the placeholder
	 * and ignores clicks and hover.
	 */
	ImageViewLabel(String imageFileName) {
		this.imageFileName = imageFileName;
		if (imageFileName != null && !imageFileName.isEmpty()) {
			this.addMouseListener(this);
		}
	}

	/**
	 * There is no super call, so JLabel's own text, icon and border are never painted. Only the
	 * image is drawn.
	 */
	@Override
	public void paint(Graphics g) {
		if (imageFileName != null && !imageFileName.isEmpty()) {
			// A new ImageIcon is built from the file on each repaint; ImageIcon waits for the
			// image to load, so its size is known before scaling.
			ImageIcon imageIcon = new ImageIcon(this.imageFileName);
			Image image = imageIcon.getImage();
			drawAdjustSizeImage(g, image);
		} else {
			// Requires UIManager defaults to hold an ImageIcon under this key; anything else fails
			// the cast or the getImage call.
			ImageIcon imageIcon
					= (ImageIcon) UIManager.getIcon("subio.sampleImage");
			Image image = imageIcon.getImage();
			drawOriginalSizeImage(g, image);
		}
	}

	/**
	 * オリジナルサイズで描画します．
	 * ウィンドウより大きい場合は，左上から表示させる
	 * ウィンドウより小さい場合は，元画像サイズで中央に表示させる
	 * @param g
	 * @param image
	 */
	private void drawOriginalSizeImage(Graphics g, Image image) {
		// Example: a 60x40 image in a 100x50 label gets margins of 20 and 5. A 150x40 image in the
		// same label gets a horizontal margin of 0, so it starts at the left edge and is clipped
		// on the right.
		int width = image.getWidth(this);
		int height = image.getHeight(this);
		int thisWidth = this.getWidth();
		int thisHeight = this.getHeight();

		// 画像描画位置を中央にするために
		int marginWidth = 0;
		int marginHeight = 0;

		if (thisWidth > width) {
			marginWidth = (int) ((thisWidth - width) / 2.0);
		}
		if (thisHeight > height) {
			marginHeight = (int) ((thisHeight - height) / 2.0);
		}
		g.drawImage(image, marginWidth, marginHeight, width, height, this);
	}

	/**
	 * アスペクト比維持して，ラベルのサイズに合わせて描画する．
	 * ただし，ラベルのサイズよりもイメージが小さい場合は，
	 * 元画像サイズで中央に表示させる．
	 * @param g
	 * @param image
	 */
	private void drawAdjustSizeImage(Graphics g, Image image) {
		// Example in an 80x50 label: a 200x100 image gives ratios of 0.4 and 0.5 and is drawn
		// 80x40 with a top margin of 5. A 100x200 image gives ratios of 0.8 and 0.25 and is drawn
		// 25x50 with a left margin of 27.
		int width = image.getWidth(this);
		int height = image.getHeight(this);
		int thisWidth = this.getWidth();
		int thisHeight = this.getHeight();

		// 長さ　１．０　を基準に考えるようにする。
		// ratioWidth が1.0 より大きくなったということは、
		// 元画像のほうが小さいということになる。
		double ratioWidth = thisWidth / (double) width;
		double ratioHeight = thisHeight / (double) height;

		// 描画後の画像
		int displayWidth;
		int displayHeight;

		// 画像描画位置間隔
		int marginWidth;
		int marginHeight;

		// Both ratios must exceed 1.0. An image that fits one dimension exactly goes to a scaling
		// branch, where a ratio of 1.0 leaves that dimension unchanged. Example: a 40x30 image in
		// an 80x50 label is drawn unscaled with margins of 20 and 10.
		if (ratioWidth > 1.0 && ratioHeight > 1.0) {
			// ウィンドウより小さい場合は、オリジナルサイズで中央に表示させる
			displayWidth = width;
			displayHeight = height;
			marginWidth = (int) ((thisWidth - width) / 2.0);
			marginHeight = (int) ((thisHeight - height) / 2.0);
		} else if (ratioWidth > ratioHeight) {
			// 高さに合わせて縮小する
			displayWidth = (int) (width * ratioHeight);
			displayHeight = thisHeight;

			marginWidth = (thisWidth - displayWidth) / 2;
			marginHeight = 0;

		} else {
			displayWidth = thisWidth;
			displayHeight = (int) (height * ratioWidth);
			marginWidth = 0;
			marginHeight = (thisHeight - displayHeight) / 2;
		}
		g.drawImage(image, marginWidth, marginHeight,
				displayWidth, displayHeight, this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (imageFileName == null) {
			return;
		}
		if (e.getClickCount() >= 2) {
			try {
				ComponentUtilities.open(new File(imageFileName));
			} catch (IllegalArgumentException ex) {
				String message = "Failed to open " + imageFileName + ".";
				JOptionPane.showMessageDialog(
						this, message,
						"Error", JOptionPane.ERROR_MESSAGE);
				LOGGER.log(Level.WARNING, message, ex);
			} catch (UnsupportedOperationException ex) {
				String message = "Failed to open " + imageFileName + ".";
				JOptionPane.showMessageDialog(
						this, message,
						"Error", JOptionPane.ERROR_MESSAGE);
				LOGGER.log(Level.WARNING, message, ex);
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Only labels with a file name show the hand cursor; leaving the label always restores the
		// default cursor.
		if (imageFileName != null) {
			Cursor c = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			Component p = (Component) e.getSource();
			p.setCursor(c);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		Cursor c = Cursor.getDefaultCursor();
		Component p = (Component) e.getSource();
		p.setCursor(c);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// do nothing
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// do nothing
	}

	/**
	 * テスト用main関数
	 * @param args
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels();
					UIManager.setLookAndFeel(
							UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				Font menuFont = UIManager.getFont("Menu.font");
				Enumeration<Object> enumeration
						= UIManager.getDefaults().keys();
				while (enumeration.hasMoreElements()) {
					Object key = enumeration.nextElement();
					Object value = UIManager.get(key);
					if (value instanceof Font) {
						Font base = (Font) value;
						UIManager.put(key, new Font(
								menuFont.getName(),
								base.getStyle(), base.getSize()));
					}
				}

				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setPreferredSize(new Dimension(200, 100));

				Container container = frame.getContentPane();

				String imageFileName
						= "C:\\Users\\sampleuser\\Pictures\\20061231\\20061231.jpg";
				ImageViewLabel label = new ImageViewLabel(imageFileName);

				container.add(label);

				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
