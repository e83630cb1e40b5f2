package jp.elvera.framework.model;

import java.util.List;

/**
 * Base of the organism managers: subclasses list the organisms.
 */
public abstract class DefaultOrganismManager {

	public abstract List<IOrganism> getList();
}
