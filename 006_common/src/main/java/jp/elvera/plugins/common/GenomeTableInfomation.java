/*
 * Records what kind of genome table is in use and its identifier, set directly or derived from a
 * table; a new instance holds NON and a null id.
 */
package jp.elvera.plugins.common;

import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.MeasurementGenomeTable;

public class GenomeTableInfomation {
	public enum GenomeTableType {
		MT, BT, RG, NON
	}
	private GenomeTableType type;
	private String id = null;
	
	public GenomeTableInfomation() {
		this.type = GenomeTableType.NON;
	}
	
	public void setInfo(GenomeTableType type, String id) {
		this.type = type;
		this.id = id;
	}
	
	/**
	 * Checks run in this order and the first match wins; a MeasurementGenomeTable takes its id
	 * from its measurement list, and any other object, or null, resets to NON and null.
	 */
	public void setInfo(IGenomeTable table) {
		if(table instanceof MeasurementGenomeTable) {
			this.type = GenomeTableType.MT;
			MeasurementGenomeTable mt = (MeasurementGenomeTable) table;
			this.id = mt.getMeasurementList().getID();
		} else if(table instanceof IBiologicalTable) {
			this.type = GenomeTableType.BT;
			IBiologicalTable bt = (IBiologicalTable) table;
			this.id = bt.getID();
		} else if(table instanceof IRegion) {
			this.type = GenomeTableType.RG;
			IRegion rg = (IRegion) table;
			this.id = rg.getID();
		} else {
			this.type = GenomeTableType.NON;
			this.id = null;
		}
	}

	/**
	 * @return the type
	 */
	public GenomeTableType getType() {
		return type;
	}

	/**
	 * @return the id
	 */
	public String getID() {
		return id;
	}
}
