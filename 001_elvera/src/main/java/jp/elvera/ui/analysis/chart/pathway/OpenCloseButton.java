package jp.elvera.ui.analysis.chart.pathway;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * This is an open close button.
 */
public class OpenCloseButton extends JToggleButton {
  /**
   * The image to open.
   */
  private Image openImage;
  /**
   * The image to close.
   */
  private Image closedImage;

  /**
   * Constructor.
   */
  public OpenCloseButton() {
    initialize();
  }

  /**
   * Constructor.
   * 
   * @param a the action
   */
  public OpenCloseButton(Action a) {
    super(a);
    initialize();
  }

  /**
   * Constructor.
   * 
   * @param icon the icon
   * @param selected if selected
   */
  public OpenCloseButton(Icon icon, boolean selected) {
    super(icon, selected);
    initialize();
  }

  /**
   * Constructor.
   * 
   * @param icon the icon
   */
  public OpenCloseButton(Icon icon) {
    super(icon);
    initialize();
  }

  /**
   * Constructor.
   * 
   * @param text the text
   * @param selected if selected
   */
  public OpenCloseButton(String text, boolean selected) {
    super(text, selected);
    initialize();
  }

  /**
   * Constructor.
   * 
   * @param text the text
   * @param icon the icon
   * @param selected if selected
   */
  public OpenCloseButton(String text, Icon icon, boolean selected) {
    super(text, icon, selected);
    initialize();
  }

  /**
   * Constructor.
   * 
   * @param text the text
   * @param icon the icon
   */
  public OpenCloseButton(String text, Icon icon) {
    super(text, icon);
    initialize();
  }

  /**
   * Constructor.
   * 
   * @param text the text
   */
  public OpenCloseButton(String text) {
    super(text);
    initialize();
  }

  /**
   * Initialize.
   */
  private void initialize() {
    ClassLoader classLoader = getClass().getClassLoader();
    try {
      // A missing resource makes getResource return null, and ImageIO.read then throws
      // IllegalArgumentException rather than the wrapped exception below.
      closedImage = ImageIO.read(classLoader.getResource("icons/Zoom_In_Genome_hvr.png"));
      // TODO: use other image.
      openImage = ImageIO.read(classLoader.getResource("icons/Zoom_Out_Genome_hvr.png"));
    } catch (IOException e) {
      // An unreadable icon makes every constructor fail with an unchecked exception.
      throw new RuntimeException("Failed to read image.", e);
    }
    
    // Calculate according to images.
    // TODO: Should consider border.
    int width = Math.max(closedImage.getWidth(this), openImage.getWidth(this));
    int height = Math.max(closedImage.getHeight(this), openImage.getHeight(this));
    // The preferred size is the larger of both images in each dimension, so toggling never changes
    // the layout.
    setPreferredSize(new Dimension(width, height));
  }

  @Override
  protected void paintComponent(Graphics g) {
    // Only an opaque button fills its background. Because the default painting is not called, any
    // text or icon passed to a constructor is never drawn.
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    // Selected shows the open image; unselected shows the closed image.
    if (isSelected()) {
      g.drawImage(openImage, 0, 0, this);
    } else {
      g.drawImage(closedImage, 0, 0, this);
    }
  }
}
