/*
 * Holds a fixed palette of twenty light block colours and picks a readable text colour for any
 * background.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ColorUtils
{
  private final static Color[] BLOCK_COLORS = new Color[] { new Color(155, 220, 200), new Color(245, 195, 180), new Color(185, 200, 230), new Color(235, 230, 130),
    new Color(145, 225, 185), new Color(245, 185, 225), new Color(160, 200, 255), new Color(245, 220, 140), new Color(190, 225, 130), new Color(255, 180, 210), new Color(170, 180, 230),
    new Color(225, 245, 120), new Color(160, 235, 165), new Color(255, 175, 185), new Color(160, 195, 210), new Color(230, 220, 130), new Color(165, 220, 155), new Color(240, 175, 210),
    new Color(140, 215, 225), new Color(245, 230, 130) };


  /**
   * Weights red, green and blue at 0.299, 0.587 and 0.114 to get brightness; below 128 the text is
   * white, otherwise a dark shade at a fifth of each channel. Example: (155,220,200) gives 198.3,
   * so the text is (31,44,40).
   */
  public static Color createReadableForegroundFor(Color backgroundColor) {
    double gray = 0.299D * backgroundColor.getRed() + 0.587D * backgroundColor.getGreen() + 0.114D * backgroundColor.getBlue();

    if (gray < 128.0D) {
      return Color.WHITE;
    }
    return new Color((int)Math.max(backgroundColor.getRed() * 0.2F, 0.0F), (int)Math.max(backgroundColor.getGreen() * 0.2F, 0.0F),
      (int)Math.max(backgroundColor.getBlue() * 0.2F, 0.0F));
  }

  private final static List BLOCK_COLOR_LIST = Collections.unmodifiableList(Arrays.asList(BLOCK_COLORS));
  private final static float SHADE_FACTOR = 0.2F;


  /**
   * Read-only view over the palette; add or set on it throws UnsupportedOperationException.
   */
  public static List getBlockColorList() {
    return BLOCK_COLOR_LIST;
  }
}
