/*
 * Turns a normalized location between 0 and 1 into a colour by interpolating hue, saturation and
 * brightness between the lower and upper colours, optionally bending the ramp through an anchor
 * colour placed at the anchor value's location. Bounds, scale type and the value-to-location
 * mapping come from the superclass; this class adds the interpolation plus value-based equality
 * and hashing.
 */
package jp.elvera.framework.model;

import java.awt.Color;

import jp.elvera.framework.ui.ScaleType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class HSBColorRange extends AbstractColorRange {
	
	public HSBColorRange(float lowerValue, Color lowerColor, float upperValue, Color upperColor, ScaleType scaleType) {
		super(lowerValue, lowerColor, upperValue, upperColor, scaleType);
	}
	
	public HSBColorRange(float lowerValue, Color lowerColor, float upperValue, Color upperColor, ScaleType scaleType, float anchorValue, Color anchorColor) {
		super(lowerValue, lowerColor, upperValue, upperColor, scaleType, anchorValue, anchorColor);
	}
	
	public HSBColorRange(float lowerValue, Color lowerColor, float upperValue, Color upperColor) {
		super(lowerValue, lowerColor, upperValue, upperColor);
	}

	public Color locationToColor(float location) {
		if (Float.isNaN(location)) {
			throw new IllegalArgumentException("location is not a number.");
		}

		// NaN and anything outside 0..1 throw; exactly 0 or 1 returns the end colour as is,
		// skipping the HSB round trip.
		if (location < 0 || 1 < location) {
			throw new IllegalArgumentException("location is out of range.");
		}

		if (location <= 0) {
			return lowerColor;
		} else if (1 <= location) {
			return upperColor;
		}

		float[] lowerHSB = Color.RGBtoHSB(
			lowerColor.getRed(),
			lowerColor.getGreen(),
			lowerColor.getBlue(),
			null);
		float[] upperHSB = Color.RGBtoHSB(
			upperColor.getRed(),
			upperColor.getGreen(),
			upperColor.getBlue(),
			null);

		float[] hsb = new float[3];
		// The anchor is ignored when it has no colour, its value is NaN, or the scale is
		// logarithmic and the value is zero or negative, which has no logarithm.
		if (anchorColor == null || Float.isNaN(anchorValue) || (scaleType == ScaleType.LOG && anchorValue <= 0)) {
			for (int i = 0; i < 3; i++) {
				// Each channel moves linearly: with lower hue 0.6, upper hue 0.0 and location 0.5,
				// hue is 0.3. Hue doesn't wrap, so the ramp passes through every hue in between.
				hsb[i] = lowerHSB[i] + location * (upperHSB[i] - lowerHSB[i]);
			}
		} else {			
			float[] anchorHSB = Color.RGBtoHSB(
				anchorColor.getRed(),
				anchorColor.getGreen(),
				anchorColor.getBlue(),
				null);
			
			float anchorLocation = valueToLocation(anchorValue);
			// Two segments meet at the anchor: with anchorLocation 0.25, location 0.1 is 0.4 of
			// the way from lower to anchor, and location 0.625 is halfway from anchor to upper.
			if (location < anchorLocation) {
				for (int i = 0; i < 3; i++) {
					hsb[i] = lowerHSB[i] + (location / anchorLocation) * (anchorHSB[i] - lowerHSB[i]);
				}
			} else {
				for (int i = 0; i < 3; i++) {
					hsb[i] = anchorHSB[i] + ((location - anchorLocation) / (1 - anchorLocation)) * (upperHSB[i] - anchorHSB[i]);
				}
			}
		}

		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}
	
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null && HSBColorRange.class.isAssignableFrom(o.getClass())) {
			HSBColorRange cr = (HSBColorRange)o;
			result = (new EqualsBuilder())
				.append(getLowerValue(), cr.getLowerValue())
				.append(getLowerColor(), cr.getLowerColor())
				.append(getUpperValue(), cr.getUpperValue())
				.append(getUpperColor(), cr.getUpperColor())
				.append(getScaleType(), cr.getScaleType())
				.append(getAnchorValue(), cr.getAnchorValue())
				.append(getAnchorColor(), cr.getAnchorColor())
				.isEquals();
		}
		return result;
	}

	public int hashCode() {
		return (new HashCodeBuilder(17, 37))
			.append(getLowerValue())
			.append(getLowerColor())
			.append(getUpperValue())
			.append(getUpperColor())
			.append(getScaleType())
			.append(getAnchorValue())
			.append(getAnchorColor())
			.toHashCode();
	}
	
	public static void main(String[] args) {
		IColorRange colorRange = new HSBColorRange(
			1f, new Color(0x8C, 0x91, 0xE6),
			1e6f, new Color(0xF0, 0x82, 0x73),
			ScaleType.LOG);
		
		for (float value : new float[] { 0, 1, 10, 100, 1e3f, 1e4f, 1e5f, 1e6f }) {
			System.out.println(value + ": " + colorRange.valueToColor(value));
		}
	}

}
