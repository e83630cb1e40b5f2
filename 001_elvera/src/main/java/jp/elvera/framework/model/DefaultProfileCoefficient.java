/*
 * Immutable value holding a float coefficient and the formula text it came from; the one-argument
 * constructor stores a fixed placeholder label as the formula.
 */
package jp.elvera.framework.model;

public class DefaultProfileCoefficient implements IProfileCoefficient {
	private static final long serialVersionUID = -5923401735563071265L;

	private final float coefficient;
	private final String formula;
	
	public DefaultProfileCoefficient(float coefficient, String formula) {
		this.coefficient = coefficient;
		this.formula = formula;
	}
	
	public DefaultProfileCoefficient(float coefficient) {
		this(coefficient, "[Processed]");
	}
	
	public float getCoefficient() {
		return coefficient;
	}
	
	public String getFormula() {
		return formula;
	}
}
