/*
 * Resizes the viewed pathway range whenever the pathway view changes size, scaling the view's
 * pixel size by the zoom slider. The first resize after layoutPending is set anchors the range at
 * the origin and clears the flag. Later resizes keep the current range centre.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;

import jp.elvera.framework.ui.pathway.ViewRangeModel;

class ViewResizeHandler
    extends ComponentAdapter
{
	final PathwayEditor editor;

	ViewResizeHandler(final PathwayEditor editor)
	{
		super();
		this.editor = editor;
	}

    @Override
	public void componentResized(final ComponentEvent e)
    {
        // The factor is (11 - slider) / 10, so a slider of 1 gives 1.0 and a slider of 6 gives
        // 0.5. At 0.5, an 800 by 600 pixel view covers a 1600 by 1200 range.
        final float factor = (11 - this.editor.zoomSlider.getValue()) * (1 / 10f);
        if (this.editor.layoutPending)
        {
            // Math.max keeps each side at least 1, for example while the view still has zero width
            // or height.
            this.editor.rangeModel.setRange(new Rectangle(new Dimension(Math.max(1, Math.round(this.editor.pathwayView.getWidth() / factor)),
            															Math.max(1, Math.round(this.editor.pathwayView.getHeight() / factor)))));
        	this.editor.layoutPending = false;
        }
        else
        {
            // The old range's centre is kept, so resizing grows or shrinks the range around the
            // same point instead of from the corner.
            final Point2D center = ViewRangeModel.getCenter(this.editor.rangeModel.getRange());
            this.editor.rangeModel.setRange(ViewRangeModel.fromCenterAndSize(center,
                    new Dimension(Math.max(1, Math.round(this.editor.pathwayView.getWidth() / factor)),
                    					Math.max(1, Math.round(this.editor.pathwayView.getHeight() / factor)))));
        }
    }
}
