package jp.elvera.framework.ui.pathway;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import jp.elvera.framework.model.IColorRange;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IPathwayElement;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalKind;

/**
 * This interface defines behavior for a IPathwayElement painter.
 */
public interface IPathwayElementPainter {

    /**
     * Draws one element into elementBounds on g, using the given signal kind, axis and color range
     * for its data.
     */
    void paint(ISampleSignalMap sampleSignalMap,
            IDataset dataset,
            SignalKind kind,
            SignalAxisModel axis,
            IColorRange colorRange,
            IPathwayElement ele,
            Graphics2D g,
            Rectangle elementBounds);

    /**
     *
     * @return the size of the pathway element to paint.
     */
    Dimension getElementSize();

}
