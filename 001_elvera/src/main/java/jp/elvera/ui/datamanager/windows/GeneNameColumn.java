/*
 * Extends ColumnModel with one mutable boolean, given to the constructor along with ID and name
 * and exposed through a getter and a setter.
 */
package jp.elvera.ui.datamanager.windows;

import jp.elvera.framework.model.ColumnModel;

public class GeneNameColumn extends ColumnModel{
	
	//遺伝子名を読み込んだかどうかのフラグ
	private boolean geneNameFlag;
	
	public GeneNameColumn(String ID, String name, boolean geneNameFlag){
		super(ID,name);
		this.geneNameFlag = geneNameFlag;
	}

	public boolean isGeneNameFlag() {
		return geneNameFlag;
	}

	public void setGeneNameFlag(boolean geneNameFlag) {
		this.geneNameFlag = geneNameFlag;
	}

}
