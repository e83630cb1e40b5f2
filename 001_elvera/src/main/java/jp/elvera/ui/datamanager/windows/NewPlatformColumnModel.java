/*
 * Column model whose two-argument constructor sets the ID and name through AbstractModel's
 * setters.
 */
package jp.elvera.ui.datamanager.windows;

import jp.elvera.framework.model.AbstractModel;

public class NewPlatformColumnModel extends AbstractModel {
	public NewPlatformColumnModel() {

	}

	public NewPlatformColumnModel(String ID, String name) {
		setID(ID);
		setName(name);
	}
}
