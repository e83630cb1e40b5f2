/*
 * Names and identifies a sample flag whose data is found by category plus name.
 */
package jp.elvera.framework.model;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;

public interface ISampleFlag extends IIdentified, INamed
{
	/** property of numerical */
	public boolean isNumerical();
	
	public Object getFlagData(String category, String name);
}
