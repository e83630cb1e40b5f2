/*
 * Pairs an ID with a name through setters inherited from AbstractModel; the no-argument
 * constructor sets neither.
 */
package jp.elvera.ui.datamanager.windows;

import jp.elvera.framework.model.AbstractModel;

/**
 * RegionColumnModelクラスです。
 */
public class RegionColumnModel extends AbstractModel {

	/**
	 * コンストラクタです。
	 */
	public RegionColumnModel(){
	}

	/**
	 * コンストラクタです。
	 * @param ID
	 * @param name
	 */
	public RegionColumnModel(String ID,String name){
		this.setID(ID);
		this.setName(name);
	}

}
