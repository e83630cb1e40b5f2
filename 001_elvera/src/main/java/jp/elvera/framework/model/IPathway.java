/*
 * Describes a pathway as a background image plus string-keyed elements, drawn at one element size
 * and externalizable as a series model.
 */
package jp.elvera.framework.model;

import java.awt.Image;
import java.io.Externalizable;
import java.util.Map;

public interface IPathway extends Externalizable, IModel, ISeriesElement
{
	/**
	 * Enumeration of element sizes in the Pathway image.
	 *
	 */
	public enum SizeVariant
	{
		LARGE("Large"),
		SMALL("Small");

		private final String label;

		private SizeVariant(String label)
		{
			this.label = label;
		}

		@Override
		public String toString()
		{
			// Returns the label rather than the constant name, so LARGE prints as Large.
			return label;
		}
	}
	public Image getBackgroundImage();
	public Map<String, IPathwayElement> getElementMap();
	public SizeVariant getElementSize();
}
