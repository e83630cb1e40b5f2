package jp.elvera.framework.model;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;
import jp.elvera.framework.IPropertyChangeObservable;

public interface ISample extends IIdentified, INamed, IPropertyChangeObservable,
						IDatasetElement, ISeriesElement
{
	/** property of file paths containing samples */
	public static final String FILES_PROPERTY = "files";
	/** property of sample image */
	public static final String IMAGE_PROPERTY = "image";
	/**
	 * @return file paths containing the samples
	 */
	public String[] getFiles();
	/**
	 * Returns a String for the "image" property, not an AWT Image as IPathway does.
	 */
	public String getImage();
	public Object getValue(String key);
}
