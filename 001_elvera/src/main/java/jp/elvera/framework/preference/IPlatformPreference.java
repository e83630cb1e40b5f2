/*
 * Preference for platform-wide display settings: a rendering mode, three colours and a save-text
 * type, observable through property change events whose names are the constants below. Each enum
 * keeps a display name that toString returns and that forName maps back to a constant.
 */
package jp.elvera.framework.preference;

import java.awt.Color;

import jp.elvera.framework.IPropertyChangeObservable;

import org.apache.commons.lang.Validate;

public interface IPlatformPreference extends IPropertyChangeObservable, IPreference
{
  /**
   * Property names used in change events for the matching getters.
   */
  public final static String RENDERING_MODE_PROPERTY = "renderingMode";
  public final static String UPPER_COLOR_PROPERTY = "upperColor";
  public final static String MIDDLE_COLOR_PROPERTY = "middleColor";
  public final static String LOWER_COLOR_PROPERTY = "lowerColor";
  public final static String SAVETEXT_TYPE_PROPERTY = "savetextType";


  public RenderingMode getRenderingMode();

  public Color getUpperColor();

  public Color getMiddleColor();

  public Color getLowerColor();

  public SavetextType getSavetextType();


  public enum RenderingMode
  {
    SPEED("Speed"),
    QUALITY("Quality");

    private final String name;


    RenderingMode(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }

    /**
     * Case-insensitive lookup by display name, so "speed" or "SPEED" both give SPEED; null, empty
     * or unknown names throw IllegalArgumentException.
     */
    public static RenderingMode forName(String name) {
      Validate.notEmpty(name, "name is null or empty");

      for (RenderingMode mode : values()) {
        if (mode.name.equalsIgnoreCase(name)) {
          return mode;
        }
      }
      throw new IllegalArgumentException("Unknown name: " + name);
    }
  }

  public enum SavetextType
  {
    INTEGRATED("Integrated"), SEPARATED("Separated");

    private final String name;


    SavetextType(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }

    /**
     * Same lookup rules as RenderingMode.forName, so "integrated" gives INTEGRATED.
     */
    public static SavetextType forName(String name) {
      Validate.notEmpty(name, "name is null or empty");

      for (SavetextType type : values()) {
        if (type.name.equalsIgnoreCase(name)) {
          return type;
        }
      }
      throw new IllegalArgumentException("Unknown name: " + name);
    }
  }
}
