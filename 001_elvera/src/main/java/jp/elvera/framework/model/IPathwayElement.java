/*
 * Gives an identified pathway element its location as an AWT point.
 */
package jp.elvera.framework.model;

import java.awt.Point;

import jp.elvera.framework.IIdentified;

public interface IPathwayElement extends IIdentified
{
	public Point getLocation();
}
