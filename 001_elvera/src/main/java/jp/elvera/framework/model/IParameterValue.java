package jp.elvera.framework.model;

import java.awt.Color;

/**
 * One value of an IParameter, as returned by ISampleGroup.getParameterValue, carrying display
 * colors and sample counts.
 */
public interface IParameterValue
{
	/**
	 * @return the extract parameter value of this model.
	 */
	public Object getValue();
	/**
	 * @return true if parameter value of this model should
	 * 		be visible, false otherwise.
	 */
	public boolean isVisible();
	/**
	 * @return Color instance of this parameter value.
	 */
	public Color getColor();
	/**
	 * @return grid color of this parameter value.
	 */
	public Color getStartColor();
	/**
	 * @return sample count in this parameter value.
	 */
	public int getSampleCount();
	/**
	 * @return sample count in use for this parameter
	 * 		value object.
	 */
	public int getSampleInUseCount();
	
}
