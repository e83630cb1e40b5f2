package jp.elvera.framework.model;

import java.awt.Color;

import jp.elvera.framework.INamed;

public interface IParameter extends INamed, IDatasetElement
{
	/** property of colorable attribute. */
	public static final String COLOR_PROPERTY = "color";
	/**
	 * These property names match the getters below, such as "setupParameterID" for
	 * getSetupParameterID. The "numerical" value is the same string as
	 * ISetupParameter.NUMERICAL_PROPERTY.
	 */
	public static final String COLORED_PROPERTY = "colored";
	public static final String NUMERICAL_PROPERTY = "numerical";
	public static final String SEPARATED_PROPERTY = "separated";
	public static final String VISIBLE_PROPERTY = "visible";
	public static final String SETUP_PARAMETER_ID_PROPERTY = "setupParameterID";
	/**
	 * @return color
	 */
	public Color getColor();
	/**
	 * @return colored
	 */
	public boolean isColored();
	/**
	 * @return numerical
	 */
	public boolean isNumerical();
	/**
	 * @return separated
	 */
	public boolean isSeparated();
	/**
	 * @return visible
	 */
	public boolean isVisible();
	/**
	 * @return setup parameter UID
	 */
	public String getSetupParameterID();
	/**
	 * @return values
	 */
	public IParameterValue[] getValues();
	/**
	 * @return unit of this parameter.
	 */
	public String getUnit();
}
