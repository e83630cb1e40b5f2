/*
 * Toggle button that skips the look-and-feel painting and draws one of two bundled images: the
 * zoom-out image while selected and the zoom-in image otherwise. Every constructor calls
 * loadImages, which reads both images from the class path. It sets the preferred size to the
 * larger width and the larger height of the two, so the button keeps one size when toggled.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Toggle button that paints an image for its open and closed states.
 *
 */
public class OpenCloseButton extends JToggleButton {
    /**
     * Drawn while the button is selected.
     */
    private Image zoomOutImage;
    /**
     * Drawn while the button is not selected.
     */
    private Image zoomInImage;

    public OpenCloseButton() {
        super();
        this.loadImages();
    }

    public OpenCloseButton(final Action action) {
        super(action);
        this.loadImages();
    }

    public OpenCloseButton(final Icon icon, final boolean selected) {
        super(icon, selected);
        this.loadImages();
    }

    public OpenCloseButton(final Icon icon) {
        super(icon);
        this.loadImages();
    }

    public OpenCloseButton(final String text, final boolean selected) {
        super(text, selected);
        this.loadImages();
    }

    public OpenCloseButton(final String text, final Icon icon,
            final boolean selected) {
        super(text, icon, selected);
        this.loadImages();
    }

    public OpenCloseButton(final String text, final Icon icon) {
        super(text, icon);
        this.loadImages();
    }

    public OpenCloseButton(final String text) {
        super(text);
        this.loadImages();
    }

    /**
     * Resources are looked up from the class-path root. An IOException is rethrown unchecked, so a
     * read failure makes the constructor fail.
     */
    private void loadImages() {
        final ClassLoader loader = this.getClass().getClassLoader();
        try {
            this.zoomInImage = ImageIO.read(loader
                    .getResource("icons/Zoom_In_Genome_hvr.png"));
            this.zoomOutImage = ImageIO.read(loader
                    .getResource("icons/Zoom_Out_Genome_hvr.png"));
        } catch (final IOException e) {
            throw new RuntimeException("Failed to read image.", e);
        }
        // 最大サイズで設定
        final int width = Math.max(
                this.zoomInImage.getWidth(this),
                this.zoomOutImage.getWidth(this));
        // Each dimension takes the larger of the two images; for example, 24x20 and 22x24 give a
        // preferred size of 24x24.
        final int height = Math.max(
                this.zoomInImage.getHeight(this),
                this.zoomOutImage.getHeight(this));
        this.setPreferredSize(new Dimension(width, height));
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // The background is filled only when the button is opaque; otherwise whatever lies behind
        // shows around the image.
        if (this.isOpaque()) {
            /*
             * Paint the background.
             */
            g.setColor(this.getBackground());
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
        // The image is drawn unscaled at the top-left corner, whatever the button's actual size.
        if (this.isSelected()) {
            g.drawImage(this.zoomOutImage, 0, 0, this);
        } else {
            g.drawImage(this.zoomInImage, 0, 0, this);
        }
    }

}
