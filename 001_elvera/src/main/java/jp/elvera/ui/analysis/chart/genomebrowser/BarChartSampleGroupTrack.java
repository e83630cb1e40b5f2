/*
 * Works out and draws a bar-chart track for one sample group over a chromosome range, with one bar
 * per measurement whose height is the mean signal of the group's samples for the current signal
 * kind. Bars grow up or down from the axis baseline. getMeasurementRects rebuilds the bar geometry
 * on the live component for hit testing. PrefetchWorker draws the same geometry off-screen,
 * filling each bar with the selected parameter's color, then adding outlines and baseline segments
 * on top. Both copies of the geometry must stay in step, or hits will not match the drawn bars.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.model.ChromMeasurement;
import jp.elvera.model.SampleGroupImpl;
import jp.elvera.model.SeriesImpl;

import org.apache.commons.lang.Validate;

class BarChartSampleGroupTrack extends AbstractSampleGroupTrack {
	/**
	 * Property name fired by setParameter, so listeners can react when the coloring parameter
	 * changes.
	 */
	public static final String PARAMETER_PROPERTY = "parameter";

	/**
	 * Parameter whose value for this group gives the bar color; null, hidden or uncolored falls
	 * back to white in the worker.
	 */
	private IParameter parameter;

	BarChartSampleGroupTrack(ISampleGroup sampleGroup) {
		super(sampleGroup);

		// デフォルトで一つ目の色パラメータを選択
		IDataset dataset = sampleGroup.getDataset();
		if (dataset != null) {
			// Takes the first parameter that is both visible and colored; if none qualifies,
			// parameter stays null.
			for (IParameter p : dataset.getParameters()) {
				if (p.isVisible() && p.isColored()) {
					this.parameter = p;
					break;
				}
			}
		}

		// Only the 50-pixel height matters for the layout here; the track is stretched
		// horizontally.
		setPreferredSize(new Dimension(10, 50));
	}

	@Override
	Map<String, Rectangle2D> getMeasurementRects(final ChromPosition position) {
		// Maps measurement ID to its bar rectangle in component pixels; any missing input returns
		// this map empty rather than null.
		final Map<String, Rectangle2D> map = new HashMap<String, Rectangle2D>();

		// 表示中以外は描画しない
		if (!isShowing()) return map;

		// 各種情報がなければ描画しない
		if (position == null) return map;
		if (this.signalKind == null) return map;
		if (this.sampleGroup == null) return map;
		final SeriesImpl series = (SeriesImpl) sampleGroup.getSeries();
		if (series == null) return map;
		final IMeasurementList measurementList = series.getMeasurementInChromPosition(position);
		if (measurementList == null) return map;
		final ISampleSignalMap sampleSignalMap = series.getSampleSignalMap();
		if (sampleSignalMap == null) return map;

		final int width = getWidth();
		final int height = getHeight();

		final Rectangle2D hitTestRect = new Rectangle2D.Float(0, 0, width, height - 1);

		int start = position.getStart();
		int end = position.getEnd();
		// Normalizes a reversed range so the pixel mapping below always runs left to right.
		if (end < start) {
			int swap = start;
			start = end;
			end = swap;
		}

		final ISample[] samples = sampleGroup.getSamples();
		final SignalAxisModel axisModel = sampleGroup.getSeries().getSignalAxisMap().getAxis(signalKind);
		final float baselineValue = axisModel.getBaselineValue();
		// valueToLocation gives a 0..1 fraction from the bottom, so it is flipped into a pixel
		// row; e.g. height 50 and location 0.2 give row 40.
		float baselineYPosition = (1.0f - axisModel.valueToLocation(baselineValue)) * height;
		// A baseline at the very bottom (row 50 of 50) would fall outside the image, so it is
		// pulled up to row 49 to stay visible.
		if (Math.abs(baselineYPosition - height) < 1f) baselineYPosition = height - 1;

		for (final IMeasurement measurement : measurementList) {
			final ChromMeasurement cm = (ChromMeasurement) measurement;

			final String measurementID = measurement.getID();
			int entryStart = cm.getStart();
			// -1 marks a measurement with no coordinate; such entries get no bar.
			if (entryStart == -1) continue;
			int entryEnd = cm.getEnd();
			if (entryEnd == -1) continue;
			if (entryEnd == entryStart) {
				// A single-base entry is widened by one so it still spans a position.
				entryEnd++;
			} else if (entryEnd < entryStart) {
				int entrySwap = entryStart;
				entryStart = entryEnd;
				entryEnd = entrySwap;
			}
			// Maps genome coordinates linearly to pixels; with range 1000..2000, width 500 and
			// entry 1200..1300, left is 100 and right is 150.
			final float left = (float) (entryStart - start) / (end - start) * width;
			final float right = (float) (entryEnd - start) / (end - start) * width;

			float sum = 0f;
			int count = 0;

			// サンプル間のシグナルを合計する
			for (final ISample sample : samples) {
				final String sampleID = sample.getID();
				final ISignal signal = sampleSignalMap.getSignal(sampleID, measurementID);
				if (signal != null) {
					// Only samples that have a signal add to count, so the mean ignores samples
					// missing this measurement.
					switch (signalKind) {
					case PROCESSED_SIGNAL:
						sum += signal.getProcessedSignal();
						count++;
						break;
					case CH1_RAW_SIGNAL:
						sum += signal.getCh1RawSignal();
						count++;
						break;
					case CH1_RESERVED:
						sum += signal.getCh1Reserved();
						count++;
						break;
					case CH2_RAW_SIGNAL:
						sum += signal.getCh2RawSignal();
						count++;
						break;
					case CH2_RESERVED:
						sum += signal.getCh2Reserved();
						count++;
						break;
					default:
						throw new IllegalStateException("Unknown SignalKind is set");
					}
				}
			}

			// サンプルからシグナルが取れなかった場合は描画しない
			if (count == 0) continue;
			
			// A NaN from any single sample makes the sum, and so this mean, NaN.
			final float value = sum / count;
			// 値がNaNの場合は描画しない
			if (Float.isNaN(value)) continue;

			Rectangle2D rect = null;
			float location = axisModel.valueToLocation(value);
			// Below the baseline the bar starts at the baseline and extends downward; otherwise it
			// runs from the value's row down to the baseline. Width is at least one pixel so
			// narrow entries stay clickable.
			if (value < baselineValue) {
				rect = new Rectangle2D.Float(left, baselineYPosition, Math.max(right - left, 1f), (1.0f -location) * height - baselineYPosition);
			} else {
				final float y = (1.0f - location) * height;
				rect = new Rectangle2D.Float(left, y, Math.max(right - left, 1f), baselineYPosition - y);
			}

			// 表示範囲と重なる部分だけを登録する
			if (hitTestRect.intersects(rect)) {
				// Clips the rectangle in place to the visible area so hit tests ignore parts drawn
				// off the track.
				Rectangle2D.intersect(hitTestRect, rect, rect);
				map.put(measurementID, rect);
			}

		}

		return map;
	}
	
	@Override
	boolean isOutlined() {
		// Tells the worker to stroke an outline around every bar.
		return true;
	}

	@Override
	AbstractSampleGroupPrefetchWorker createWorker() {
		return new PrefetchWorker(this);
	}
	
	IParameter getParameter() {
		return this.parameter;
	}
	
	void setParameter(IParameter parameter) {
		IParameter oldValue = this.parameter;
		this.parameter = parameter;
		// Cached images were drawn with the old color, so they are dropped and a repaint is
		// requested to render again.
		firePropertyChange(PARAMETER_PROPERTY, oldValue, parameter);
		setCachedImages(null);
		setCachedImage(null);
		repaint();
	}

	/**
	 * Background renderer that draws the track for a position into an image, checking for
	 * cancellation as it goes.
	 */
	private static class PrefetchWorker extends AbstractSampleGroupPrefetchWorker {
		public PrefetchWorker(AbstractSampleGroupTrack track) {
			super(track);
		}
		@Override
		Image createTrackImage(ChromPosition position) throws Exception {
			Validate.notNull(position, "position is null");

			// キャンセルされたら中断する
			final InterruptedException e = new InterruptedException();
			if (isCancelled()) throw e;

			final BarChartSampleGroupTrack track = (BarChartSampleGroupTrack) getTrack();

			// 表示中以外は描画しない
			if (!track.isShowing()) return null;

			final GraphicsConfiguration config = track.getGraphicsConfiguration();
			if (config == null) return null;

			final ISampleGroup sampleGroup = track.getSampleGroup();
			final SeriesImpl series = (SeriesImpl) sampleGroup.getSeries();
			final ISampleSignalMap sampleSignalMap = series.getSampleSignalMap();
			final IMeasurementList measurementList = series.getMeasurementInChromPosition(position);
			int start = position.getStart();
			int end = position.getEnd();
			if (end < start) {
				int swap = start;
				start = end;
				end = swap;
			}
			final ISample[] samples = sampleGroup.getSamples();
			final SignalKind signalKind = track.getSignalKind();
			final SignalAxisModel axisModel = sampleGroup.getSeries().getSignalAxisMap().getAxis(signalKind);

			final int width = track.getWidth();
			final int height = track.getHeight();

			final float baselineValue = axisModel.getBaselineValue();
			float baselineYPosition = (1.0f - axisModel.valueToLocation(baselineValue)) * height;
			if (Math.abs(baselineYPosition - height) < 1f) baselineYPosition = height - 1;

			// A translucent image keeps the parts without bars transparent over whatever lies
			// beneath the track.
			final BufferedImage image = config.createCompatibleImage(width, height, BufferedImage.TRANSLUCENT);
			final Graphics2D gfx = image.createGraphics();
			try {
			track.prepareGraphics(gfx);
			// With no measurements the result is a prepared but empty image rather than null.
			if (measurementList == null) return image;

			Color color = null;

			final IParameter parameter = track.getParameter();
			if (parameter == null || !parameter.isVisible() || !parameter.isColored()) {
				color = Color.WHITE;
			} else {
				// The color comes from this group's own value of the chosen parameter.
				final IParameterValue parameterValue = ((SampleGroupImpl) sampleGroup).getParameterValue(parameter);
				color = parameterValue.getColor();
			}
			
			gfx.setPaint(color);

			// アウトラインとベースラインを後から描くため、塗りつぶしたRectangle2Dを全て保持する。
			Set<Rectangle2D> rects = new HashSet<Rectangle2D>();

			int cancelCounter = 0;

			for (final IMeasurement measurement : measurementList) {
				// Checks cancellation on the 1st, 101st, 201st... measurement to keep the check
				// cheap; the counter carries on into the outline loop.
				if (cancelCounter++ % 100 == 0 && isCancelled()) throw e;

				final ChromMeasurement cm = (ChromMeasurement) measurement;
				final String measurementID = measurement.getID();

				int entryStart = cm.getStart();
				if (entryStart == -1) continue;
				int entryEnd = cm.getEnd();
				if (entryEnd == -1) continue;
				if (entryEnd == entryStart) {
					entryEnd++;
				} else if (entryEnd < entryStart) {
					int entrySwap = entryStart;
					entryStart = entryEnd;
					entryEnd = entrySwap;
				}
				final float left = (float) (entryStart - start) / (end - start) * width;
				final float right = (float) (entryEnd - start) / (end - start) * width;

				float sum = 0f;
				int count = 0;
				
				// サンプル間のシグナルを合計する
				for (final ISample sample : samples) {
					final String sampleID = sample.getID();
					final ISignal signal = sampleSignalMap.getSignal(sampleID, measurementID);
					if (signal != null) {
						switch (signalKind) {
						case PROCESSED_SIGNAL:
							sum += signal.getProcessedSignal();
							count++;
							break;
						case CH1_RAW_SIGNAL:
							sum += signal.getCh1RawSignal();
							count++;
							break;
						case CH1_RESERVED:
							sum += signal.getCh1Reserved();
							count++;
							break;
						case CH2_RAW_SIGNAL:
							sum += signal.getCh2RawSignal();
							count++;
							break;
						case CH2_RESERVED:
							sum += signal.getCh2Reserved();
							count++;
							break;
						default:
							throw new IllegalStateException("Unknown SignalKind is set");
						}
					}
				}

				// サンプルからシグナルが取れなかった場合は描画しない
				if (count == 0) continue;

				// Same mean, NaN and geometry rules as getMeasurementRects, but without clipping,
				// since the image bounds clip drawing.
				final float value = sum / count;
				// 値がNaNの場合は描画しない
				if (Float.isNaN(value)) continue;

				Rectangle2D rect = null;

				if (value < baselineValue) {
					rect = new Rectangle2D.Float(left, baselineYPosition, Math.max(right - left, 1f), (1.0f - axisModel.valueToLocation(value)) * height - baselineYPosition);
				} else {
					final float y = (1.0f - axisModel.valueToLocation(value)) * height;
					rect = new Rectangle2D.Float(left, y, Math.max(right - left, 1f), baselineYPosition - y);
				}

				if (rect != null) {
					rects.add(rect);
					gfx.fill(rect);
				}
			}

			// 塗りつぶした棒の上に、アウトラインとベースラインを描く
			if (!rects.isEmpty()) {

				// All bars are filled first and outlined in a second pass, so an outline cannot be
				// painted over by a neighbouring fill.
				boolean isOutlined = track.isOutlined();
				for (final Rectangle2D rect : rects) {
					if (cancelCounter++ % 100 == 0 && isCancelled()) throw e;

					if (isOutlined) {
						gfx.setStroke(OUTLINE_STROKE);
						gfx.setPaint(OUTLINE_COLOR);
						gfx.draw(rect);
					}

					// ベースラインを引く
					gfx.setStroke(LINE_STROKE);
					gfx.setPaint(ENTRY_BASELINE_COLOR);
					// Draws the baseline only under each bar's horizontal extent, not across the
					// whole track.
					gfx.draw(new Line2D.Float((float) rect.getMinX(), baselineYPosition, (float) rect.getMaxX(), baselineYPosition));

				}
				
				rects.clear();
			}
			rects = null;

			} finally {
				// The graphics context is released even when cancellation or an error escapes the
				// drawing.
				gfx.dispose();
			}

			return image;
		}

	}
}
