/*
 * A Swing slider from 1 to 10, starting at 1, labelled x1 at the low end and x1/10 at the high
 * end, that snaps to whole ticks. The detail view and range model are kept in package-visible
 * fields, and each change is handed to a ZoomSliderListener built with this slider.
 */
package jp.elvera.framework.ui.pathway;

import java.awt.Component;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;

@SuppressWarnings("serial")
public class ZoomSlider extends JSlider
{
    final Component detailView;
    final ViewRangeModel model;

    public ZoomSlider(final Component detailView, final ViewRangeModel model) {
        super(1, 10, 1);

        this.detailView = detailView;
        this.model = model;

        Dictionary<Integer, JLabel> table = new Hashtable<Integer, JLabel>();
        table.put(1, new JLabel("x1"));
        table.put(10, new JLabel("x1/10"));
        setLabelTable(table);
        setMajorTickSpacing(1);
        setPaintLabels(true);
        setPaintTicks(true);
        setPaintTrack(true);
        setSnapToTicks(true);

        addChangeListener(new ZoomSliderListener(this));
    }
}
