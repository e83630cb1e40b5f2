package jp.elvera.ui.analysis.chart.pathway;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import jp.elvera.framework.model.IColorRange;
import jp.elvera.framework.model.IPathwayElement;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalKind;

/**
 * This is a sub class of AbstractPathwayElementPainter which paints bar graph.
 */
class BarGraphPathwayElementPainter extends AbstractPathwayElementPainter {
  /**
   * The bar width ratio.
   */
  private static final float BAR_WIDTH_RATIO = 0.75f;
  /**
   * The bar color.
   */
  private static final Color BAR_COLOR = new Color(0x8f, 0x8f, 0x8f);
  /**
   * The background color.
   */
  private static final Color BACKGROUND_COLOR = new Color(0xff, 0xff, 0xff);
  /**
   * The baseline color.
   */
  private static final Color BASELINE_COLOR = new Color(0x73, 0x73, 0x73);
  /**
   * The outline color.
   */
  private static final Color OUTLINE_COLOR = new Color(0xa8, 0xa8, 0xa8);
  /**
   * The stroke of line.
   */
  private static final Stroke LINE_STROKE = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
  
  /**
   * The clip is narrowed to rect so bars and lines stay inside this element, and the caller's clip
   * is put back in the finally block even if painting throws.
   */
  @Override
  protected void paintGraph(ISampleSignalMap sampleSignalMap, ISampleGroup[] sampleGroups,
      SignalKind signalKind, SignalAxisModel axisModel, IColorRange colorRange, IPathwayElement element,
      Graphics2D g, Rectangle rect) {
    // Save clipping.
    Shape clip = g.getClip();

    try {
      g.setClip(null);
      g.setClip(rect);
      
      // Always use anti aliasing.
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
      // Fill background.
      g.setPaint(BACKGROUND_COLOR);
      g.fill(rect);
      
      // Calculate baseline.
      float baselineValue = axisModel.getBaselineValue();
      // As used here, location 0 is the bottom edge and 1 the top, so the baseline is measured
      // down from the top; height 55 at location 0.25 gives 41.25.
      float baselineLocation = axisModel.valueToLocation(baselineValue);
      float baselineYPosition = rect.height * (1.0f - baselineLocation);
      
      // Paint.
      g.setPaint(BAR_COLOR);
      g.setStroke(LINE_STROKE);
      // Each bar takes 75% of its slot but never less than one pixel; 64 pixels over 3 groups
      // gives slots of 21.33 and bars of 16.
      float unitWidth = (float) rect.width / sampleGroups.length;
      // Avoid ZERO width.
      float width = Math.max(unitWidth * BAR_WIDTH_RATIO, 1.0f);
      // Paint each group.
      for (int i = 0, groupCount = sampleGroups.length; i < groupCount; i++) {
        ISampleGroup sampleGroup = sampleGroups[i];
        
        // Calculate mean.
        float sum = 0;
        int count = 0;
        // The mean uses only samples with a signal and a non-NaN value; a group with none of these
        // gets no bar.
        for (ISample sample : sampleGroup.getSamples()) {
          // XXX: Should optimize to avoid slow map lookups.
          ISignal signal = sampleSignalMap.getSignal(sample.getID(), element.getID());
          if (signal != null) {
            // XXX: Should optimize to avoid parse signal through iteration.
            float sampleValue = signal.get(signalKind);
            if (Float.isNaN(sampleValue) == false) {
              sum += sampleValue;
              count++;
            }
          }
        }
        if (count == 0) {
          // Don't paint missing data.
          continue;
        }
        final float value = sum / count;
        
        // Calculate position from value.
        final float x = (i + 0.5f) * unitWidth - width / 2;
        
        // The bar is centered in its slot: group 1 of 3 starts at 1.5 * 21.33 - 8 = 24.
        Rectangle2D r = null;
        // A mean exactly on the baseline leaves r null, so no bar is drawn.
        if (value < baselineValue) {
          // Paint bar below the baseline.
          r = new Rectangle2D.Float(rect.x + x, rect.y + baselineYPosition, width, rect.height
              * (1 - axisModel.valueToLocation(value)) - baselineYPosition);
        } else if (baselineValue < value) {
          // Paint bar above the baseline.
          float y = rect.height * (1 - axisModel.valueToLocation(value));
          r = new Rectangle2D.Float(rect.x + x, rect.y + y, width, baselineYPosition - y);
        }
        if (r != null) {
          g.fill(r);
        }
      }
      // Draw outline.
      g.setPaint(OUTLINE_COLOR);
      // drawRect covers width + 1 pixels, so one is subtracted to keep the right and bottom edges
      // inside the clip.
      g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);

      //Fill baseline.
      g.setPaint(BASELINE_COLOR);
      // A baseline exactly at the bottom would lie just outside the clip, so it is drawn one pixel
      // higher.
      if (baselineYPosition == rect.height) {
        // Baseline at the bottom edge.
        g.draw(new Line2D.Float(rect.x, rect.y + rect.height - 1, rect.x + rect.width, rect.y
            + rect.height - 1));
      } else {
        // Paint middle of element including plus and minus.
        g.draw(new Line2D.Float(rect.x, rect.y + baselineYPosition, rect.x + rect.width, rect.y
            + baselineYPosition));
      }
    } finally {
      // Restore clipping.
      g.setClip(null);
      // A null saved clip means unclipped, which the line above has already set.
      if (clip != null) {
        g.setClip(clip);
      }
    }
  }

  @Override
  public Dimension getElementSize() {
    // This is the LARGE size; the SMALL variant halves it.
    return new Dimension(64, 64);
  }
}
