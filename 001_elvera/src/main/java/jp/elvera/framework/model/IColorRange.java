/*
 * Observable mapping from numbers to colours between a lower and upper bound, optionally through
 * an anchor, on a chosen scale type. The constants name the properties under which changes to each
 * bound, colour, anchor and the scale type are announced; valueToColor takes a raw value,
 * locationToColor a position within the range.
 */
package jp.elvera.framework.model;

import java.awt.Color;

import jp.elvera.framework.IPropertyChangeObservable;
import jp.elvera.framework.ui.ScaleType;

public interface IColorRange extends IPropertyChangeObservable {
	
	public static final String LOWER_VALUE_PROPERTY = "lowerValue";
	public static final String LOWER_COLOR_PROPERTY = "lowerColor";
	public static final String UPPER_VALUE_PROPERTY = "upperValue";
	public static final String UPPER_COLOR_PROPERTY = "upperColor";
	public static final String ANCHOR_VALUE_PROPERTY = "anchorValue";
	public static final String ANCHOR_COLOR_PROPERTY = "anchorColor";
	public static final String SCALE_TYPE_PROPERTY = "scaleType";

	public Color getLowerColor();
	public Color getUpperColor();
	public Color getAnchorColor();
	public float getLowerValue();
	public float getUpperValue();
	public float getAnchorValue();
	public ScaleType getScaleType();
	public Color valueToColor(float value);
	public Color locationToColor(float value);
	public boolean isLogScale();
	public void setScaleType(ScaleType scaleType);

}
