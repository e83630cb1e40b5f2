package jp.elvera.ui.analysis.chart.pathway;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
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
 * This is a sub class of AbstractPathwayElementPainter which paints color bar graph.
 */
class ColorBarPathwayElementPainter extends AbstractPathwayElementPainter {
  
  /**
   * Each group fills a full strip of its slot, colored by its mean; a group with no usable samples
   * leaves its strip unpainted.
   */
  @Override
  protected void paintGraph(ISampleSignalMap sampleSignalMap, ISampleGroup[] sampleGroups,
      SignalKind signalKind, SignalAxisModel axisModel, IColorRange colorRange, IPathwayElement element,
      Graphics2D g, Rectangle rect) {
    // The base class has already rejected an empty group array, so this never divides by zero.
    float unitWidth = (float) rect.width / sampleGroups.length;
    // Paint each group.
    for (int i = 0, groupCount = sampleGroups.length; i < groupCount; i++) {
      ISampleGroup sampleGroup = sampleGroups[i];
      
      // Calculate mean.
      float sum = 0;
      int count = 0;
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
      // Non-NaN samples can still give a NaN mean, for example when one is positive and another
      // negative infinity.
      if (Float.isNaN(value)) {
        // Never paint if mean is NaN.
        continue;
      }
      
      Color color = colorRange.valueToColor(value);
      g.setPaint(color);
      g.fill(new Rectangle2D.Float(rect.x + i * unitWidth, rect.y, unitWidth, rect.height));
    }
  }

  @Override
  public Dimension getElementSize() {
    // At this height the graph gets 30 - 6 - 3 = 21 pixels above the parameter color block.
    return new Dimension(64, 30);
  }

}
