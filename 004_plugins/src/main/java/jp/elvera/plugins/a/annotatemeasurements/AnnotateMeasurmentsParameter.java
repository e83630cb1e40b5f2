/*
 * Settings for one annotation run: the genome table, the target platform, the chosen columns, the
 * strand flag, the two margins and the join delimiter. It also holds a measurement table built
 * once, at construction, from the series selected at that moment. The defaults ignore strand, use
 * margins of 2000 upstream and 0 downstream, and join with "///".
 */
package jp.elvera.plugins.a.annotatemeasurements;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.MeasurementGenomeTable;

public class AnnotateMeasurmentsParameter {
	
	/**
	 * Defaults applied by the constructor; the margins use the same units as entry start and end
	 * positions.
	 */
	private static final boolean DEFAULT_CONSIDER_STRAND = false;
	private static final int DEFAULT_UPSTREAM_MARGIN = 2000;
	private static final int DEFAULT_DOWNSTREAM_MARGIN = 0;
	private static final String DEFAULT_DELIMITER = "///"; 
	
	private final IBiologicalTable biologicalTable;
	/**
	 * Null until setColumns is called; the executer's constructor reads its length.
	 */
	private ColumnModel[] columns;
	
	private final IPlatform platform;
	
	private boolean considerStrand;
	private int upstreamMargin;
	private int downstreamMargin;
	private String delimiter;
	
	/**
	 * Built once in the constructor, so a later change of the selected series does not affect it.
	 */
	private MeasurementGenomeTable measurementGenomeTable;
	
	/**
	 * Construct.
	 * @param biologicalTable
	 * @param platform
	 */
	public AnnotateMeasurmentsParameter(IBiologicalTable biologicalTable, IPlatform platform) {
		this.biologicalTable = biologicalTable;
		this.platform = platform;
		// Throws NullPointerException if no series is selected, because series.getMeasurementList
		// is called on the result.
		this.measurementGenomeTable = this.loadMeasurementGenomeTable();
		
		this.considerStrand = DEFAULT_CONSIDER_STRAND;
		this.upstreamMargin = DEFAULT_UPSTREAM_MARGIN;
		this.downstreamMargin = DEFAULT_DOWNSTREAM_MARGIN;
		
		this.delimiter = DEFAULT_DELIMITER;
	}
	
	/**
	 * @return biologicalTable
	 */
	public IBiologicalTable getBiologicalTable() {
		return this.biologicalTable;
	}
	
	public IPlatform getPlatform() {
		return this.platform;
	}
	
	public ColumnModel[] getColumns() {
		return this.columns;
	}
	
	public void setColumns(ColumnModel[] columns) {
		this.columns = columns;
	}
	
	public boolean isStarandConsidaration() {
		return this.considerStrand;
	}

	public void setStarandConsidaration(boolean considerStrand) {
		this.considerStrand = considerStrand;
	}
	
	public int getUpstreamMargin() {
		return this.upstreamMargin;
	}
	
	/**
	 * No range check is made. getSearchRange subtracts or adds this value, so a negative margin
	 * narrows the search window instead of widening it.
	 */
	public void setUpstreamMargin(int flank) {
		this.upstreamMargin = flank;
	}
	
	public int getDownstreamMargin() {
		return this.downstreamMargin;
	}
	
	public void setDownstreamMargin(int flank) {
		this.downstreamMargin = flank;
	}
	
	public String getDelimiter() {
		return this.delimiter;
	}
	
	/**
	 * Used both to join values and to split existing text when checking for duplicates.
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public MeasurementGenomeTable getMeasurementGenomeTable() {
		return this.measurementGenomeTable;
	}
	
	/**
	 * Builds the table from all measurements of the currently selected series.
	 */
	private MeasurementGenomeTable loadMeasurementGenomeTable() {
		
		SubioPlatform sp = SubioPlatform.getInstance();
		
		// Reads the current selection again rather than taking the series from the caller.
		ISeries series = sp.getSeriesManager().getSelectedElement();
		
		// Uses the measurement list named "All Measurements" from that series.
		return new MeasurementGenomeTable(series.getMeasurementList("All Measurements"));
	}

}
