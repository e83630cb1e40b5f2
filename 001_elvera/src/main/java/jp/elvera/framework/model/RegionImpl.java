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
import java.util.logging.Logger;

import org.apache.commons.lang.Validate;

/**
 * <code>RegionImpl</code> is an internal implementation of {@link IRegion}. 
 * <p>
 * Its entries are held in memory and indexed by chromosome whenever {@link #setEntries(IBiologicalEntry[])} is 
 * called.
 */
public class RegionImpl extends AbstractModel implements IRegion
{   
    private static final IBiologicalEntry[] EMPTY_ENTRIES = new IBiologicalEntry[0];
    static final Logger LOGGER = Logger.getLogger(RegionImpl.class.getName());

    /**
     * Chromosome-to-entries map
     * <p>
     * This map will be filled whenever {@link #setEntries(IBiologicalEntry[])} is called on an instance of 
     * <code>RegionImpl</code>.
     * @see #setEntries(IBiologicalEntry[]) 
     */
    final Map entriesByChrom;

    /**
     * Chromosome-to-positions map
     * <p>
     * This map is quite similar to {@link #entriesByChrom} in which it will be filled whenever 
     * {@link #setEntries(IBiologicalEntry[])} is called on an instance of <code>RegionImpl</code>.
     * @see #setEntries(IBiologicalEntry[]) 
     */
    final Map chromPositions;

    /**
     * Represents whether this <code>RegionImpl</code> instance has values or not
     */
    private boolean valued;

    private final transient Object lock = new RegionLock(this);

    /**
     * Sets whether this instance considers itself valued or not
     * <p>
     * @param    valued  <code>true</code> if this region has values, <code>false</code> otherwise
     */
    public void setValued(boolean valued) {
        this.valued = valued;
    }

    /**
     * Default non-param constructor
     */
    public RegionImpl() {
        entriesByChrom = new HashMap();
        chromPositions = new HashMap();
    }

    /**
     * Parameterized constructor
     * @param id a non-<code>null</code> ID
     * @param name the name of the region
     */
    public RegionImpl(String id, String name)
    {
        // A region created this way is not valued.
        this(id, name, false);
    }

    /**
     * Parameterized constructor
     * @param id a non-<code>null</code> ID
     * @param name the name of the region
     * @param valued whether this region has values
     */
    public RegionImpl(String id, String name, boolean valued)
    {
        // Creates the maps before the ID and name are set.
        this();
        setID(id);
        setName(name);
        this.valued = valued;
    }

    /**
     * Returning a list of chromosomes
     * <p>
     * @return a non-<code>null</code> list of chromosomes
     */
    public String[] getChroms()
    {
        // Chromosome order follows the HashMap and is unspecified.
        return (String[]) entriesByChrom.keySet().toArray(new String[0]);
    }

    /**
     * Returning the first and last position on the specified <code>chrom</code>
     * <p>
     * The information is taken from the {@link #chromPositions} map.
     * <p>
     * @return the position of the chromosome, or <code>null</code> if it is unknown
     */
    public ChromPosition getStartEnd(String chrom)
    {
        return (ChromPosition)chromPositions.get(chrom);
    }

    /**
     * Returning an entry by the specified entry ID (<code>entryID</code>)
     * <p>
     * @param entryID a non-<code>null</code> ID 
     * @return        an entry if found, <code>null</code> otherwise
     */
    public IBiologicalEntry getEntry(String entryID)
    {
        Validate.notEmpty(entryID, "ID is null or empty");
        for (Iterator i = entriesByChrom.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry ent = (Map.Entry)i.next();
            List ents = (List)ent.getValue();
            for (Iterator j = ents.iterator(); j.hasNext(); )
            {
                IBiologicalEntry entry = (IBiologicalEntry) j.next();
                if (entryID.equals(entry.getID())) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Returning the entries by the specified entry IDs (<code>entryIDs</code>)
     * <p>
     * @param  entryIDs a non-<code>null</code> array of IDs 
     * @return          an list of entries if found
     */
    public IBiologicalEntry[] getEntries(String[] entryIDs)
    {
        Validate.notEmpty(entryIDs, "IDs is null or empty");
        // Duplicate IDs collapse and unknown IDs are skipped; the result order is unspecified.
        Set idSet = new HashSet(Arrays.asList(entryIDs));
        Set foundEntries = new HashSet();
        for (Iterator i = entriesByChrom.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry ent = (Map.Entry)i.next();
            List entires = (List)ent.getValue();
            for (Iterator j = entires.iterator(); j.hasNext(); )
            {
                IBiologicalEntry entry = (IBiologicalEntry)j.next();
                if (idSet.contains(entry.getID())) {
                    foundEntries.add(entry);
                }
            }
        }
        return (IBiologicalEntry[])foundEntries.toArray(new IBiologicalEntry[0]);
    }

    /**
     * Returning entries by the specified chromosome (<code>chrom</code>)
     * <p>
     * @param chrom a non-<code>null</code> chromosome 
     * @return      an non-<code>null</code> array of entries if found
     */
    public IBiologicalEntry[] getEntries(String chrom)
    {
        // An unknown chromosome gives an empty array, never null.
        if (!entriesByChrom.containsKey(chrom)) {
            return EMPTY_ENTRIES;
        }
        List relEntries = (List)entriesByChrom.get(chrom);
        return (IBiologicalEntry[])relEntries.toArray(EMPTY_ENTRIES);
    }

    /**
     * Returning entries within the range of the specified chromosome position (<code>position</code>)
     * <p>
     * @param  position a non-<code>null</code> position 
     * @return          an non-<code>null</code> array of entries within the range of the specified 
     *                  <code>position</code>
     */
    public IBiologicalEntry[] getEntries(ChromPosition position)
    {
        String chrom = position.getChrom();
        int start = position.getStart();
        int end = position.getEnd();
        BiologicalEntry entryFieldStart = new BiologicalEntry(chrom, start, start);
        // Probe entries used only as bounds for the sorted sets below.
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
        // Keeps entries that start at or before the query end and end at or after its start: for
        // 100-200, 150-300 is kept and 50-99 is dropped.
        NavigableSet filteredStartingEntries = startingEntries.headSet(entryFieldEnd, true);
        NavigableSet filteredEndingEntries = endingEntries.tailSet(entryFieldStart, true);

        List foundEntries = new ArrayList(filteredStartingEntries);
        // The intersection uses the entries' equals.
        foundEntries.retainAll(filteredEndingEntries);

        // sorting the elements by start
        Collections.sort(foundEntries, new EntryStartComparator());
        return (IBiologicalEntry[]) foundEntries.toArray(EMPTY_ENTRIES);
    }

    /**
     * Returning all entries
     * <p>
     * @return an non-<code>null</code> array of all entries
     */
    public IBiologicalEntry[] getEntries()
    {
        // The set removes duplicates and loses the per-chromosome order.
        Set allEntries = new HashSet();
        for (Object object : entriesByChrom.entrySet())
        {
            Map.Entry ent = (Map.Entry)object;
            allEntries.addAll((List)ent.getValue());
        }
        return (IBiologicalEntry[])allEntries.toArray(EMPTY_ENTRIES);
    }

    /**
     * Replacing the entries of this region and rebuilding the chromosome indices
     * <p>
     * @param entries the new entries
     */
    public void setEntries(IBiologicalEntry[] entries)
    {
        // Both maps are cleared first, so a call replaces the entries instead of adding to them; a
        // null array fails only after this, leaving the region empty.
        entriesByChrom.clear();
        chromPositions.clear();
        Map chromEnds = new HashMap();
        for (IBiologicalEntry entrie : entries)
        {
            String chrom = entrie.getChrom();
            int end = entrie.getEnd();
            if (!entriesByChrom.containsKey(chrom))
            {
                entriesByChrom.put(chrom, new ArrayList());
            }
            ((List)entriesByChrom.get(chrom)).add(entrie);
            // Seeding with 1 makes every end at least 1: ends 500 and 1200 give 1200, and an entry
            // ending at 0 gives 1.
            if (!chromEnds.containsKey(chrom))
            {
                chromEnds.put(chrom, 1);
            }
            chromEnds.put(chrom, Math.max(end, (Integer)chromEnds.get(chrom)));
        }

        for (Iterator i = chromEnds.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry ent = (Map.Entry)i.next();
            String chrom = (String)ent.getKey();
            Integer end = (Integer)ent.getValue();
            // Every chromosome range starts at 1, whatever the smallest entry start is.
            chromPositions.put(chrom, new ChromPosition(chrom, 1, end));
        }
    }

    public boolean hasValue() {
        // Reflects only the flag set by the constructor or setValued, not whether entries exist.
        return valued;
    }

    public boolean hasEntry(String chromFile)
    {
        // True only for chromosomes with at least one entry from the last setEntries call.
        return entriesByChrom.containsKey(chromFile);
    }
}
