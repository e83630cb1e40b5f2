package jp.elvera.framework.ui.pathway;

import java.awt.Dimension;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A zoom slider sets the size of the view range: at value n the detail view shows n stage pixels
 * for each of its pixels (x1 to x1/10), at most the whole stage.
 */
class ZoomSliderListener implements ChangeListener {

    private final ZoomSlider slider;

    ZoomSliderListener(ZoomSlider slider) {
        this.slider = slider;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        int width = slider.detailView.getWidth();
        int height = slider.detailView.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        Dimension stage = slider.model.getStage();
        int value = slider.getValue();
        slider.model.setSize(new Dimension(Math.min(width * value, stage.width), Math.min(height * value,
                stage.height)));
    }
}
