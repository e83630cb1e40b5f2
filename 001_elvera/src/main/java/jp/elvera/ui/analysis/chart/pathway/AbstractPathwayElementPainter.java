package jp.elvera.ui.analysis.chart.pathway;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import jp.elvera.framework.model.IColorRange;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.IPathwayElement;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.pathway.IPathwayElementPainter;
import jp.elvera.model.SampleGroupImpl;

import org.apache.commons.lang.ArrayUtils;

/**
 * This is an abstract class implements IPathwayElementPainter.
 */
abstract class AbstractPathwayElementPainter implements IPathwayElementPainter {
  /**
   * The height ratio of color block.
   */
  private static final float COLOR_BLOCK_HEIGHT_RATIO = 0.1f;
  /**
   * The margin between the shape part and color block part.
   */
  private static final float MARGIN_HEIGHT_RATIO = 0.05f;

  /**
   * Draws nothing if any input is null, the dataset has no sample groups or no visible parameter,
   * the signal kind is unsupported, the element has no ID, or the rectangle is empty.
   */
  @Override
  public void paint(ISampleSignalMap sampleSignalMap, IDataset dataset, SignalKind signalKind,
      SignalAxisModel axis, IColorRange colorRange, IPathwayElement element, Graphics2D g,
      Rectangle rect) {
    if (sampleSignalMap == null) {
      return;
    }
    if (dataset == null) {
      return;
    }
    ISampleGroup[] sampleGroups = dataset.getSampleGroups();
    if (ArrayUtils.isEmpty(sampleGroups)) {
      return;
    }
    // Get premier parameter.
    IParameter premierParameter = null;
    // Only the first visible parameter, in dataset order, colors the block; hidden parameters are
    // skipped.
    for (IParameter parameter : dataset.getParameters()) {
      if (parameter.isVisible()) {
        premierParameter = parameter;
        break;
      }
    }
    if (premierParameter == null) {
      return;
    }
    if (signalKind == null || sampleSignalMap.isSignalSupported(signalKind) == false) {
      return;
    }
    if (axis == null) {
      return;
    }
    if (colorRange == null) {
      return;
    }
    if (element == null || element.getID() == null) {
      return;
    }
    if (g == null) {
      return;
    }
    if (rect == null || rect.isEmpty()) {
      return;
    }

    // The block height scales with the width, not the height, and sits flush with the bottom edge;
    // a width of 64 gives round(6.4) = 6 pixels.
    int colorBlockHeight = Math.round(rect.width * COLOR_BLOCK_HEIGHT_RATIO);
    Rectangle colorBlockRect =
        new Rectangle(rect.x, rect.y + rect.height - colorBlockHeight, rect.width, colorBlockHeight);
    paintColorBlock(sampleGroups, premierParameter, g, colorBlockRect);

    // The graph gets what is left above the block and the margin; a 64x64 rect gives 64 - 6 -
    // round(3.2) = 55.
    int graphHeight = rect.height - colorBlockHeight - Math.round(rect.width * MARGIN_HEIGHT_RATIO);
    Rectangle graphRect = new Rectangle(rect.x, rect.y, rect.width, graphHeight);
    paintGraph(sampleSignalMap, sampleGroups, signalKind, axis, colorRange, element, g, graphRect);
  }

  /**
   * Paint graph itself.
   * 
   * @param sampleSignalMap the target sample signal map
   * @param sampleGroups the sample groups
   * @param signalKind the target signal kind
   * @param axisModel the target axis model
   * @param colorRange the target color range
   * @param element the target pathway element
   * @param g the graphics to paint
   * @param rect the available rectangle
   */
  protected abstract void paintGraph(ISampleSignalMap sampleSignalMap, ISampleGroup[] sampleGroups,
      SignalKind signalKind, SignalAxisModel axisModel, IColorRange colorRange,
      IPathwayElement element, Graphics2D g, Rectangle rect);

  /**
   * Paint color block.
   * 
   * @param sampleGroups the sample groups
   * @param parameter the parameter to generate color block
   * @param g the graphics to paint
   * @param rect the available rectangle
   */
  private void paintColorBlock(ISampleGroup[] sampleGroups, IParameter parameter, Graphics2D g,
      Rectangle rect) {
    // The caller has already rejected an empty group array, so this never divides by zero; float
    // widths let the strips tile without rounding gaps, e.g. 64 / 3 = 21.33.
    float unitWidth = (float) rect.width / sampleGroups.length;
    // Paint color block.
    for (int i = 0, groupCount = sampleGroups.length; i < groupCount; i++) {
      ISampleGroup sampleGroup = sampleGroups[i];

      // Every sample group must be a SampleGroupImpl; any other implementation fails here with a
      // ClassCastException.
      IParameterValue parameterValue =
          ((SampleGroupImpl) sampleGroup).getParameterValue(parameter);
      Color color = parameterValue.getColor();
      // A parameter value without a color paints its strip white.
      if (color == null) {
        // XXX: Fix way to get missing color.
        color = Color.WHITE;
      }
      g.setPaint(color);
      g.fill(new Rectangle2D.Float(rect.x + i * unitWidth, rect.y, unitWidth, rect.height));
    }
  }
}
