package jp.elvera.framework.model;

import java.awt.Color;

import jp.elvera.framework.ui.ScaleType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Sub-class of {@link AbstractColorRange}
 * <p>
 * This represents a RGB Continuous Color Range. As the name suggests, this is a color range that represents change
 * from two individually specified colors. It is represented as a linear gradient between two colours (the upper 
 * and the lower colour), optionally passing through an anchor colour.
 * 
 */	
	
public class RGBColorRange extends AbstractColorRange
{
	/**
	 * Constructor(full)
	 * <p>
	 * @param    lowerValue  the value that the lower color maps to. This value should be the lowest value of the  
	 *                       measurement list that uses this color range.
	 * @param    lowerColor  a Java RGB color defined by the user
     * @param    upperValue  the value that the upper color maps to. This value should be the highest value of the
     *                       measurement list that uses this color range.
	 * @param    upperColor  a Java RGB color defined by the user
	 * @param    scaleType   the scale type of the color range
	 * @param    anchorValue The value that anchor is located at along the color range.
	 * @param    anchorColor The color that the anchor value maps to
	 */
	public RGBColorRange(float lowerValue, 
			             Color lowerColor, 
			             float upperValue, 
			             Color upperColor,
			             ScaleType scaleType,
			             float anchorValue,
			             Color anchorColor)
	{
		super(lowerValue, lowerColor, upperValue, upperColor, scaleType, anchorValue, anchorColor);		

	}		

	/**
	 * Constructor(anchor not included)
	 * <p>
	 * @param    lowerValue     the value that the lower color maps to. This value should be the lowest value of the  
	 *                          measurement list that uses this color range.
	 * @param    lowerColor     a Java RGB color defined by the user
     * @param    upperValue     the value that the upper color maps to. This value should be the highest value of the
     *                          measurement list that uses this color range.
	 * @param    upperColor     a Java RGB color defined by the user
	 * @param    scaleType      the type of scale(linear or logarithmic) of this color range
	 */
	public RGBColorRange(float lowerValue, 
			             Color lowerColor, 
			             float upperValue, 
			             Color upperColor,
			             ScaleType scaleType)
	{
		super(lowerValue, lowerColor, upperValue, upperColor, scaleType);
	}	
	
	/**
	 * Constructor(simple)
	 * <p>
	 * @param    lowerValue     the value that the lower color maps to. This value should be the lowest value of the  
	 *                          measurement list that uses this color range.
	 * @param    lowerColor     a Java RGB color defined by the user
     * @param    upperValue     the value that the upper color maps to. This value should be the highest value of the
     *                          measurement list that uses this color range.
	 * @param    upperColor     a Java RGB color defined by the user
	 */
	public RGBColorRange(float lowerValue, 
                         Color lowerColor, 
                         float upperValue, 
                         Color upperColor)
	{
		super(lowerValue, lowerColor, upperValue, upperColor);
	}	
		
	/**
	 * Converting between locations and colors of the current continuous color range.
	 * <p>
	 * @param   location a floating point between <code>0.0</code> and <code>1.0</code>. A value of <code>0.0</code> 
	 *                   maps to the lower color and a value of <code>1.0</code> maps to the upper color. Values in 
	 *                   between move from the lower to the upper color accordingly.
	 * @return  a color mapped to the specified location
	 */	
	@Override	
	public Color locationToColor(float location)
	{
		// NaN fails every comparison below and would reach the interpolation, so it is rejected
		// here.
		if(Float.isNaN(location))
			throw new IllegalArgumentException("location is not a number.");
		
		// Locations outside 0 to 1 are clamped to the end colours.
		if(location <= 0)
		{
			return lowerColor;
		}
		else if(1 <= location)
		{
			return upperColor;
		}
		else
		{
			// Components are read in each colour's own colour space; only the first three are used
			// and alpha is dropped, so the result is opaque.
			float[] lowerColorComp = lowerColor.getColorComponents(null);
			float[] upperColorComp = upperColor.getColorComponents(null);
			float[] w = new float[3];
			
			// when the anchor color is not available
			if(null == anchorColor || Float.isNaN(anchorValue)
					|| (scaleType == ScaleType.LOG && anchorValue <= 0))
			{
				int compLen = 3;
				for(int i = 0; i < compLen; i++)
				{
					// Straight blend: lower (0,0,0), upper (1,1,1) at location 0.25 gives
					// (0.25,0.25,0.25).
					w[i] = lowerColorComp[i] +
						   location * (upperColorComp[i] - lowerColorComp[i]);
				}
			}
			else
			{
				float[] anchorColorComp = anchorColor.getColorComponents(null);
				float anchorLocation = valueToLocation(anchorValue);
				int compLen = 3;
				
				// Two blends meeting at the anchor: with the anchor at 0.5, location 0.25 lies
				// halfway from the lower to the anchor colour. An anchor at 0 or 1 never reaches
				// the branch that would divide by zero.
				if(location < anchorLocation)
				{
					for(int i = 0; i < compLen; i++)
					{
						w[i] = lowerColorComp[i] +
							   (location / anchorLocation * (anchorColorComp[i] - lowerColorComp[i]));
					}
				}
				else
				{
					for(int i = 0; i < compLen; i++)
					{
						w[i] = anchorColorComp[i] +
							   ((location - anchorLocation) / (1.0f - anchorLocation) * (upperColorComp[i] - anchorColorComp[i]));
					}
				}
			}
			// The float Color constructor takes components in 0 to 1 and builds an opaque colour.
			return new Color(w[0], w[1], w[2]);			 		
		}
	}	
	
	/**
	 * Overriding the <code>equals</code> method.
	 * <p>
	 * @param    obj      another object of <code>RGBColorRange</code>
	 * @return   the result of equality between this object and obj    
	 */	
	@Override	
	public boolean equals(Object obj)
	{
		boolean result = false;
		
		if(obj == null)
			result = false;
		else if(!RGBColorRange.class.isAssignableFrom(obj.getClass()))
			result = false;
		else
		{
			RGBColorRange myobj = (RGBColorRange)obj;
			// A float compared here with the builder's float append treats two NaN values as
			// equal, so two ranges without an anchor value still match.
			result = new EqualsBuilder().append(this.getLowerValue(), myobj.getLowerValue())			
					                    .append(this.getLowerColor(), myobj.getLowerColor())
					                    .append(this.getUpperValue(), myobj.getUpperValue())			
					                    .append(this.getUpperColor(), myobj.getUpperColor())
					                    .append(this.getScaleType(), myobj.getScaleType())
					                    .append(this.getAnchorValue(), myobj.getAnchorValue())			
					                    .append(this.getAnchorColor(), myobj.getAnchorColor())
					                    .isEquals();
			
		}
		return result;
	}
	
	@Override
	public int hashCode()
	{
	    // Must use the same seven properties as equals, so equal ranges hash equally.
	    return new HashCodeBuilder(17, 37)
				       .append(this.getLowerValue())
				       .append(this.getLowerColor())
				       .append(this.getUpperValue())
				       .append(this.getUpperColor())
				       .append(this.getScaleType())
				       .append(this.getAnchorValue())
				       .append(this.getAnchorColor())
				       .toHashCode();
	}
}
