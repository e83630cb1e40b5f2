/*
 * Keeps one shared, transparent overlay panel that draws a translucent picture of what is being
 * dragged. Transfer handlers paint the dragged cells into an image, set it with the press offset
 * and make the pane visible; DnDUtils installs it as the window's glass pane, moves it by updating
 * the screen location and hides it by clearing the image.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

import javax.swing.CellRendererPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * ドラッグ・アンド・ドロップの処理をおこなう際に取得する、親のペイン
 * 
 */
@SuppressWarnings("serial")
public class DnDGlassPane extends JPanel {

	/** インスタンス */
	private static DnDGlassPane instance;
	
	/** セルをペインティングするためのペイン */
	private final CellRendererPane cellRendererPane;

	/** α値 */
	private final AlphaComposite composite;

	/** ドラッグしているもの */
	private java.awt.Image draggedImage = null;
	
	/** マウスの座標 */
	private Point location = new Point();

	/** マウスのオフセット */
	private Point mouseOffset = new Point();

	/**
	 * コンストラクタ
	 */
	private DnDGlassPane() {
		// 透明
		setOpaque(false);
		// α値
		composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8F);
		// Handlers borrow this renderer pane to paint cells into the drag image.
		cellRendererPane = new CellRendererPane();
	}

	/**
	 * 親のペインを返します
	 * @return 親のペイン
	 */
	public static DnDGlassPane getGlassPane() {
		// Created on the first call; every caller gets the same pane, so only one drag picture can
		// be shown at a time.
		if (instance == null) {
			instance = new DnDGlassPane();
		}

		return instance;
	}

	/**
	 * セルレンダラーペインを返します
	 * @return セルレンダラーペイン
	 */
	public CellRendererPane getCellRendererPane() {
		return cellRendererPane;
	}

	/**
	 * ドラッグ中のイメージを返します
	 * @return イメージ
	 */
	public Image getDraggedImage() {
		return draggedImage;
	}
	
	/**
	 * ドラッグ中のイメージを設定します
	 * @param draggedImage イメージ
	 */
	public void setDraggedImage(Image draggedImage) {
		this.draggedImage = draggedImage;
	}
	
	/**
	 * 座標を設定します
	 * @param p 座標
	 */
	public void setPoint(Point p) {
		this.location = p;
	}

	/**
	 * マウスのオフセットを返します
	 * @return マウスのオフセット
	 */
	public Point getMouseOffset() {
		return mouseOffset;
	}
	
	/**
	 * マウスのオフセットをセットします
	 * @param p マウスの座標
	 */
	public void setMouseOffset(Point p) {
		this.mouseOffset = p;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		if (draggedImage == null) {
			return;
		}

		// 描画
		Graphics2D g2 = (Graphics2D) g;
		g2.setComposite(composite);
		// The stored point is in screen coordinates; converting a copy keeps it intact for the
		// next repaint. A point at screen (500,300) with the pane's origin at screen (100,50)
		// draws the image at (400,250).
		Point pt = (Point) location.clone();
		SwingUtilities.convertPointFromScreen(pt, this);
		g2.drawImage(draggedImage, pt.x, pt.y, null);
	}

}
