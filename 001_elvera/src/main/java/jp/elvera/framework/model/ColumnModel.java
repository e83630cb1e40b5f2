package jp.elvera.framework.model;

/**
 * A column of a table (platform, biological table, sample or region columns): the column ID and
 * the name shown to the user, which is also the string form.
 */
public class ColumnModel extends AbstractModel {

	public ColumnModel(String ID, String name) {
		setID(ID);
		setName(name);
	}
}
