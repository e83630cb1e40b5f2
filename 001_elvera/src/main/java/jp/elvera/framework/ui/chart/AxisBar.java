/*
 * A Swing panel that draws one chart axis from a SignalAxisModel. It draws tick marks at the
 * model's tick locations, the formatted tick values, and the model's title and subtitle:
 * horizontally for X_AXIS, and with the titles rotated for Y_AXIS. calculatePreferredSize measures
 * the same pieces on an offscreen image to size the panel before it is shown. paintComponent draws
 * them and, as it goes, recomputes the margins and the preferred size. The margins, exposed by
 * getAxisInsets, record how far the end labels overhang the tick span. setModel moves one cached
 * listener from the old model to the new one.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.text.FloatFormat;

import org.apache.commons.lang.math.FloatRange;

/**
 * 軸の形式を設定可能なバーを作成するためのクラス
 * 
 */
public class AxisBar extends JPanel {

	/**
	 * シリアルUID
	 */
	private static final long serialVersionUID = -8859157097027188017L;

	/**
	 * x軸を表す定数
	 */
	public static final int X_AXIS = 0;

	/**
	 * y軸を表す定数
	 */
	public static final int Y_AXIS = 1;

	// ===============================================
	// 属性
	// ===============================================

	/**
	 * 波形表示用のデータモデル
	 */
	protected SignalAxisModel model;

	/**
	 * 軸
	 */
	protected int axis;

	/**
	 * 軸の線を表示させるかを示すフラグ
	 */
	protected boolean axisLineIsVisible = false;

	/**
	 * 目盛りの表示・不表示
	 */
	protected boolean tickLabelsAreVisible = true;

	/**
	 * 目盛りの短線の表示・不表示
	 */
	protected boolean tickMarksAreVisible = true;

	/**
	 * 単位の表示・不表示
	 */
	protected boolean labelsAreVisible = true;

	/**
	 * 副タイトルの表示・非表示
	 */
	protected boolean subTitleVisible = true;

	/**
	 * 軸の目盛りの長さ
	 */
	protected float tickMarkLength = 5;

	/**
	 * 目盛りの色
	 */
	protected Color tickColor = IChartPanel.MAJOR_LINE_COLOR;

	/**
	 * 軸の色
	 */
	protected Color axisLineColor = IChartPanel.MAJOR_LINE_COLOR;

	/**
	 * 上余白
	 */
	protected int topMargin = 0;

	/**
	 * 左余白
	 */
	protected int leftMargin = 0;

	/**
	 * 下余白
	 */
	protected int bottomMargin = 0;

	/**
	 * 右余白
	 */
	protected int rightMargin = 0;

	/**
	 * プロパティ変更通知リスナ
	 */
	private PropertyChangeListener propertyChangeListener;

	/**
	 * 軸を指定するコンストラクタ
	 * 
	 * @param axis
	 *            軸の選択
	 */
	public AxisBar(final int axis) {

		// Only 0 and 1 are accepted. This constructor leaves model null, so nothing beyond the
		// background is drawn until setModel is called.
		if (axis != X_AXIS && axis != Y_AXIS) {
			throw new java.lang.IllegalArgumentException("wrong axis");
		}
		this.axis = axis;

	}

	/**
	 * 座標作成用のデータモデルと軸を指定するコンストラクタ
	 * 
	 * @param model
	 *            設定軸
	 * @param axis
	 *            軸の選択
	 */
	public AxisBar(SignalAxisModel model, final int axis) {
		// setModel sizes the panel while axis still holds its default 0 (X_AXIS), so the size is
		// computed again at the end once the real axis is stored.
		setModel(model);

		if (axis != X_AXIS && axis != Y_AXIS) {
			throw new java.lang.IllegalArgumentException("wrong axis");
		}
		this.axis = axis;
		calculatePreferredSize();
	}

	/**
	 * 望ましいサイズを計算します。
	 */
	void calculatePreferredSize() {
		if (model == null) {
			return;
		}

		// A throwaway 1x1 image supplies a Graphics2D for font metrics even before the panel is
		// displayed. It is disposed before the size is set.
		Graphics2D g2 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		// The same 10pt font is used in paintComponent, so measured tick labels match the drawn
		// ones.
		g2.setFont(getFont().deriveFont(10.0f));

		float[] majorTickValues = model.getMajorTickValues();
		float[] majorTickLocations = model.getMajorTickLocations();

		float preferredWidth = 0;
		float preferredHeight = 0;

		if (axis == X_AXIS) {

			if (axisLineIsVisible) {
				preferredHeight += 1;
			}

			if (tickMarksAreVisible) {
				preferredHeight += tickMarkLength;
				if (!tickLabelsAreVisible) {
					// When ticks are shown without labels, the width estimate is one pixel per
					// tick.
					preferredWidth = majorTickLocations.length;
				}
			}

			if (tickLabelsAreVisible) {
				String[] labels = new String[majorTickValues.length];
				for (int i = 0, length = labels.length; i < length; i++) {
					labels[i] = IChartPanel.DECIMAL_FORMAT.format(majorTickValues[i]);
				}

				// Labels are centred on their ticks, so the left margin is half the width of the
				// first label at a non-negative location. For example, a 30px label gives 15.
				leftMargin = 0;
				for (int i = 0, length = majorTickLocations.length; i < length; i++) {
					if (0 <= majorTickLocations[i]) {
						leftMargin = (int) Math.ceil(measure(labels[i], g2).getWidth() / 2.0);
						break;
					}
				}

				rightMargin = 0;
				int width = getWidth();
				for (int i = majorTickLocations.length - 1; 0 <= i; i--) {
					if (majorTickLocations[i] <= width) {
						rightMargin = (int) Math.ceil(measure(labels[labels.length - 1], g2).getWidth() / 2.0);
						break;
					}
				}
				for (int i = 0, length = labels.length; i < length; i++) {
					preferredWidth += measure(labels[i], g2).getWidth();
				}

				// Adds a gap of one tick length plus one row of label height, taken from the first
				// label.
				preferredHeight += tickMarkLength + measure(labels[0], g2).getHeight();
			}

			if (labelsAreVisible) {
				preferredHeight += tickMarkLength;
				// Titles are measured at 12pt, which is the size paintComponent draws them at.
				g2.setFont(g2.getFont().deriveFont(12f));

				String label = model.getTitleLabel();

				// The model's title and subtitle must be non-null. An empty string adds no space.
				if (!label.isEmpty()) {
					Rectangle2D bound = measure(label, g2);
					preferredHeight += bound.getHeight();
					preferredWidth = Math.max(preferredWidth, (float) bound.getWidth());
				}

				if (subTitleVisible) {
					String subTitleLabel = model.getSubTitleLabel();
					if (!subTitleLabel.isEmpty()) {
						Rectangle2D bound = measure(subTitleLabel, g2);
						preferredHeight += bound.getHeight();
						preferredWidth = Math.max(preferredWidth, (float) bound.getWidth());
					}
				}
			}
			// A trailing gap of one tick length is added below everything.
			preferredHeight += tickMarkLength;

		} else if (axis == Y_AXIS) {

			// The top and bottom margins are one text-line height, measured on "0", so the labels
			// at the end ticks have room to sit centred on them.
			topMargin = bottomMargin = (int) Math.ceil(measure("0", g2).getHeight());

			if (axisLineIsVisible) {
				preferredWidth += 1;
			}

			if (tickMarksAreVisible) {
				preferredWidth += tickMarkLength;
				if (!tickLabelsAreVisible) {
					preferredHeight = majorTickLocations.length;
				}
			}

			if (tickLabelsAreVisible) {

				// Labels start one tick length beyond the tick marks, so the width becomes that
				// offset plus the widest label.
				float width2 = preferredWidth + tickMarkLength;

				float max = 0;
				for (int i = majorTickLocations.length - 1; 0 <= i; i--) {
					Rectangle2D bound = measure(IChartPanel.DECIMAL_FORMAT.format(majorTickValues[i]), g2);
					if (max < bound.getWidth())
						max = (float) bound.getWidth();

					// Unlike the X axis, the label heights are stacked to estimate the needed
					// height.
					preferredHeight += bound.getHeight();
				}
				preferredWidth = width2 + max;

			}

			if (labelsAreVisible) {

				preferredWidth += tickMarkLength;

				g2.setFont(g2.getFont().deriveFont(12f));

				String label = model.getTitleLabel();

				if (!label.isEmpty()) {
					Rectangle2D bound2 = measure(label, g2);
					// The Y titles are drawn rotated a quarter turn, so a title's height adds to
					// the width and its width sets a floor for the height.
					preferredWidth += bound2.getHeight();
					preferredHeight = Math.max(preferredHeight, (float) bound2.getWidth());
				}

				if (subTitleVisible) {
					String subTitleLabel = model.getSubTitleLabel();
					if (!subTitleLabel.isEmpty()) {
						Rectangle2D bound2 = measure(subTitleLabel, g2);
						preferredWidth += bound2.getHeight();
						preferredHeight = Math.max(preferredHeight, (float) bound2.getWidth());
					}
				}

			}

			preferredWidth += tickMarkLength;
		}

		g2.dispose();
		// Fractional sizes are rounded up to whole pixels.
		setPreferredSize(new Dimension((int) Math.ceil(preferredWidth), (int) Math.ceil(preferredHeight)));
	}

	/**
	 * 座標作成用のデータモデルを指定するコンストラクタ
	 * 
	 * @param model
	 */
	public AxisBar(SignalAxisModel model) {
		this(model, Y_AXIS);
	}

	/**
	 * デフォルトコンストラクタ
	 */
	public AxisBar() {
		// The default model spans 0..100 for both the linear and the log axis.
		setModel(new SignalAxisModel((new LinearAxisModel.Builder(new FloatRange(0.0f, 100.0f)))
				.build(), (new LogAxisModel.Builder(new FloatRange(0.0f, 100.0f))).build(), false,
				SignalKind.CH1_RAW_SIGNAL));
	}

	/**
	 * 波形表示用のデータモデルを取得するメソッド
	 * 
	 * @return 波形表示用のデータモデル
	 */
	public SignalAxisModel getModel() {

		return model;

	}

	/**
	 * 波形表示用のデータモデルを設定するメソッド
	 * 
	 * @param model
	 *            波形表示用のデータモデル
	 */
	public void setModel(SignalAxisModel model) {
		SignalAxisModel oldModel = this.model;

		if (oldModel != null) {
			// createPropertyChangeListener returns one cached instance, so the listener removed
			// here is the same object that was added earlier.
			oldModel.removePropertyChangeListener(createPropertyChangeListener());
		}
		this.model = model;
		if (model != null) {
			model.addPropertyChangeListener(createPropertyChangeListener());
		}

		// 推奨サイズを再計算する。
		calculatePreferredSize();

		// revalidate lets the layout pick up the newly computed preferred size.
		revalidate();
		repaint();

	}

	/**
	 * 軸を取得するメソッド
	 * 
	 * @return 軸
	 */
	public int getAxis() {

		return (axis);

	}

	/**
	 * 軸を設定するメソッド
	 * 
	 * @param axis
	 *            軸
	 */
	public void setAxis(final int axis) {

		if (axis != X_AXIS && axis != Y_AXIS) {
			throw new java.lang.IllegalArgumentException("bad axis");
		}

		this.axis = axis;

		// Only a repaint is requested here; paintComponent then resets the preferred size for the
		// new axis.
		repaint();

	}

	/**
	 * 軸の余白を取得するメソッド
	 * 
	 * @return 軸の余白
	 */
	public Insets getAxisInsets() {
		// Insets take top, left, bottom, right in that order.
		return new Insets(topMargin, leftMargin, bottomMargin, rightMargin);
	}

	/**
	 * 文字列の縦横のピクセルを返します。
	 * 
	 * @param text 文字列
	 * @param g2 グラフィックス
	 * @return 文字列の縦横のピクセル
	 */
	private Rectangle2D measure(final String text, final Graphics2D g2) {
		// Bounds use the graphics object's current font, so callers set the font before measuring.
		return g2.getFont().getStringBounds(text, g2.getFontRenderContext());
	}

	/**
	 * コンポーネントを描画します。
	 * 
	 * @param g グラフィクス
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(getFont().deriveFont(10.0f));
		int h = getHeight();
		int w = getWidth();
		// The background is filled before the model check, so a bar without a model is still
		// cleared.
		if (isOpaque()) {
			g2.setPaint(getBackground());
			g2.fillRect(0, 0, w, h);
		}
		if (model == null) {
			return;
		}

		float[] majorTickValues = model.getMajorTickValues();
		float[] majorTickLocations = model.getMajorTickLocations();

		FloatFormat format = IChartPanel.DECIMAL_FORMAT;
		float preferredWidth = 0;
		float preferredHeight = 0;

		if (axis == X_AXIS) {
			String[] labels = new String[majorTickValues.length];
			for (int i = 0, length = labels.length; i < length; i++) {
				labels[i] = format.format(majorTickValues[i]);
			}
			if (tickLabelsAreVisible) {

				// The margins are recomputed on every paint against the current width w.
				leftMargin = 0;
				for (int i = 0, length = majorTickLocations.length; i < length; i++) {
					if (0 <= majorTickLocations[i]) {
						leftMargin = (int) Math.ceil(measure(labels[i], g2).getWidth() / 2.0);
						break;
					}
				}

				rightMargin = 0;
				for (int i = majorTickLocations.length - 1; 0 <= i; i--) {
					if (majorTickLocations[i] <= w) {
						rightMargin = (int) Math.ceil(measure(labels[labels.length - 1], g2).getWidth() / 2.0);
						break;
					}
				}

			} else {
				// With no labels nothing overhangs the ends, so the ticks span the full width.
				leftMargin = rightMargin = 0;
			}

			if (axisLineIsVisible) {
				preferredHeight += 1;
				h--;

				g2.setPaint(axisLineColor);
				// The axis line runs along the top row, between the two margins.
				g2.drawLine(leftMargin, 0, w - rightMargin, 0);

			}

			if (tickMarksAreVisible) {
				g2.setPaint(tickColor);

				for (int i = 0, length = majorTickLocations.length; i < length; i++) {
					// A tick location is used as a fraction of the span between the margins. For
					// example, w = 220 with 10px margins and location 0.5 gives 200 * 0.5 + 10 =
					// 110.
					int x = (int) ((w - leftMargin - rightMargin) * majorTickLocations[i] + leftMargin);
					// The last tick is pinned to the last pixel inside the right margin, w -
					// rightMargin - 1.
					if (i == length - 1) {
						x = w - rightMargin - 1;
					}

					// preferredHeight doubles as the running y offset, so ticks start just below
					// the axis line when it is drawn.
					g2.draw(new Line2D.Float(x, preferredHeight, x, preferredHeight + tickMarkLength));
				}
				preferredHeight += tickMarkLength;
				if (!tickLabelsAreVisible) {
					preferredWidth = majorTickLocations.length;
				}
			}

			if (tickLabelsAreVisible) {

				float height2 = preferredHeight + tickMarkLength;

				g2.setPaint(getForeground());
				Rectangle2D.Float prevDrawArea = null;
				String value = null;
				for (int i = 0, length = majorTickLocations.length; i < length; i++) {

					float x = (w - leftMargin - rightMargin) * majorTickLocations[i] + leftMargin;
					value = labels[i];

					Rectangle2D bound = measure(value, g2);

					// 文字の中心をX座標位置に配置する
					Rectangle2D.Float drawArea = new Rectangle2D.Float(x - (float) bound.getWidth() / 2, height2
							+ (float) bound.getHeight(), (float) bound.getWidth(), (float) bound.getHeight());

					// A label is skipped when its box overlaps the last label actually drawn. The
					// next label is compared with that drawn one, not with the skipped one.
					if (prevDrawArea == null || !drawArea.intersects(prevDrawArea)) {
						g2.drawString(value, (float) (x - bound.getWidth() / 2), (float) (height2 + bound.getHeight()));
						prevDrawArea = drawArea;
					}

					preferredWidth += bound.getWidth();
				}
				// After the labels, the running height is the label top offset plus one label row.
				preferredHeight = height2 + (float) measure(labels[0], g2).getHeight();
			}

			if (labelsAreVisible) {
				preferredHeight += tickMarkLength;
				g2.setFont(g2.getFont().deriveFont(12f));

				String label = model.getTitleLabel();

				if (!label.isEmpty()) {
					Rectangle2D bound = measure(label, g2);
					preferredHeight += bound.getHeight();
					// The title is centred over the span between the margins, with its baseline at
					// the running height.
					g2.drawString(label, (float) (leftMargin + (w - leftMargin - rightMargin - bound.getWidth()) / 2),
							preferredHeight);
					preferredWidth = Math.max(preferredWidth, (float) bound.getWidth());
				}

				if (subTitleVisible) {
					String subTitleLabel = model.getSubTitleLabel();
					if (!subTitleLabel.isEmpty()) {
						Rectangle2D bound = measure(subTitleLabel, g2);
						preferredHeight += bound.getHeight();
						g2.drawString(subTitleLabel, (float) (leftMargin
								+ (w - leftMargin - rightMargin - bound.getWidth()) / 2), preferredHeight);
						preferredWidth = Math.max(preferredWidth, (float) bound.getWidth());
					}
				}

			}

			preferredHeight += tickMarkLength;

		} else if (axis == Y_AXIS) {
			// This uses rounding, whereas calculatePreferredSize uses ceil, so the two paths can
			// differ by a pixel.
			topMargin = bottomMargin = (int) Math.round(measure("0", g2).getHeight());
			if (axisLineIsVisible) {
				
				preferredWidth += 1;

				// The axis line takes the rightmost column, and the ticks and labels are then
				// placed to the left of it.
				w--;

				g2.setPaint(axisLineColor);
				g2.drawLine(w, topMargin, w, (h - topMargin));
			}

			if (tickMarksAreVisible) {
				preferredWidth += tickMarkLength;
				g2.setPaint(tickColor);
				for (int i = majorTickLocations.length - 1; 0 <= i; i--) {
					// Ticks run from w - preferredWidth to w, which is one tick length plus one
					// pixel when the axis line is shown.
					int x = (int) (w - preferredWidth);
					// The location is inverted so that 0 is at the bottom. For example, h = 220
					// with 10px margins and location 0.25 gives 200 * 0.75 + 10 = 160.
					int y = (int) ((h - topMargin - bottomMargin) * (1 - majorTickLocations[i]) + topMargin);

					// The first tick is pinned to the bottom pixel row inside the margin.
					if (i == 0) {
						y = h - 1 - bottomMargin;
					}

					g2.drawLine(x, y, w, y);
				}

				if (!tickLabelsAreVisible) {
					preferredHeight = majorTickLocations.length;
				}
			}

			if (tickLabelsAreVisible) {
				float width2 = preferredWidth + tickMarkLength;

				g2.setPaint(getForeground());

				float max = 0;
				Rectangle2D.Float prevDrawArea = null;
				String value = null;
				for (int i = majorTickLocations.length - 1; 0 <= i; i--) {

					value = format.format(majorTickValues[i]);
					Rectangle2D bound = measure(value, g2);

					// Labels are right-aligned to a point one tick length left of the tick marks.
					float x = w - width2 - (float) bound.getWidth();
					// Adding half the font size to the baseline roughly centres the text on its
					// tick.
					float y = (h - topMargin - bottomMargin) * (1 - majorTickLocations[i]) + topMargin
							+ g2.getFont().getSize() / 2.0f;

					Rectangle2D.Float drawArea = new Rectangle2D.Float(x, y, (float) bound.getWidth(),
							(float) bound.getHeight());

					if (prevDrawArea == null || !drawArea.intersects(prevDrawArea)) {
						g2.drawString(value, x, y);
						prevDrawArea = drawArea;
					}

					if (max < bound.getWidth())
						max = (float) bound.getWidth();
				}
				preferredWidth = width2 + max;

			}

			if (labelsAreVisible) {
				float width2 = 0;
				float height2 = 0;

				// The titles are measured offscreen first to size the image they are drawn into.
				Graphics2D tmpG2 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
				tmpG2.setFont(g2.getFont().deriveFont(12f));

				String label = model.getTitleLabel();

				if (!label.isEmpty()) {
					Rectangle2D bound = measure(label, tmpG2);
					height2 += bound.getHeight();
					width2 = Math.max(width2, (float) bound.getWidth());
				}

				if (subTitleVisible) {
					String subTitleLabel = model.getSubTitleLabel();
					if (!subTitleLabel.isEmpty()) {
						Rectangle2D bound = measure(subTitleLabel, tmpG2);
						height2 += bound.getHeight();
						width2 = Math.max(width2, (float) bound.getWidth());
					}
				}

				tmpG2.dispose();

				if (0 < width2 || 0 < height2) {
					// The image is height2 wide and width2 tall because its text is drawn rotated.
					BufferedImage tmpImage = new BufferedImage((int) Math.ceil(height2), (int) Math.ceil(width2),
							BufferedImage.TYPE_INT_ARGB);
					tmpG2 = tmpImage.createGraphics();
					tmpG2.setFont(g2.getFont().deriveFont(12f));
					tmpG2.setPaint(getForeground());
					tmpG2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
							RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

					AffineTransform transform = tmpG2.getTransform();
					// setToRotation replaces the whole transform with a -90 degree turn, so user x
					// runs up the image and user y runs right. The x used below, -(imageHeight +
					// textWidth) / 2, centres each title vertically.
					transform.setToRotation(-Math.PI / 2);
					tmpG2.setTransform(transform);

					height2 = 0;

					label = model.getTitleLabel();

					if (!label.isEmpty()) {
						Rectangle2D bound = measure(label, tmpG2);
						height2 += bound.getHeight();
						tmpG2.drawString(label, (float) (-(tmpImage.getHeight() + bound.getWidth()) / 2), height2);
					}

					if (subTitleVisible) {
						String subTitleLabel = model.getSubTitleLabel();
						if (!subTitleLabel.isEmpty()) {
							Rectangle2D bound = measure(subTitleLabel, tmpG2);
							height2 += bound.getHeight();
							tmpG2.drawString(subTitleLabel,
									(float) (-(tmpImage.getHeight() + bound.getWidth()) / 2), height2);
						}
					}

					tmpG2.dispose();

					// The rotated image is placed left of the tick labels and centred vertically
					// in the panel.
					preferredHeight = Math.max(preferredHeight, tmpImage.getHeight());
					preferredWidth += tickMarkLength + tmpImage.getWidth();

					g2.drawImage(tmpImage, (int) (w - preferredWidth), (h - tmpImage.getHeight()) / 2, null);

				}

			}

			preferredWidth += tickMarkLength;
		}
		// The preferred size is refreshed on every paint, so layout picks up changes from the next
		// revalidation.
		setPreferredSize(new Dimension((int) Math.ceil(preferredWidth), (int) Math.ceil(preferredHeight)));

	}

	/**
	 * プロパティ変更通知リスナを生成します。
	 * 
	 * @return プロパティ変更通知リスナ
	 */
	protected PropertyChangeListener createPropertyChangeListener() {
		// The listener is created lazily once, so setModel can remove exactly the instance it
		// added.
		if (propertyChangeListener == null) {
			propertyChangeListener = new ModelPropertyChangeListener(this);

		}
		return propertyChangeListener;
	}

	/**
	 * 副タイトルの表示・非表示を設定します。
	 * @param subTitleVisible
	 */
	public void setSubTitleVisible(boolean subTitleVisible) {
		// This only stores the flag; the change shows on the next paint or size calculation.
		this.subTitleVisible = subTitleVisible;
	}

}
