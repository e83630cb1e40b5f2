/*
 * Attaches values from chosen columns of a biological table to the measurements whose positions
 * fall near each table entry on the same chromosome. annotate walks each chromosome of the
 * measurement table and splits both entry sets into strand groups with groupByStrand. It sorts
 * each group by start, widens every entry into a search window with getSearchRange, and collects
 * overlapping measurements with findOverlapping. addAnnotations merges the values per column and
 * measurement ID into annotationColumnData, which commitAnnotations hands to the platform at the
 * end. The parameter's columns must be set before construction.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.EntryStartComparator;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.IntRange;

public class AnnotateMeasurementsExecuter {
	/**
	 * Run settings; getColumns() is read in the constructor, so it must already hold the chosen
	 * columns.
	 */
	AnnotateMeasurmentsParameter params;
	
	/**
	 * First index in the current sorted measurement array that findOverlapping starts from;
	 * annotate resets it to 0 for each strand pairing, and findOverlapping moves it to the first
	 * overlap it finds.
	 */
	private int scanIndex;
	/**
	 * Source values from the biological table, looked up by column ID and then by entry ID.
	 */
	private ColumnDataMap sourceColumnData;
	/**
	 * Results being built, keyed by column ID and then by measurement ID, each value being the
	 * delimiter-joined text.
	 */
	private ColumnDataMap annotationColumnData;
	
	public AnnotateMeasurementsExecuter(AnnotateMeasurmentsParameter params) {
		this.params = params;
		
		this.annotationColumnData = new AnnotationColumnDataMap();
		
		ColumnModel[] columns = params.getColumns();
		String[] columnIDs = new String[columns.length]; 
		for(int i = 0, count = columnIDs.length; i < count; i++) {
			columnIDs[i] = columns[i].getID();
			
			// Every chosen column gets an empty NamedColumnData under its ID before any matching,
			// so addAnnotations always finds a target map for columns from getColumns().
			annotationColumnData.put(columns[i].getID(), new NamedColumnData(columns[i].getName()));
		}	
		// Only the chosen columns are fetched, so every column ID used in addAnnotations has a
		// source entry here.
		this.sourceColumnData = params.getBiologicalTable().getColumnDataMap(columnIDs);	
	}
	
	void annotate() {
		for(String chrom: this.params.getMeasurementGenomeTable().getChroms()) {
			// Chromosomes come from the measurement table, so a chromosome with no measurements is
			// never visited.
			Map chromEntriesMap = this.groupByStrand(this.params.getBiologicalTable().getEntries(chrom));
			
			Map measurementEntriesMap = getStrandEntries(chrom);
			
			for(IChrom.Strand strand: IChrom.Strand.values()) {
				IBiologicalEntry[] chromEntries = (IBiologicalEntry[])chromEntriesMap.get(strand);
				// Sorting by start is needed only so matching can follow position order alongside
				// the sorted measurements.
				Arrays.sort(chromEntries, new EntryStartComparator());
				
				for(Iterator i = measurementEntriesMap.entrySet().iterator(); i.hasNext();) {
					Entry entry = (Entry)i.next();
					
					IChrom.Strand mStrand = (IChrom.Strand)entry.getKey();					
					// With strand considered, a plus group meets only plus measurements. Without
					// it, getStrandEntries returns just one UNKNOWN group, so every entry group is
					// compared with all measurements.
					if(this.params.isStarandConsidaration() && !strand.equals(mStrand)) {
						continue;
					}
					
					IBiologicalEntry[] measurementEntries = (IBiologicalEntry[])entry.getValue();
					if(ArrayUtils.isEmpty(measurementEntries)) {
						continue;
					}
					Arrays.sort(measurementEntries, new EntryStartComparator());
					
					// Restart the scan because findOverlapping begins at scanIndex and a fresh
					// measurement array is being scanned.
					this.scanIndex = 0;
					
					for(IBiologicalEntry chromEntry: chromEntries) {
						// A start of -1 marks an entry without a position, which gets no search
						// window.
						if(chromEntry.getStart() == -1) {
							continue;
						}
	
						IntRange range = getSearchRange(chromEntry, strand);
						List overlapping = findOverlapping(measurementEntries, range.getMinimumInteger(), range.getMaximumInteger());
						this.addAnnotations(overlapping, chromEntry.getID());
					}
				}
			}
		}
		this.commitAnnotations();
	}

	/**
	 * Example with upstream 2000, downstream 0 and an entry from 5000 to 6000: PLUS gives 3000 to
	 * 6000, MINUS gives 5000 to 8000 because upstream lies past the end, and UNKNOWN gives 3000 to
	 * 8000 using the larger margin on both sides.
	 */
	private IntRange getSearchRange(IBiologicalEntry chromEntry, IChrom.Strand strand) {
		IntRange searchRange;
		if(strand == IChrom.Strand.UNKNOWN) {
			int maxFlanking = Math.max(this.params.getUpstreamMargin(), this.params.getDownstreamMargin());
			int min = chromEntry.getStart() - maxFlanking;
			int max = chromEntry.getEnd() + maxFlanking;
			searchRange = new IntRange(min, max);
		} else if(strand == IChrom.Strand.PLUS){
			int min = chromEntry.getStart() - this.params.getUpstreamMargin();
			int max = chromEntry.getEnd() + this.params.getDownstreamMargin();
			searchRange = new IntRange(min, max);
		} else if(strand == IChrom.Strand.MINUS){
			int min = chromEntry.getStart() - this.params.getDownstreamMargin();
			int max = chromEntry.getEnd() + this.params.getUpstreamMargin();
			searchRange = new IntRange(min, max);
		} else {
			// should never reach here.
			throw new IllegalArgumentException();
		}
		return searchRange;
	}
	
	
	
	/**
	 * An empty overlap list returns at once. Otherwise each overlapping measurement gets, per
	 * chosen column, the entry's non-null, non-empty value merged into any text it already has
	 * from other entries.
	 */
	private void addAnnotations(List measurementList, String entryID) {
		if(measurementList.size() <= 0) {
			return;
		}		
		
		this.sourceColumnData.get(entryID);
		for(Iterator i = measurementList.iterator(); i.hasNext();) {
			IBiologicalEntry measurement = (IBiologicalEntry)i.next();
			String mID = measurement.getID();

			String annotation;
			for(ColumnModel column: this.params.getColumns()) {
				Object value = this.sourceColumnData.get(column.getID()).get(entryID);
				if(value == null) {
					continue;
				}
				if(value.toString().isEmpty()) {
					continue;
				}

				ColumnData annotationColumnData = this.annotationColumnData.get(column.getID());
				
				Object current = annotationColumnData.get(mID);
				String delimiter = this.params.getDelimiter();
				if(current == null) {
					annotation = value.toString();
				} else if(ArrayUtils.contains(StringUtils.splitByWholeSeparator(current.toString(), delimiter), value.toString())) {
					annotation = current.toString();
				} else {
					annotation = String.format("%s%s%s", current.toString(), delimiter, value.toString());
				}
				annotationColumnData.put(mID, annotation);
			}
		}
	}
	
	/**
	 * Returns measurements whose closed interval touches [min, max], in start order. Measurements
	 * with a start or end of -1 are skipped.
	 */
	private List findOverlapping(IBiologicalEntry[] measurementEntries, int min, int max) {
		List overlapping = new ArrayList();
		
		boolean indexFound = false;
		for(int i = this.scanIndex, size = measurementEntries.length; i < size; i++) {
			IBiologicalEntry measurement = measurementEntries[i];
			if(measurement.getStart() == -1 || measurement.getEnd() == -1) {
				continue;
			}
			
			// Inclusive overlap test: with min 3000 and max 6000, a measurement from 2900 to 3000
			// matches, while one from 6001 to 6100 does not.
			if(measurement.getStart() <= max && min <= measurement.getEnd()) {
				overlapping.add(measurement);
				if(!indexFound) {
					this.scanIndex = i;
					indexFound = true;
				}
			} else if(measurement.getStart() > max) {
				// The array is sorted by start, so once a start passes max no later measurement
				// can overlap.
				break;
			}
		}	
		return overlapping;
	}
	
	/**
	 * Called once at the end of annotate, so the platform receives the fully merged text for every
	 * measurement in a single call.
	 */
	private void commitAnnotations() {
		this.params.getPlatform().addAnnotations(this.annotationColumnData);
		this.annotationColumnData.clear();
	}
	
	/**
	 * Ignoring strand puts all of a chromosome's measurements under UNKNOWN, the only key the
	 * caller then iterates.
	 */
	private Map getStrandEntries(String chrom) {
		Map measurementEntriesMap = null;
		if(this.params.isStarandConsidaration()) {
			
			measurementEntriesMap = this.groupByStrand(this.params.getMeasurementGenomeTable().getEntries(chrom));
		} else {
			measurementEntriesMap = new HashMap();

			measurementEntriesMap.put(IChrom.Strand.UNKNOWN, this.params.getMeasurementGenomeTable().getEntries(chrom));
		}
		return measurementEntriesMap;
	}
	
	/**
	 * Any strand other than PLUS or MINUS goes to UNKNOWN. All three keys are always put, with
	 * empty arrays where nothing matched, so annotate can sort them without a null check.
	 */
	private Map groupByStrand(IBiologicalEntry[] entries) {
		Map map = new HashMap();
		
		List plus = new ArrayList();		
		List minus = new ArrayList();		
		List other = new ArrayList();		
		
		for(IBiologicalEntry entry: entries) {
			
			switch(entry.getStrand()) {
			case PLUS:
				plus.add(entry);
				break;
			case MINUS:
				minus.add(entry);
				break;
			default:
				other.add(entry);
				break;
			}
		}
		
		map.put(IChrom.Strand.PLUS, plus.toArray(new IBiologicalEntry[0]));
		map.put(IChrom.Strand.MINUS, minus.toArray(new IBiologicalEntry[0]));
		map.put(IChrom.Strand.UNKNOWN, other.toArray(new IBiologicalEntry[0]));
		
		return map;
	}
}
