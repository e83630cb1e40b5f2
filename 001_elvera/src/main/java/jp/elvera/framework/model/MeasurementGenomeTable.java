package jp.elvera.framework.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.Validate;

/**
 * An implementation of the {@link IGenomeTable} interface backed by an {@link IMeasurementList}. The biological 
 * entries are indexed by chromosome on demand, using the "All Measurements" list of the series returned by 
 * {@link IMeasurementList#getSeries()} restricted to the entries of the underlying measurement list.
 * <p>
 * For an internal list implementation, see {@link RegionImpl}.
 */
public class MeasurementGenomeTable implements IGenomeTable
{   
    /**
     * Underlying measurement list
     */
    private IMeasurementList measurementList;

    /**
     * Empty entry set to be used within this implementation
     */
    private static final IBiologicalEntry[] EMPTY_ENTRIES = new IBiologicalEntry[0];

    /**
     * Chromosome-to-entries map
     * <p>
     * This map is filled on demand by {@link #buildChromIndex()}.
     */
    private Map entriesByChrom;

    /**
     * Chromosome-to-positions map (same deal with entries by chromosome) 
     */
    private Map chromPositions;

    /**
     * Constructor
     * <p>
     * @param    measurementList    a non-<code>null</code> measurement list
     */
    public MeasurementGenomeTable(IMeasurementList measurementList) {
        this.measurementList = measurementList;
        entriesByChrom = new HashMap();
        chromPositions = new HashMap();
    }

    /**
     * Constructing internal memory indices <code>entriesByChrom</code> and <code>chromPositions</code> from the 
     * underlying measurement list.
     * <p>
     * <li> <code>entriesByChrom</code> maps a chromosome to its biological entries
     * <li> <code>chromPositions</code> maps a chromosome to a {@link ChromPosition} (denoting the first and the last 
     * position of that chromosome)
     */
    private void buildChromIndex() {

        // here, the method goes to the series node. pick the "All Measurements" sublist and fetch all entries. 
        // then filter out this sublist against the caller's measurement list to retrieve all entries meeting the 
        // filtering criteria (or entry selection conditions)
        DefaultMeasurementList allMeas = new DefaultMeasurementList();
        // Copies the series' "All Measurements" list, then keeps only entries also in this table's
        // list, so the order follows the series and the filter relies on the measurements' equals.
        allMeas.addAll(measurementList.getSeries().getMeasurementList("All Measurements"));
        allMeas.retainAll(measurementList);

        // initialize the map to store chrom end positions. this will be made into ChromPositions starting at 1. 
        Map chromEnds = new HashMap();

        for (IMeasurement measurement : (Iterable<IMeasurement>) allMeas) {
            // Every retained measurement must also be an IBiologicalEntry; any other one fails
            // this cast with a ClassCastException.
            IBiologicalEntry entry = (IBiologicalEntry) measurement;
            String chrom = entry.getChrom();
            int end = entry.getEnd();

            // using the current entry's chromosome to know if a new entry list should be created
            if (!entriesByChrom.containsKey(chrom)) {
                entriesByChrom.put(chrom, new ArrayList());
            }
            ((List)entriesByChrom.get(chrom)).add(entry);
            // Seeding each chromosome with 1 makes its end at least 1: entries ending at 500 and
            // 1200 give 1200, and an entry ending at 0 or below still gives 1.
            if (!chromEnds.containsKey(chrom)) {
                chromEnds.put(chrom, 1);
            }
            chromEnds.put(chrom, Math.max(end, (Integer)chromEnds.get(chrom)));
        }

        for (Iterator i = chromEnds.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry ent = (Map.Entry)i.next();
            String chrom = (String)ent.getKey();
            Integer end = (Integer)ent.getValue();
            // Every chromosome range starts at 1, whatever the smallest entry start is.
            chromPositions.put(chrom, new ChromPosition(chrom, 1, end));
        }
    }

    /**
     * Returning a list of chromosomes. Note that this method invokes the <code>buildChromIndex()</code> method to 
     * initialize and use the in-memory maps.
     * <p>
     * @return a non-<code>null</code> list of chromosomes
     */
    public String[] getChroms() {
        // initializing the in-memory maps if they are empty
        synchronized (entriesByChrom) {
            // The index is built only while the map is empty; later changes to the measurement
            // list are not picked up, and a list with no entries is scanned again on every call.
            if (entriesByChrom.size() <= 0) {
                buildChromIndex();
            }
        }
        return (String[]) entriesByChrom.keySet().toArray(new String[0]);
    }

    /**
     * Returning the first and last position on the specified <code>chrom</code>. Note that this method invokes the 
     * <code>buildChromIndex()</code> method to initialize and use the in-memory maps.
     * <p>
     * @return the position of the chromosome, or <code>null</code> if it is unknown
     */
    public ChromPosition getStartEnd(String chrom) {
        // initializing the in-memory maps if they are empty
        synchronized (entriesByChrom) {
            // The build fills both maps, so whichever accessor runs first indexes both.
            if (chromPositions.size() <= 0) {
                buildChromIndex();
            }
        }
        return (ChromPosition)chromPositions.get(chrom);
    }

    /**
     * Returning an entry by the specified entry ID (<code>entryID</code>).  
     * <p>
     * @param entryID a non-<code>null</code> entry ID 
     * @return        an entry if found, <code>null</code> otherwise
     */
    public IBiologicalEntry getEntry(String entryID) {

        Validate.notEmpty(entryID, "entryID is null or empty");

        // Only searches what is already indexed; this method never builds the index, so before
        // getChroms, getStartEnd or getEntries() has run it returns null.
        synchronized (entriesByChrom) {
        for (Iterator i = entriesByChrom.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry ent = (Map.Entry)i.next();
            List ents = (List)ent.getValue();

            for (Iterator j = ents.iterator(); j.hasNext(); ) {
                IBiologicalEntry entry = (IBiologicalEntry) j.next();
                // if an entry ID is matched, the entry should be returned.
                if (entryID.equals(entry.getID())) {
                    return entry;
                }
            }
        }
        }
        return null;
    }

    /**
     * Returning entries by the specified entry IDs (<code>entryIDs</code>). 
     * <p>
     * @param  entryIDs a non-<code>null</code> array of IDs 
     * @return          an non-<code>null</code> array of entries if found
     */
    public IBiologicalEntry[] getEntries(String[] entryIDs) {

        Validate.notEmpty(entryIDs, "entryIDs is null or empty");

        // Duplicate IDs collapse, unknown IDs are skipped, and the result order is unspecified, so
        // the array can be shorter than the input or empty.
        Set idSet = new HashSet(Arrays.asList(entryIDs));
        Set foundEntries = new HashSet();

        synchronized (entriesByChrom) {
        for (Iterator i = entriesByChrom.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry ent = (Map.Entry)i.next();
            List entires = (List)ent.getValue();

            for (Iterator j = entires.iterator(); j.hasNext(); ) {
                IBiologicalEntry entry = (IBiologicalEntry)j.next();
                if (idSet.contains(entry.getID())) {
                    foundEntries.add(entry);
                }
            }
        }
        }
        return (IBiologicalEntry[])foundEntries.toArray(new IBiologicalEntry[0]);
    }

    /**
     * Returning entries by the specified chromosome (<code>chrom</code>).
     * <p>
     * @param chrom a non-<code>null</code> chromosome 
     * @return      an non-<code>null</code> array of entries if found
     */
    public IBiologicalEntry[] getEntries(String chrom) {

        // An unknown or never-indexed chromosome gives an empty array, never null.
        if (!entriesByChrom.containsKey(chrom)) {
            return EMPTY_ENTRIES;
        }
        List relEntries = (List)entriesByChrom.get(chrom);
        return (IBiologicalEntry[])relEntries.toArray(EMPTY_ENTRIES);
    }

    /**
     * Returning entries within the range of the specified chromosome position (<code>position</code>).
     * <p>
     * @param  position a non-<code>null</code> position 
     * @return          an non-<code>null</code> array of entries within the range of the specified 
     *                  <code>position</code>
     */
    public IBiologicalEntry[] getEntries(ChromPosition position) {

        String chrom = position.getChrom();

        int start = position.getStart();
        int end = position.getEnd();

        // Probe entries with start equal to end, used only as bounds for the sorted sets.
        BiologicalEntry entryFieldStart = new BiologicalEntry(chrom, start, start);
        BiologicalEntry entryFieldEnd = new BiologicalEntry(chrom, end, end);

        // getting the element-subsets by chromosome
        TreeSet startingEntries = new TreeSet(new EntryStartComparator());

        List relEntries = (List)entriesByChrom.get(chrom);
        if (null != relEntries) {
            startingEntries.addAll(relEntries);
        }
        TreeSet endingEntries = new TreeSet(new EntryEndComparator());

        // make a check of "null != relEntries"
        if (null != relEntries) {
            endingEntries.addAll(relEntries);
        }
        // Starts at or before the query end, and ends at or after the query start: for 100-200, an
        // entry at 150-300 is kept and one at 50-99 is dropped.
        NavigableSet filteredStartingEntries = startingEntries.headSet(entryFieldEnd, true);
        NavigableSet filteredEndingEntries = endingEntries.tailSet(entryFieldStart, true);

        List foundEntries = new ArrayList(filteredStartingEntries);
        // The intersection uses the entries' equals, so an entry counts only if it passed both
        // bounds.
        foundEntries.retainAll(filteredEndingEntries);

        Collections.sort(foundEntries, new EntryStartComparator());
        return (IBiologicalEntry[]) foundEntries.toArray(EMPTY_ENTRIES);
    }

    /**
     * Returning all entries. Note that this method invokes the <code>buildChromIndex()</code> method to initialize 
     * and use the in-memory maps.
     * <p>
     * @return an non-<code>null</code> array of all entries
     */
    public IBiologicalEntry[] getEntries() {
        // initializing the in-memory maps if they are empty
        synchronized (entriesByChrom) {
            if (entriesByChrom.size() <= 0) {
                buildChromIndex();
            }
        }
        // The set removes duplicates and loses the per-chromosome order.
        Set allEntries = new HashSet();
        for (Object object : entriesByChrom.entrySet()) {
            Map.Entry ent = (Map.Entry)object;
            allEntries.addAll((List)ent.getValue());
        }
        return (IBiologicalEntry[])allEntries.toArray(EMPTY_ENTRIES);
    }

    /**
     * Returning the measurement list owned by this instance.
     * <p>
     * @return the underlying measurement list
     */
    public IMeasurementList getMeasurementList() {
        return measurementList;
    }
}
