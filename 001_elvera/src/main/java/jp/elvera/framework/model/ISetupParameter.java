/*
 * Describes a setup parameter model that states whether its values are numerical and gives their
 * unit.
 */
package jp.elvera.framework.model;

public interface ISetupParameter extends IModel
{
	/** property of numerical value constraint */
	public static final String NUMERICAL_PROPERTY = "numerical";
	public static final String UNIT_PROPERTY = "unit";
	
	public boolean isNumerical();
	public String getUnit();
}
