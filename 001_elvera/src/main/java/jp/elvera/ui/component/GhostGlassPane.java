package jp.elvera.ui.component;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Transparent overlay that draws an image at half opacity at a given point. It paints nothing
 * while the image is null.
 */
public class GhostGlassPane extends JPanel {

	private static final long serialVersionUID = -609007178687143821L;
	private final AlphaComposite composite;
	private BufferedImage image = null;
	private Point location = new Point();
	private final JPanel invisiblePanel;

	public GhostGlassPane() {
		setOpaque(false);
		// SRC_OVER at alpha 0.5 blends the image at half strength over whatever lies underneath.
		composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		invisiblePanel = new JPanel();
		add(invisiblePanel);
		invisiblePanel.setVisible(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (image == null) {
			return;
		}
		final Graphics2D g2 = (Graphics2D) g;
		g2.setComposite(composite);
		g2.drawImage(image, (int) location.getX(), (int) location.getY(), null);
	}

	/**
	 * get an invisible panel.
	 *
	 * @return an invisible panel.
	 */
	public JPanel getInvisiblePanel() {
		return invisiblePanel;
	}

	/**
	 * set an buffered image.
	 *
	 * @param image a buffered image.
	 */
	public void setImage(BufferedImage image) {
		// Neither setter repaints; callers must trigger a repaint to see the change.
		this.image = image;
	}

	/**
	 * get a point.
	 *
	 * @return a point.
	 */
	public Point getPoint() {
		// A copy is returned, but setPoint keeps the caller's Point itself, so later changes to it
		// move the drawn image.
		return (Point) location.clone();
	}

	/**
	 * set a point.
	 *
	 * @param location a point.
	 */
	public void setPoint(Point location) {
		this.location = location;
	}

}
