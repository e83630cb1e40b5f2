package jp.elvera.basicplugins.anova;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Base of the comparison graphs: the x axis of log2 fold change from -xAxisMax to xAxisMax, a y
 * axis drawn by the subclass, and clickable areas split by the fold-change and cutoff thresholds.
 * An area whose item is a leaf is selected; its measurements form the selected ID set.
 * <p>
 * Layout: 20 px above the plot, the y axis (title, tick labels) on the left, 30 px on the right
 * and the x axis (tick labels, title) below. {@link #getPointX(float)} maps a fold change to x.
 */
abstract class AbstractPlotPanel extends JPanel implements PlotView {

	/** Colour of the threshold lines. */
	protected static final Color SEPARATOR_COLOR = new Color(220, 60, 60);

	/** Background of the selected areas. */
	private static final Color SELECTED_AREA_COLOR = new Color(255, 245, 190);

	private static final String X_AXIS_TITLE = "log2 Fold Change";

	/** Points to plot, or null. */
	protected DataPoint[] dataToPlot;

	/** The clickable areas, built by changeAreaInfo and placed by calcRects. */
	protected final List<TreeItem> areaInfoList = new ArrayList<>();

	/** IDs of the measurements in the selected areas. */
	protected final Set<String> selectedMeasurementIDSet = new HashSet<>();

	/** The x axis runs from -xAxisMax to xAxisMax, beyond every finite fold change. */
	protected int xAxisMax = 1;

	/** Pixels per unit of log2 fold change. */
	protected float xTickMargin;

	protected float xAxisWidth;

	protected float xAxisHeight;

	protected float yAxisWidth;

	protected float yAxisHeight;

	protected float yAxisTickWidth;

	protected float yAxisTitleWidth;

	protected String yAxisTitle = "";

	private Float foldChange;

	private Float cutoff;

	private boolean qValue;

	AbstractPlotPanel() {
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(400, 300));
		addMouseListener(new AreaClickListener(this));
	}

	/** Draws the y axis and sets yAxisWidth and yAxisTickWidth. */
	protected abstract void drawYAxis(Graphics2D g);

	protected abstract void plotData(Graphics2D g);

	/** Derives what the subclass draws from dataToPlot and the thresholds. */
	public abstract void processData();

	/** Sets the bounds of the areas for the current size. */
	protected abstract void calcRects();

	/** Rebuilds the areas and the measurements in each. */
	protected abstract void changeAreaInfo();

	protected abstract void drawCutoff(Graphics2D g);

	@Override
	public void setData(DataPoint[] data) {
		setData(data, qValue);
	}

	/**
	 * @param data the points, or null
	 * @param flag whether the significance comes from q-values
	 */
	@Override
	public void setData(DataPoint[] data, boolean flag) {
		this.dataToPlot = data;
		this.qValue = flag;
		update();
	}

	/**
	 * @param fc the log2 fold-change threshold, or null for none
	 */
	@Override
	public void setFoldChange(Float fc) {
		this.foldChange = fc;
		update();
	}

	public Float getFoldChange() {
		return foldChange;
	}

	/**
	 * @param cutoff the significance threshold as -log10 of the p-value, or null for none
	 */
	@Override
	public void setCutoff(Float cutoff) {
		this.cutoff = cutoff;
		update();
	}

	public Float getCutoff() {
		return cutoff;
	}

	/**
	 * Releases the data; the graph shows empty axes.
	 */
	public void dispose() {
		dataToPlot = null;
		foldChange = null;
		cutoff = null;
		update();
	}

	private void update() {
		float max = foldChange == null ? 0 : Math.abs(foldChange);
		if (dataToPlot != null) {
			for (DataPoint point : dataToPlot) {
				float fc = point.getFoldChange();
				if (!Float.isNaN(fc) && !Float.isInfinite(fc)) {
					max = Math.max(max, Math.abs(fc));
				}
			}
		}
		xAxisMax = (int) Math.floor(max) + 1;
		processData();
		changeAreaInfo();
		selectedMeasurementIDSet.clear();
		for (TreeItem item : areaInfoList) {
			if (item.getLeaf()) {
				selectedMeasurementIDSet.addAll(item.getLabels());
			}
		}
		repaint();
	}

	@Override
	public Set<String> getSelectedMeasurementIDSet() {
		return selectedMeasurementIDSet;
	}

	@Override
	public boolean isRightSelected() {
		return isSelected(Direction.RIGHT);
	}

	@Override
	public boolean isLeftSelected() {
		return isSelected(Direction.LEFT);
	}

	@Override
	public boolean isCenterSelected() {
		return isSelected(Direction.CENTER);
	}

	private boolean isSelected(Direction direction) {
		for (TreeItem item : areaInfoList) {
			if (item.getParent() == direction && item.getLeaf()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public BufferedImage getImage() {
		BufferedImage image = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		paint(g);
		g.dispose();
		return image;
	}

	/**
	 * @return the x of a log2 fold change
	 */
	protected float getPointX(float value) {
		return yAxisWidth + (value + xAxisMax) * xTickMargin;
	}

	protected Rectangle2D getStringBounds(Graphics2D g, String text) {
		return g.getFontMetrics().getStringBounds(text, g);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		FontMetrics metrics = g.getFontMetrics();
		xAxisHeight = 2 * metrics.getHeight() + 15f;
		yAxisTitleWidth = metrics.getHeight();
		yAxisHeight = getHeight() - xAxisHeight - 20f;

		g.setColor(Color.BLACK);
		drawYAxis(g);
		xAxisWidth = getWidth() - yAxisWidth - 30f;
		xTickMargin = xAxisWidth / (2f * xAxisMax);
		calcRects();

		for (TreeItem item : areaInfoList) {
			if (item.getLeaf() && item.getBounds() != null) {
				g.setColor(SELECTED_AREA_COLOR);
				g.fill(item.getBounds());
			}
		}

		g.setColor(Color.BLACK);
		float bottom = 20f + yAxisHeight;
		g.draw(new Line2D.Float(yAxisWidth, 20f, yAxisWidth, bottom));
		g.draw(new Line2D.Float(yAxisWidth, bottom, yAxisWidth + xAxisWidth, bottom));
		// one tick a unit, labelled every unit or, when crowded, every other
		int step = xTickMargin < metrics.stringWidth("-00") + 4 ? 2 : 1;
		for (int i = -xAxisMax; i <= xAxisMax; i++) {
			float x = getPointX(i);
			g.draw(new Line2D.Float(x, bottom, x, bottom + 5f));
			if (i % step == 0) {
				String label = Integer.toString(i);
				g.drawString(label, x - metrics.stringWidth(label) / 2f, bottom + 5f + metrics.getAscent());
			}
		}
		g.drawString(X_AXIS_TITLE, yAxisWidth + (xAxisWidth - metrics.stringWidth(X_AXIS_TITLE)) / 2f,
				getHeight() - 5f - metrics.getDescent());

		plotData(g);

		g.setColor(SEPARATOR_COLOR);
		g.setStroke(new BasicStroke(1f));
		if (foldChange != null) {
			for (float x : new float[] { getPointX(-foldChange), getPointX(foldChange) }) {
				g.draw(new Line2D.Float(x, 20f, x, bottom));
			}
		}
		drawCutoff(g);
		g.dispose();
	}
}
