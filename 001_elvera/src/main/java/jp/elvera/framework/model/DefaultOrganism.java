package jp.elvera.framework.model;

/**
 * Base of the organisms: ID and name; subclasses find the platforms.
 */
public abstract class DefaultOrganism extends AbstractModel implements IOrganism {

	public DefaultOrganism(String ID, String name) {
		setID(ID);
		setName(name);
	}
}
