/*
 * Paints the connector beside a column of database rows. It draws one horizontal stub per row from
 * the left edge to the middle, a vertical bar joining the first and last stub heights just right
 * of the middle, and one line from half height to the right edge. Row positions come from
 * splitting the panel height evenly by the branch count.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * ArrangPairsWindowにおいて、IntersectionとUnionとの関係を示すパネルです。
 */
public class BranchPanel extends JPanel {

	/** 接続するデータベースの数です。 */
	private int branchCount;

	private static final float STROKE_WIDTH = 5f;
	private static final Color LINE_COLOR = new Color(203, 203, 203);

	/**
	 * パネルを生成します。
	 * @param count 接続するデータベースの数
	 */
	BranchPanel(int count) {
		branchCount = count;
	}

	/**
	 * 最終的に線を描く関数です。
	 * @param g Graphicsオブジェクト
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2D = (Graphics2D) g;
		int width = getWidth();
		int height = getHeight();

		g2D.setColor(LINE_COLOR);
		g2D.setStroke(new BasicStroke(STROKE_WIDTH));

		double horizontalOriginX = 0;
		double centralX
				= horizontalOriginX + (double) width / 2;
		for (int i = 0; i < branchCount; ++i) {
			// Each branch owns an equal slice of the height, and its stub sits at the slice
			// centre; for example, height 90 and count 3 give y values 15, 45 and 75.
			double panelHeight = ((double) height / (double) branchCount);
			double horizontalX = 0;
			double horizontalY = panelHeight / 2 + panelHeight * i;
			double variticalEndX = centralX;
			double variticalEndY = horizontalY;
			Line2D horizontal = new Line2D.Double(
					horizontalX, horizontalY,
					variticalEndX, variticalEndY);
			g2D.draw(horizontal);
		}
		// The bar runs from the first stub's y to the last stub's y (15 to 75 in the example),
		// shifted right by STROKE_WIDTH from the centre.
		Line2D central
				= new Line2D.Double(width / 2.0 + STROKE_WIDTH, height / (double) branchCount / 2,
				width / 2.0 + STROKE_WIDTH,
				height - height / (double) branchCount / 2);
		g2D.draw(central);
		// The outgoing line sits at half height, where the glue in ArrangPairsWindow centres the
		// combination box.
		Line2D variticalEnd = new Line2D.Double(width / 2.0 + STROKE_WIDTH, height / 2.0,
				width, height / 2.0);
		g2D.draw(variticalEnd);
	}

	/**
	 * Schedules WindowLauncher on the Swing event dispatch thread.
	 */
	public static void main(String[] args) {
		WindowLauncher w = new WindowLauncher();
		SwingUtilities.invokeLater(w);
	}
}
