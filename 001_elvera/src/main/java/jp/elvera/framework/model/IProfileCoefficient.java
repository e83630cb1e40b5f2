package jp.elvera.framework.model;

import java.io.Serializable;

/**
 * Interface of the physical quantity (coefficient) used when
 * converting values when setting the original formula.
 */
public interface IProfileCoefficient extends Serializable
{
	/** property of coefficient value */
	public static final String COEFFICIENT_PROPERTY = "coefficient";
	/** property of coefficient formula */
	public static final String FORMULA_PROPERTY = "formula";

	/**
	 * Return coefficient value
	 * @return coefficient
	 */
	public float getCoefficient();

	/**
	 * Returns the coefficient formula.
	 * @return Coefficient formula
	 */
	public String getFormula();
}
