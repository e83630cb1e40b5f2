/*
 * DetailView draws the pathway elements of the current series into an offscreen translucent image,
 * scaling each element from pathway coordinates inside the visible range to the size of the
 * clipping rectangle, then copies that image onto the target graphics. calculateMinMax finds the
 * mean of the current signal kind for each sample group of each measurement, and stores the lowest
 * and highest of those means in minMaxRange. paintElements uses whatever range the last
 * calculateMinMax stored, or the default 1 to 100, to rebuild the signal axis handed to the
 * painter. Elements are painted in three passes: ordinary ones at once, then the selected ones,
 * then the single active one, so later outlines sit on top. On each paint, drawnElementRects is
 * cleared and refilled with the screen rectangle of every element handed to the painter.
 */
package jp.elvera.ui.analysis.chart.pathway;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.AxisModel;
import jp.elvera.framework.model.IColorRange;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.IPathwayElement;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.pathway.AbstractDetailView;
import jp.elvera.framework.ui.pathway.IPathwayElementPainter;
import jp.elvera.framework.ui.pathway.ViewRangeModel;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.rank.Min;

/**
 * This is the detail view. This class is sub class of AbstractDetailView to paint pathway elements.
 */
class DetailView extends AbstractDetailView {
  /**
   * The minimum and maximum value of the series of the pathway.
   */
  private Range minMaxRange = new FloatRange(1, 100);
  
  /**
   * Constructor.
   * 
   * @param viewRange the viewRange
   */
  public DetailView(ViewRangeModel viewRange) {
    // Validate throws IllegalArgumentException on null, so a DetailView is never constructed
    // without a view range.
    Validate.notNull(viewRange, "viewRange is null");
    setViewRange(viewRange);
  }

  @Override
  protected MeasurementSelectionModel getMeasurementSelectionModel() {
    // Precondition: a series must be set, since the selection model is taken from it directly.
    return getSeries().getMeasurementSelectionModel();
  }
  
  @Override
  protected boolean isPaintable() {
    if (getViewRange() == null || getSeries() == null || getPathway() == null) {
      return false;
    }
    return true;
  }

  @Override
  protected void calculateMinMax() {
    // Each early exit resets to the default 1 to 100 range, so a range computed for an earlier
    // series or dataset is not kept.
    if (getSeries() == null) {
      minMaxRange = new FloatRange(1, 100);
      return;
    }
    IMeasurementList measurementList = getMeasurementList();
    if (measurementList == null) {
      minMaxRange = new FloatRange(1, 100);
      return;
    }
    ISampleSignalMap sampleSignalMap = getSampleSignalMap();
    if (sampleSignalMap == null) {
      minMaxRange = new FloatRange(1, 100);
      return;
    }
    IDataset dataset = getDataset();
    if (dataset == null) {
      minMaxRange = new FloatRange(1, 100);
      return;
    }
    
    // Get sample groups.
    ISampleGroup[] sampleGroups = dataset.getSampleGroups();
    if (ArrayUtils.isEmpty(sampleGroups)) {
      minMaxRange = new FloatRange(1, 100);
      return;
    }
    
    // Scan signal value.
    Min min = new Min();
    Max max = new Max();
    for (IMeasurement measurement : measurementList) {
      String measurementID = measurement.getID();
      if (measurementID == null) {
        // Skip without ID.
        continue;
      }
      for (ISampleGroup sampleGroup : sampleGroups) {
        // A fresh Mean for each group; missing and NaN signals are left out, so samples 2, NaN and
        // 4 give one mean of 3.
        Mean mean = new Mean();
        for (ISample sample : sampleGroup.getSamples()) {
          // XXX: Should optimize to avoid slow map lookups.
          ISignal signal = sampleSignalMap.getSignal(sample.getID(), measurementID);
          if (signal != null) {
            // XXX: Should optimize to avoid parse signal through iteration.
            float signalValue = signal.get(getSignalKind());
            if (Float.isNaN(signalValue) == false) {
              mean.increment(signalValue);
            }
          }
        }
        // A group with no valid sample adds nothing to the range.
        if (0 < mean.getN()) {
          double meanValue = mean.getResult();
          min.increment(meanValue);
          max.increment(meanValue);
        }
      }
    }
    
    // When no group mean was found at all, the default 1 to 100 range is used.
    if (min.getN() == 0 || max.getN() == 0) {
      minMaxRange = new FloatRange(1, 100);
    } else {
      // For example, group means of 3, 8 and -1 give a range of -1 to 8.
      minMaxRange = new FloatRange((float) min.getResult(), (float) max.getResult());
    }
  }

  @Override
  protected void paintElements(Graphics g) {
    // Paints the whole view range into a rectangle the size of the component.
    paintElements(g, getViewRange().getRange(), new Rectangle(getWidth(), getHeight()));
  }

  @Override
  protected void paintElements(Graphics g, Rectangle range, Rectangle clippingRect) {
    Map<String, Rectangle> drawnElementRects = getDrawnElementRects();

    // Cleared first so rectangles of elements not drawn this time do not remain.
    drawnElementRects.clear();

    ISeries series = getSeries();
    ISampleSignalMap sampleSignalMap = getSampleSignalMap();
    IMeasurementList measurementList = getMeasurementList();
    IDataset dataset = getDataset();
    IPathwayElementPainter painter = getPainter();
    IPathway pathway = getPathway();
    if (sampleSignalMap == null || measurementList == null || dataset == null || painter == null) {
      // Nothing to do.
      return;
    }

    GraphicsConfiguration config = getGraphicsConfiguration();
    if (config == null) {
      return;
    }

    int width = clippingRect.width;
    int height = clippingRect.height;
    // All elements are drawn into this image sized like the clipping rectangle, then copied in a
    // single drawImage.
    BufferedImage elementsImage = config.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
    Graphics2D elementsGraphics = elementsImage.createGraphics();
    try {
      elementsGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);

      MeasurementSelectionModel selectionModel = series.getMeasurementSelectionModel();

      // Transform base point to (0, 0) to draw part of element based on range.
      float transformedOriginX = 0.0f - (float) range.x * width / range.width;
      float transformedOriginY = 0.0f - (float) range.y * height / range.height;

      Map<String, IPathwayElement> elementMap = pathway.getElementMap();

      // Painting order is very important.
      Map<IPathwayElement, Rectangle> selectedElements = new HashMap<>();
      // Only one active entry is kept; if several measurements report active, the last one met
      // wins.
      Map.Entry<IPathwayElement, Rectangle> activeEntry = null;
      SignalKind signalKind = getSignalKind();
      // The axis is built once per paint from the series axis for this signal kind, with bounds
      // taken from minMaxRange.
      SignalAxisModel axis =
          createAxisModel(series.getSignalAxisMap().getAxis(signalKind), minMaxRange.getMinimumFloat(),
              minMaxRange.getMaximumFloat());
      IColorRange colorRange = series.getSignalColorRangeMap().getColorRange(signalKind);
      // XXX: Should optimize to avoid slow map lookups.
      //
      // TODO: Need to check selectionModel.isSelectable(measurementID)?
      for (IMeasurement measurement : measurementList) {
        String measurementID = measurement.getID();
        
        // Only measurements that have a pathway element with the same ID are drawn.
        if (elementMap.containsKey(measurementID) == false) {
          continue;
        }
        IPathwayElement element = elementMap.get(measurementID);
        Point originalLocation = element.getLocation();
        if (originalLocation == null) {
          continue;
        }
        // Size depends only on the painter and the pathway size variant, so it is the same for
        // every element.
        Dimension originalSize = getElementSize(pathway.getElementSize(), painter);
        Rectangle originalElementRect = new Rectangle(originalLocation, originalSize);
        // Culling is done in pathway coordinates, before any scaling.
        if (range.intersects(originalElementRect) == false) {
          // Element is out of screen.
          continue;
        }
        // Same scaling as the origin; a 64-pixel-wide element at a scale of 2 becomes 128 pixels
        // wide.
        Rectangle rect =
            new Rectangle(Math.round(transformedOriginX + (float) originalElementRect.x * width / range.width),
                Math.round(transformedOriginY + (float) originalElementRect.y * height / range.height),
                Math.round((float) originalElementRect.width * width / range.width),
                Math.round((float) originalElementRect.height * height / range.height));
        if (selectionModel.isActive(measurementID)) {
          // Prioritize the active item.
          activeEntry = new AbstractMap.SimpleImmutableEntry<IPathwayElement, Rectangle>(element, rect);
        } else if (selectionModel.isSelected(measurementID)) { 
          // Defer selected items.
          selectedElements.put(element, rect);
        } else {  // Not active and not selected.
          painter.paint(sampleSignalMap, dataset, signalKind, axis, colorRange, element, elementsGraphics, rect);
        }
        // Recorded for every element handed to painting, including deferred selected and active
        // ones, so lookups by ID find them too.
        drawnElementRects.put(measurementID, rect);
      }
      // HashMap iteration order means the stacking among selected elements is not fixed.
      for (Map.Entry<IPathwayElement, Rectangle> entry : selectedElements.entrySet()) {
        IPathwayElement element = entry.getKey();
        Rectangle rect = entry.getValue();
        painter.paint(sampleSignalMap, dataset, signalKind, axis, colorRange, element, elementsGraphics, rect);
        elementsGraphics.setPaint(SELECTED_ITEM_COLOR);
        elementsGraphics.setStroke(SELECTED_ITEM_OUTLINE_STROKE);
        // The outline is drawn after the painter so it sits over the graph.
        elementsGraphics.draw(rect);
      }
      if (activeEntry != null) {
        // Paint active item at last.
        IPathwayElement element = activeEntry.getKey();
        Rectangle rect = activeEntry.getValue();
        painter.paint(sampleSignalMap, dataset, signalKind, axis, colorRange, element, elementsGraphics, rect);
        elementsGraphics.setPaint(ACTIVE_ITEM_COLOR);
        elementsGraphics.setStroke(SELECTED_ITEM_OUTLINE_STROKE);
        elementsGraphics.draw(rect);
      }
  
      // The component is passed as the image observer.
      g.drawImage(elementsImage, 0, 0, this);
    } finally {
      // flush releases the image's cached resources and dispose releases the graphics context,
      // even if painting threw.
      elementsImage.flush();
      elementsGraphics.dispose();
    }
  }
  
  /**
   * Get an adjusted size from original size and size variant.
   * 
   * @param size the size variant
   * @param painter the painter
   * @return a adjusted size
   */
  private Dimension getElementSize(IPathway.SizeVariant size, IPathwayElementPainter painter) {
    // LARGE keeps the painter size; SMALL halves it with integer division, so 64x30 becomes 32x15.
    Dimension originalSize = painter.getElementSize();
    switch (size) {
    case LARGE:
      return originalSize;
      
    case SMALL:
      return new Dimension(originalSize.width / 2, originalSize.height / 2);
      
    default:
      // Any other size variant is rejected with IllegalArgumentException.
      throw new IllegalArgumentException("Unknown PathwayElementSize");
    }
  }

  /**
   * Create an adjusted signal axis model.
   * 
   * @param original the original signal axis model
   * @param min the minimum signal value
   * @param max the maximum signal value
   * @return the signal axis model
   */
  private SignalAxisModel createAxisModel(SignalAxisModel original, float min, float max) {
    // Both the linear and the log model are adjusted, and the original isLog choice between them
    // is kept.
    LinearAxisModel linearModel =
        (LinearAxisModel) createAxisModel(original.getLinearModel(), min, max, false);
    LogAxisModel logModel = (LogAxisModel) createAxisModel(original.getLogModel(), min, max, true);
    return new SignalAxisModel(linearModel, logModel, original.isLog(), original.getTitle(),
        original.getSubTitle());
  }

  /**
   * Create an adjusted axis model.
   * 
   * @param original the original axis model
   * @param min the minimum signal value
   * @param max the maximum signal value
   * @param isLog if log scale
   * @return the axis model
   */
  private AxisModel createAxisModel(AxisModel original, float min, float max, boolean isLog) {
    boolean maxUsed = original.isMaxUsed();
    boolean minUsed = original.isMinUsed();
    // With neither flag set, the original model is returned unchanged and the data range is
    // ignored.
    if (maxUsed == false && minUsed == false) {
      return original;
    }
    float maxValue = original.getMax();
    float minValue = original.getMin();
    // Each flag replaces only its own bound: with only maxUsed, an original 0 to 10 and a data
    // range of -1 to 8 give 0 to 8.
    if (maxUsed) {
      maxValue = max;
    }
    if (minUsed) {
      minValue = min;
    }
    // The rebuilt model copies ticks, flags and scope from the original and changes only the
    // range.
    if (isLog) {
      LogAxisModel.Builder builder = new LogAxisModel.Builder(new FloatRange(minValue, maxValue));
      builder.majorTicksInterval(original.getMajorTicksInterval());
      builder.maxUsed(original.isMaxUsed());
      builder.minorTicksEnabled(original.isMinorTicksEnabled());
      builder.minorTicksInterval(original.getMinorTicksInterval());
      builder.minUsed(original.isMinUsed());
      builder.scope(original.getScope());
      return builder.build();
    } else {
      LinearAxisModel.Builder builder = new LinearAxisModel.Builder(new FloatRange(minValue, maxValue));
      builder.majorTicksInterval(original.getMajorTicksInterval());
      builder.maxUsed(original.isMaxUsed());
      builder.minorTicksEnabled(original.isMinorTicksEnabled());
      builder.minorTicksInterval(original.getMinorTicksInterval());
      builder.minUsed(original.isMinUsed());
      builder.scope(original.getScope());
      return builder.build();
    }
  }
}
