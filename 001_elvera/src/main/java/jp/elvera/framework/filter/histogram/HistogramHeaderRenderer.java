/*
 * Wraps a default header renderer: it takes that renderer's label, draws an axis into an image as
 * wide as the column header and TABLE_HEADER_HEIGHT high, then shows the image as the label icon
 * with empty text. The axis bounds are fixed at construction. The Scale value chooses between
 * evenly spaced value ticks and one tick per power of ten, where the bounds are read as exponents.
 */
package jp.elvera.framework.filter.histogram;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.SystemUtils;

/**
 *
 * ヒストグラムペインのカラムヘッダーに横軸を描画するレンダラー
 *
 */
public class HistogramHeaderRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private final static Logger logger = Logger.getLogger(HistogramHeaderRenderer.class.getName());

	private final TableCellRenderer defaultRenderer;
	/**
	 * Fixed pixel height of the axis image, independent of the header rectangle's height.
	 */
	public final static int TABLE_HEADER_HEIGHT = 20;
	/**
	 * The log axis draws minor ticks only when the column is wider than this many pixels.
	 */
	private static final int MINOR_TICK_MIN_WIDTH = 200;
	/**
	 * On a linear axis these are values; on a log axis they are exponents, and labels are 10
	 * raised to each integer between them.
	 */
	private int maxXaxis;
	private int minXaxis;
	private Scale scale;

	/**
	 * <code>maxXinIntex, minXinIntex</code> で示されるヒストグラム軸（横軸）を表示する。<br>
	 * <code>minXinIntex == maxXinIntex</code>の場合は <code>maxXinIntex</code>に1を加える。<br>
	 * ヒストグラム軸は書き出すが、ヒストグラムそのものは描画しない（Paintはセルレンダラーが行う）。
	 *
	 * @param argDefaultRenderer デフォルトのヘッダーレンダラー
	 * @param argMaxXinIntex ヒストグラムの一軸にする極大値
	 * @param argMinXinIntex ヒストグラムの一軸にする極小値
	 * @param argScale 軸のスケール
	 */
	public HistogramHeaderRenderer(TableCellRenderer argDefaultRenderer, int argMaxXinIntex, int argMinXinIntex, Scale argScale) {
		defaultRenderer = argDefaultRenderer;
		maxXaxis = argMaxXinIntex;
		minXaxis = argMinXinIntex;
		scale = argScale;
		// Equal bounds would make the range zero: niceStep would then multiply 0 forever, and the
		// log axis would draw no ticks. Widening the range turns 5..5 into 5..6.
		if (argMinXinIntex == argMaxXinIntex) {
			maxXaxis += 1;
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {

		// The default renderer must return a JLabel, which is then given the axis icon.
		JLabel retValue = (JLabel) defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
		// Only the width of the header cell is used; the image height stays fixed.
		final Rectangle rect = table.getTableHeader().getHeaderRect(c);

		if (SystemUtils.IS_OS_WINDOWS) {

			// 余計な border を取得しないように対処
			retValue.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		}

		final int width = rect.width;
		final int height = TABLE_HEADER_HEIGHT;

		// A zero-width column skips drawing, because BufferedImage rejects a zero width.
		if (width > 0) {

			final BufferedImage bufImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

			// Clear the label insets.
			final Insets i = retValue.getInsets();
			i.set(0, 0, 0, 0);
			retValue.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			Graphics2D g2 = (Graphics2D) bufImg.getGraphics();

			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setPaint(Color.BLACK);
			Font font = g2.getFont().deriveFont(8.0f);

			g2.setFont(font);

			// The label baseline sits at the font height plus 3 pixels, and the ruler is one pixel
			// below it.
			int fontHeight = (int) font.getStringBounds("1", g2.getFontRenderContext()).getHeight();
			int topPaddingHeight = 3;
			int labelY = fontHeight + topPaddingHeight;

			int rulerY = labelY + 1;

			// Draw a ruler.
			g2.drawLine(0, rulerY, width, rulerY);

			// Any value other than LINEAR, including null, takes the log branch.
			if (scale == Scale.LINEAR) {

				drawLinearAxis(g2, width, labelY, rulerY);

			} else {

				drawLogAxis(g2, width, labelY, rulerY);
			}

			g2.dispose();

			retValue.setText("");
			retValue.setIconTextGap(0);
			retValue.setIcon(new ImageIcon(bufImg));
		}

		return retValue;
	}

	// ---- private ----

	private void drawLinearAxis(Graphics2D g2d, int width, int labelY, int rulerY) {

		// With min 0, max 37 and width 200: step is 5, ticks is 7.4 and minorStep is
		// (int)(200/7.4) = 27.
		double step = niceStep(minXaxis, maxXaxis);
		double delta = maxXaxis - minXaxis;
		double ticks = delta / step;
		// Pixels per step, truncated; when steps are narrower than one pixel this is 0 and nothing
		// is drawn.
		int minorStep = (int) (width / ticks);

		// check if minor step too small..
		if (minorStep > 0) {
			// offset from minXaxis to the first multiple of step
			int minValue = (int) (Math.ceil(minXaxis / step) * step - minXaxis);
			// Counts whole steps from the first multiple. For 0..37 with step 5 it gives (int)7.4
			// = 7, so the labels are 0, 5, …, 30.
			int valCount = (int) ((maxXaxis + minValue - minXaxis) / step);
			String[] histAxisData = new String[valCount];
			NumberFormat nf = NumberFormat.getNumberInstance();
			for (int i = 0; i < histAxisData.length; i++) {

				double val = minXaxis + minValue + step * i;
				histAxisData[i] = nf.format(val);
			}

			for (int i = 0; i < histAxisData.length; i++) {
				// Adds the fraction of a step before the first multiple. For min 3 and step 5, the
				// offset is 2, and label i sits at (0.4 + i) × minorStep.
				int xPos = (int) ((minValue / step + i) * minorStep);
				String str = histAxisData[i];

				g2d.drawString(str, xPos + 1, labelY - 1);
				// Each tick runs from 2 pixels above the ruler to 5 below it.
				g2d.drawLine(xPos, rulerY - 2, xPos, rulerY + 5);
			}
		}
	}

	private void drawLogAxis(Graphics2D g2d, int width, int labelY, int rulerY) {
		// One label per integer exponent from min to max inclusive; min -1 and max 2 give 0.1, 1,
		// 10 and 100.
		String[] histAxisData = new String[maxXaxis - minXaxis + 1];
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(10); // 小数点以下10桁以上の数値はとりあえず扱わない

		for (int i = 0; i < histAxisData.length; i++) {
			double val = Math.pow(10, minXaxis + i);
			histAxisData[i] = nf.format(val);
		}
		float diff = 0;

		int range = maxXaxis - minXaxis;
		// Guards the division by range below.
		if (range > 0) {

			for (int i = 0; i < histAxisData.length; i++) {
				// Decade i starts at i × width / range; with width 300 and range 3, labels fall at
				// 0, 100, 200 and 300.
				diff = (float) ((i * width)) / range;

				String str = histAxisData[i];

				g2d.drawString(str, diff + 1, labelY - 1);
				g2d.drawLine((int) diff, rulerY - 2, (int) diff, rulerY + 5);
				if (width > MINOR_TICK_MIN_WIDTH) {
					// minor ticks at 2..9 times each power of ten
					for (int j = 2; j < 10; j++) {
						// Minor ticks sit log10(j) of the way through a decade, so j = 2 falls
						// about 0.301 of the decade width past the major tick.
						int xPos = (int) ((i + Math.log10(j)) * width / range);
						g2d.drawLine(xPos, rulerY, xPos, rulerY + 2);

					}
				}
			}
		}
	}

	// chooses the axis label step from the magnitude of (max - min)
	private double niceStep(double min, double max) {
		double range = max - min;
		double exp = 1.0;

		// Normalises the range into [1, 10) while tracking the power of ten. A range of 37 becomes
		// 3.7 × 10, so the step is 5; a range of 700 becomes 7 × 100, so the step is 100.
		while (range >= 10.0) {
			range /= 10.0;
			exp *= 10.0;
		}

		while (range < 1.0) {
			range *= 10.0;
			exp /= 10.0;
		}

		if (range >= 5.0) {
			return 1.0 * exp;
		} else if (range >= 1.0) {
			return 0.5 * exp;
		} else {
			return 0.2 * exp;
		}
	}
}
