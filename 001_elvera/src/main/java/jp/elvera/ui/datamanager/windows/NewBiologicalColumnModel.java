/*
 * Holds an ID and a name through inherited setters; the two-argument constructor sets both.
 */
package jp.elvera.ui.datamanager.windows;

import jp.elvera.framework.model.AbstractModel;

public class NewBiologicalColumnModel extends AbstractModel {

    public NewBiologicalColumnModel() {
    }

    public NewBiologicalColumnModel(String ID, String name) {
        setID(ID);
        setName(name);
    }
}
