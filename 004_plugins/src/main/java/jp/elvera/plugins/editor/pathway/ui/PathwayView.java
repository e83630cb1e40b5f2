package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.DefaultPathwayElement;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.IPathway.SizeVariant;
import jp.elvera.framework.model.IPathwayElement;
import jp.elvera.framework.ui.pathway.AbstractDetailView;
import jp.elvera.framework.ui.pathway.ViewRangeModel;

/**
 * The pathway of the editor: the background image with the elements placed on it, each drawn as
 * a box labelled with its measurement ID. The selection is shared with the measurement table. A
 * drag that starts on a selected element moves the selected elements; any other drag selects, as
 * in every detail view.
 */
final class PathwayView extends AbstractDetailView {

	/** Size of a large element in stage (image) pixels; a small element is half as large. */
	private static final Dimension LARGE_ELEMENT_SIZE = new Dimension(64, 30);

	private static final Color ELEMENT_FILL_COLOR = new Color(255, 255, 255, 200);

	private static final Color ELEMENT_OUTLINE_COLOR = Color.GRAY;

	private final MeasurementSelectionModel selectionModel;

	/** Created while the super constructor runs, so this field has no initializer. */
	private ElementMoveHandler moveHandler;

	/** Stage locations of the elements being moved, taken when the drag started; null otherwise. */
	private Map<IPathwayElement, Point> moveOrigins;

	private Point movePressPoint;

	PathwayView(final ViewRangeModel rangeModel, final MeasurementSelectionModel selectionModel) {
		super();
		this.selectionModel = selectionModel;
		setViewRange(rangeModel);
	}

	@Override
	protected MeasurementSelectionModel getMeasurementSelectionModel() {
		return this.selectionModel;
	}

	@Override
	protected boolean isPaintable() {
		return getViewRange() != null && getPathway() != null;
	}

	/**
	 * The editor draws no signal values, so there is nothing to calculate.
	 */
	@Override
	protected void calculateMinMax() {
	}

	@Override
	protected MouseListener createMouseListener() {
		return getMoveHandler();
	}

	@Override
	protected MouseMotionListener createMouseMotionListener() {
		return getMoveHandler();
	}

	private ElementMoveHandler getMoveHandler() {
		if (this.moveHandler == null) {
			this.moveHandler = new ElementMoveHandler(this, (MouseInputListener) super.createMouseListener());
		}
		return this.moveHandler;
	}

	@Override
	protected void paintElements(final Graphics g) {
		paintElements(g, getViewRange().getRange(), new Rectangle(getWidth(), getHeight()));
	}

	/**
	 * Elements are drawn first, then the outlines of the selected ones and last the active one, so
	 * the outlines stay on top.
	 */
	@Override
	protected void paintElements(final Graphics g, final Rectangle range, final Rectangle clippingRect) {
		final Map<String, Rectangle> drawnElementRects = getDrawnElementRects();
		drawnElementRects.clear();
		final IPathway pathway = getPathway();
		if (pathway == null) {
			return;
		}
		final Dimension size = getElementSize(pathway);
		final float scaleX = (float) clippingRect.width / range.width;
		final float scaleY = (float) clippingRect.height / range.height;
		final Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			final int ascent = g2.getFontMetrics().getAscent();
			for (final Map.Entry<String, IPathwayElement> entry : pathway.getElementMap().entrySet()) {
				final Point location = entry.getValue().getLocation();
				if (location == null || !range.intersects(new Rectangle(location, size))) {
					continue;
				}
				final Rectangle rect = new Rectangle(clippingRect.x + Math.round((location.x - range.x) * scaleX),
						clippingRect.y + Math.round((location.y - range.y) * scaleY),
						Math.max(1, Math.round(size.width * scaleX)), Math.max(1, Math.round(size.height * scaleY)));
				g2.setPaint(ELEMENT_FILL_COLOR);
				g2.fill(rect);
				g2.setPaint(ELEMENT_OUTLINE_COLOR);
				g2.draw(rect);
				final Graphics2D label = (Graphics2D) g2.create();
				label.clip(rect);
				label.setPaint(Color.BLACK);
				label.drawString(entry.getKey(), rect.x + 2, rect.y + (rect.height + ascent) / 2 - 1);
				label.dispose();
				drawnElementRects.put(entry.getKey(), rect);
			}
			g2.setStroke(SELECTED_ITEM_OUTLINE_STROKE);
			String active = null;
			for (final Map.Entry<String, Rectangle> entry : drawnElementRects.entrySet()) {
				if (this.selectionModel.isActive(entry.getKey())) {
					active = entry.getKey();
				} else if (this.selectionModel.isSelected(entry.getKey())) {
					g2.setPaint(SELECTED_ITEM_COLOR);
					g2.draw(entry.getValue());
				}
			}
			if (active != null) {
				g2.setPaint(ACTIVE_ITEM_COLOR);
				g2.draw(drawnElementRects.get(active));
			}
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Adds an element for each ID that the pathway does not hold yet. New elements are stacked at
	 * the centre of the visible range.
	 */
	void addElements(final String[] ids) {
		final IPathway pathway = getPathway();
		if (pathway == null) {
			return;
		}
		final Dimension size = getElementSize(pathway);
		final Point2D center = ViewRangeModel.getCenter(getViewRange().getRange());
		for (final String id : ids) {
			if (!pathway.getElementMap().containsKey(id)) {
				pathway.getElementMap().put(id, new DefaultPathwayElement(id, new Point(
						(int) Math.round(center.getX()) - size.width / 2, (int) Math.round(center.getY()) - size.height / 2)));
			}
		}
		repaint();
	}

	/**
	 * Lines the selected elements up in a row from the top left corner of the selection, in the
	 * order of their x positions, one element width apart.
	 */
	void arrangeHorizontally() {
		arrange(true);
	}

	/**
	 * Lines the selected elements up in a column from the top left corner of the selection, in the
	 * order of their y positions, one element height apart.
	 */
	void arrangeVertically() {
		arrange(false);
	}

	/**
	 * Puts all selected elements at the top left corner of the selection.
	 */
	void stackSelectedElements() {
		final List<IPathwayElement> elements = getSelectedElements();
		if (elements.isEmpty()) {
			return;
		}
		final Point origin = getTopLeft(elements);
		for (final IPathwayElement element : elements) {
			element.getLocation().setLocation(origin);
		}
		repaint();
	}

	private void arrange(final boolean horizontal) {
		final List<IPathwayElement> elements = getSelectedElements();
		if (elements.isEmpty()) {
			return;
		}
		final Point origin = getTopLeft(elements);
		final Dimension size = getElementSize(getPathway());
		elements.sort(Comparator.comparingInt(e -> horizontal ? e.getLocation().x : e.getLocation().y));
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).getLocation().setLocation(horizontal ? origin.x + i * size.width : origin.x,
					horizontal ? origin.y : origin.y + i * size.height);
		}
		repaint();
	}

	/**
	 * Starts moving the selected elements when the left button is pressed on one of them while
	 * dragging selects.
	 *
	 * @return whether a move started.
	 */
	boolean startMove(final MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || this.dragMode != DragMode.SELECT) {
			return false;
		}
		boolean onSelected = false;
		for (final Map.Entry<String, Rectangle> entry : getDrawnElementRects().entrySet()) {
			if (entry.getValue().contains(e.getPoint()) && this.selectionModel.isSelected(entry.getKey())) {
				onSelected = true;
				break;
			}
		}
		if (!onSelected) {
			return false;
		}
		requestFocusInWindow();
		this.moveOrigins = new HashMap<>();
		for (final IPathwayElement element : getSelectedElements()) {
			this.moveOrigins.put(element, new Point(element.getLocation()));
		}
		this.movePressPoint = e.getPoint();
		return true;
	}

	/**
	 * Moves the elements by the distance dragged, converted to stage pixels.
	 *
	 * @return whether a move is going on.
	 */
	boolean move(final Point point) {
		if (this.moveOrigins == null) {
			return false;
		}
		final Rectangle range = getViewRange().getRange();
		final int dx = Math.round((float) (point.x - this.movePressPoint.x) * range.width / Math.max(1, getWidth()));
		final int dy = Math.round((float) (point.y - this.movePressPoint.y) * range.height / Math.max(1, getHeight()));
		for (final Map.Entry<IPathwayElement, Point> entry : this.moveOrigins.entrySet()) {
			entry.getKey().getLocation().setLocation(entry.getValue().x + dx, entry.getValue().y + dy);
		}
		repaint();
		return true;
	}

	/**
	 * @return whether a move ended.
	 */
	boolean endMove() {
		if (this.moveOrigins == null) {
			return false;
		}
		this.moveOrigins = null;
		this.movePressPoint = null;
		return true;
	}

	private List<IPathwayElement> getSelectedElements() {
		final List<IPathwayElement> elements = new ArrayList<>();
		final IPathway pathway = getPathway();
		if (pathway == null) {
			return elements;
		}
		for (final String id : this.selectionModel.getSelection()) {
			final IPathwayElement element = pathway.getElementMap().get(id);
			if (element != null && element.getLocation() != null) {
				elements.add(element);
			}
		}
		return elements;
	}

	private static Point getTopLeft(final List<IPathwayElement> elements) {
		final Point origin = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
		for (final IPathwayElement element : elements) {
			origin.x = Math.min(origin.x, element.getLocation().x);
			origin.y = Math.min(origin.y, element.getLocation().y);
		}
		return origin;
	}

	private static Dimension getElementSize(final IPathway pathway) {
		if (pathway.getElementSize() == SizeVariant.LARGE) {
			return LARGE_ELEMENT_SIZE;
		}
		return new Dimension(LARGE_ELEMENT_SIZE.width / 2, LARGE_ELEMENT_SIZE.height / 2);
	}
}
