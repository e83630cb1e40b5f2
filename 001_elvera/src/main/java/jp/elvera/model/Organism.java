package jp.elvera.model;

import jp.elvera.framework.IIdentified;

/**
 * An organism as stored in the Organism table: its ID and its name. A new organism has no ID
 * until the DAO stores it. The name is shown where the object itself is shown, as in a table cell.
 */
public class Organism implements IIdentified {

	private String ID;

	private String name;

	/**
	 * Creates a new Organism.
	 * 
	 * @param ID organism ID, or null for an organism not stored yet
	 * @param name organism name
	 */
	public Organism(final String ID, final String name) {
		this.ID = ID;
		this.name = name;
	}

	@Override
	public String getID() {
		return ID;
	}

	public void setID(final String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
