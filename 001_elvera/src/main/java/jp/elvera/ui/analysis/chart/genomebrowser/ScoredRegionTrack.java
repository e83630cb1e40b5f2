/*
 * Draws a region's scored entries as vertical bars measured from the baseline of a
 * SignalAxisModel, with horizontal lines at the axis's major ticks. getBiologicalEntryRects maps
 * each entry in the visible chromosome range to its clipped bar rectangle; prepareGraphics paints
 * the tick and baseline grid, and PrefetchWorker renders the bars into an off-screen image from
 * those same rectangles. Replacing the axis model clears the cached images and repaints on the new
 * scale.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.SignalAxisModel;

import org.apache.commons.lang.Validate;

class ScoredRegionTrack extends AbstractRegionTrack {

	private SignalAxisModel axisModel;

	public ScoredRegionTrack(IRegion region) {
		super(region);

		setPreferredSize(new Dimension(10, 50)); // 一応

		// A region without values is refused with an IllegalArgumentException before createAxis
		// builds the axis.
		Validate.isTrue(region.hasValue(), "region has no values");

		setAxisModel(createAxis());
	}

	/**
	 * Keys are a new selection per entry and values its bar clipped to the track; an empty map
	 * comes back when the track is hidden or the position, region or axis is missing.
	 */
	@Override
	Map<BiologicalEntrySelection, Rectangle2D> getBiologicalEntryRects(ChromPosition position) {

		Map<BiologicalEntrySelection, Rectangle2D> map =
			new HashMap<BiologicalEntrySelection, Rectangle2D>();

		if (!isShowing()) return map;

		if (position == null) return map;

		IRegion region = getRegion();
		if (region == null) return map;

		if (axisModel == null) return map;

		int width = getWidth();
		int height = getHeight();

		Rectangle2D hitTestRect = new Rectangle2D.Float(0, 0, width, height - 1);

		int start = position.getStart();
		int end = position.getEnd();

		if (end < start) {
			int swap = start;
			start = end;
			end = swap;
		}

		final SignalAxisModel axisModel = this.axisModel;

		float baselineValue = axisModel.getBaselineValue();

		// Axis locations are flipped into pixel rows with location 0 at the bottom; with height 50
		// a baseline at location 0 gives row 50, which is pulled up to 49 so it stays inside the
		// track.
		float baselineYPosition = (1f - axisModel.valueToLocation(baselineValue))
			* height;

		if (Math.abs(baselineYPosition - height) < 1f) { // in case of bottom end
			baselineYPosition = height - 1;
		}

		for (IBiologicalEntry entry : region.getEntries(position)) {

			int entryStart = entry.getStart();
			if (entryStart == -1) continue; // no position

			int entryEnd = entry.getEnd();
			if (entryEnd == -1) continue; // no position

			// when zero-length
			if (entryEnd == entryStart) {
				entryEnd += 1;
			} else if (entryEnd < entryStart) {
				int entrySwap = entryStart;
				entryStart = entryEnd;
				entryEnd = entrySwap;
			}

			// Scales bases to pixels: a range of 1000 to 2000 over 500 pixels puts an entry from
			// 1200 to 1300 at 100 to 150.
			float left = (float)(entryStart - start) / (float)(end - start) * width;
			float right = (float)(entryEnd - start) / (float)(end - start) * width;

			float score = entry.getScore();
			if (Float.isNaN(score)) continue; // no value

			Rectangle2D rect = null;

			float location = axisModel.valueToLocation(score);

			// Bars under the baseline hang down from it and the others rise up to it; each is at
			// least one pixel wide.
			if (score < baselineValue) {
				rect = new Rectangle2D.Float(left, baselineYPosition, Math.max(
					right - left, 1f), (1f - location) * height - baselineYPosition);
			} else {
				float y = (1f - location) * height;
				rect = new Rectangle2D.Float(left, y, Math
					.max(right - left, 1f), baselineYPosition - y);
			}

			if (hitTestRect.intersects(rect)) {
				Rectangle2D.intersect(hitTestRect, rect, rect);
				map.put(new BiologicalEntrySelection(entry), rect);
			}
		}

		return map;
	}

	@Override
	boolean isOutlined() {
		return true;
	}

	/**
	 * Fires an axisModel property change, then clears both image caches so the next paint uses the
	 * new scale.
	 */
	void setAxisModel(SignalAxisModel model) {

		SignalAxisModel oldValue = this.axisModel;
		this.axisModel = model;

		firePropertyChange("axisModel", oldValue, axisModel);

		setCachedImages(null); // invalidate cached images
		setCachedImage(null); // forcibly clear cached image

		repaint();
	}

	SignalAxisModel getAxisModel() {
		return axisModel;
	}

	@Override
	void prepareGraphics(Graphics2D gfx) {

		int width = getWidth();
		int height = getHeight();

		float baselineYPosition = height / 2.0f;

		final SignalAxisModel axisModel = this.axisModel;
		if (axisModel == null) {
			return;
		}

		baselineYPosition = (1f - axisModel.valueToLocation(axisModel
			.getBaselineValue())) * height;

		if (Math.abs(baselineYPosition - height) < 1f) { // in case of bottom end
			baselineYPosition = height - 1;
		}

		gfx.setRenderingHints(getRenderingHints());

		gfx.setPaint(MAJOR_LINE_COLOR);
		Stroke backupStroke = gfx.getStroke();
		gfx.setStroke(LINE_STROKE);

		// A tick at location 0 goes on the last row, and ticks within 0.1 pixel of the baseline
		// are skipped so the baseline is drawn only in its own color.
		for (float location : axisModel.getMajorTickLocations()) {

			float majorTickYPosition = (1f - location) * height;
			if (location == 0f) { // in case of bottom end
				majorTickYPosition = height - 1;
			}

			if (Math.abs(majorTickYPosition - baselineYPosition) < 0.1) {
				continue; // skip when on baseline.
			}

			gfx.draw(new Line2D.Float(0, majorTickYPosition, width, majorTickYPosition));
		}

		gfx.setPaint(BASELINE_COLOR);
		gfx.draw(new Line2D.Float(0, baselineYPosition, width, baselineYPosition));

		gfx.setStroke(backupStroke);
	}

	@Override
	AbstractPrefetchWorker createWorker() {
		return new PrefetchWorker(this);
	}

	private static class PrefetchWorker extends AbstractRegionTrack.AbstractRegionPrefetchWorker {

		public PrefetchWorker(AbstractTrack track) {
			super(track);
		}

		/**
		 * Returns null when the track is hidden or has no region, graphics configuration or axis;
		 * cancellation is reported by throwing InterruptedException.
		 */
		@Override
		Image createTrackImage(ChromPosition position) throws Exception {

			Validate.notNull(position, "position is null");

			Exception e = new InterruptedException();

			if (isCancelled()) throw e;

			ScoredRegionTrack track = (ScoredRegionTrack)getTrack();

			if (!track.isShowing()) return null;

			if (track.getRegion() == null) return null;

			GraphicsConfiguration config = track.getGraphicsConfiguration();
			if (config == null) return null;

			SignalAxisModel axisModel = track.getAxisModel();
			if (axisModel == null) return null;

			int width = track.getWidth();
			int height = track.getHeight();

			BufferedImage image = config.createCompatibleImage(width, height,
				Transparency.TRANSLUCENT);

			Graphics2D gfx = image.createGraphics();
			try {
			gfx.setRenderingHints(track.getRenderingHints());

			// Sets drop equal rectangles, so identical bars are painted once.
			Set<Rectangle2D> entryRectSet = new HashSet<Rectangle2D>();
			Set<Rectangle2D> blockRectSet = new HashSet<Rectangle2D>();

			int cancelCounter = 0;

			for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : track
				.getBiologicalEntryRects(position).entrySet()) {

				// The counter runs across all loops, and cancellation is checked on every
				// hundredth step, starting with the first.
				if (cancelCounter++ % 100 == 0 && isCancelled()) throw e;

				BiologicalEntrySelection selection = entry.getKey();
				Rectangle2D rect = entry.getValue();

				// Block selections and single-block entries go to the block set; whole-entry bars
				// of multi-block entries go to the entry set.
				if (selection.isBlockSelection() || selection.getEntry().getBlockCount() <= 1) {
					blockRectSet.add(rect);
				} else {
					entryRectSet.add(rect);
				}
			}

			// Entry bars are painted first so the block bars painted next lie on top of them.
			gfx.setPaint(AbstractRegionTrack.ENTRY_COLOR);
			for (Rectangle2D rect : entryRectSet) {
				if (cancelCounter++ % 100 == 0 && isCancelled()) throw e;
				gfx.fill(rect);
			}

			gfx.setPaint(AbstractRegionTrack.BLOCK_COLOR);
			for (Rectangle2D rect : blockRectSet) {
				if (cancelCounter++ % 100 == 0 && isCancelled()) throw e;
				gfx.fill(rect);
			}

			gfx.setPaint(AbstractTrack.ENTRY_BASELINE_COLOR);

			float baseLinePosition = (1f - axisModel.valueToLocation(axisModel.getBaselineValue()))
				* height;

			if (Math.abs(baseLinePosition - height) < 1f) { // in case of bottom end
				baseLinePosition = height - 1;
			}

			for (Rectangle2D rect : entryRectSet) {
				if (cancelCounter++ % 100 == 0 && isCancelled()) throw e;
				gfx.draw(new Line2D.Float((float)rect.getMinX(), baseLinePosition, (float)rect
					.getMaxX(), baseLinePosition));
			}

			gfx.setStroke(AbstractTrack.LINE_STROKE);
			gfx.setPaint(AbstractTrack.ENTRY_BASELINE_COLOR);

			// The rectangles are computed again, and every bar, block or entry, gets a baseline
			// segment in the line stroke.
			for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : track
				.getBiologicalEntryRects(position).entrySet()) {

				Rectangle2D rect = entry.getValue();

				gfx.draw(new Line2D.Float((float)rect.getMinX(), baseLinePosition, (float)rect
					.getMaxX(), baseLinePosition));
			}

			} finally {
				gfx.dispose();
			}

			return image;
		}
	}
}
