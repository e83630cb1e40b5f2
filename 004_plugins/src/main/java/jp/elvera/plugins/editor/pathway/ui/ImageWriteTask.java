/*
 * Writes an AWT Image to a file on a background worker, choosing the encoder from the file's
 * extension. A RenderedImage is written directly. Other images are first copied into a
 * BufferedImage: PNG and GIF keep the source color model, and every other format is drawn onto
 * opaque RGB. Any failure is rethrown unchecked from doInBackground.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Write image task class.
 */
final class ImageWriteTask
    extends FileSaveWorker
{
	/**
	 * Image for saving.
	 */
    private final Image image;

    final PathwayEditor editor;

    public ImageWriteTask(final PathwayEditor editor, final Image image, final File file)
    {
        super(editor);
        this.editor = editor;
        this.image = image;
        // file is not declared here, so it comes from FileSaveWorker; it must be set before the
        // worker runs, because write reads it.
        this.file = file;

        // Called in the constructor, so it runs on the thread that builds the task, before execute
        // starts the background work.
        FrameworkComponentUtilities.showMouseInterceptor(editor);
    }

    /**
     * Write the image to file.
     * @return
     */
    protected Void write()
    {
        try
        {
            if(this.image instanceof RenderedImage)
            {
                // The extension is passed as the ImageIO format name, so a file named x.png is
                // encoded with the "png" writer.
                this.writeImage((RenderedImage)this.image, FilenameUtils.getExtension(this.file.getName()));
            }
            else
            {
                final String extension = FilenameUtils.getExtension(this.file.getName());

                BufferedImage image = null;

                // PNG and GIF can store the source's own color model, so its alpha or palette is
                // kept instead of being flattened to RGB.
                if(StringUtils.equalsIgnoreCase(extension, "png") ||
                   StringUtils.equalsIgnoreCase(extension, "gif"))
                {
                    // Width and height of -1 grab the whole image, and false keeps the native
                    // color model rather than forcing default RGB; grabPixels blocks until every
                    // pixel has arrived.
                    final PixelGrabber grabber = new PixelGrabber(this.image, 0, 0, -1, -1, false);
                    grabber.grabPixels();

                    final ColorModel colorModel = grabber.getColorModel();
                    final int width = grabber.getWidth();
                    final int height = grabber.getHeight();
                    final WritableRaster raster = colorModel.createCompatibleWritableRaster(width, height);

                    image = new BufferedImage(colorModel, raster, colorModel.isAlphaPremultiplied(), new Hashtable());
                    // getPixels returns an int or byte array to match the color model, which is
                    // the array type that setDataElements expects for a raster from that model.
                    image.getRaster().setDataElements(0, 0, width, height, grabber.getPixels());
                }
                else
                {
                    // Other formats get a TYPE_INT_RGB copy, which has no alpha channel, so
                    // transparent areas are drawn over the default black of a new image.
                    image = new BufferedImage(this.image.getWidth(null), this.image.getHeight(null), BufferedImage.TYPE_INT_RGB);

                    final Graphics g = image.createGraphics();
                    g.drawImage(this.image, 0, 0, null);
                    g.dispose();
                }
                this.writeImage(image, extension);
            }

            return null;
        }
        catch(final Throwable thrown)
        {
            // rethrow never returns, so this throw statement is there only to satisfy the
            // compiler; the original Throwable, even a checked IOException, reaches the caller
            // unwrapped.
            throw ImageWriteTask.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Writes the image in the given format. When no writer can encode it, only the empty file
     * made by the chooser step is removed; an existing file is kept.
     */
    private void writeImage(final RenderedImage image, final String extension) throws IOException
    {
        if(!ImageIO.write(image, extension, this.file))
        {
            if(this.file.length() == 0)
            {
                this.file.delete();
            }
            throw new IOException("No image writer can encode this image as " + extension);
        }
    }

    /**
     * Background thread method.
     * @return
     */
    @Override
	protected Object doInBackground()
    {
        return this.write();
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
    {
        // Inferring T as RuntimeException at the call site lets a checked exception pass without
        // being declared; the cast is unchecked and erased, so it never fails.
        throw (T)thrown;
    }
}
