package jp.elvera.ui.trashcan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.ImportSamplesDao;

/**
 * list of platform and its samples.
 */
public class TargetSamples extends ArrayList<String> {
    /**
     * The logger is static, so every instance shares it along with the level set below.
     */
    private static final Logger LOGGER = Logger.getLogger(DeleteSamplesDialog.class.getName());
    static {
        // Level.ALL on this logger lets its fine and finer calls through; handlers can still
        // filter them.
        LOGGER.setLevel(Level.ALL);
    }
    /** list of removed sample ID which are in same platform. */
    private final Map<String /* p_id */, List<String /* s_id */>> samplesMap;
    /**
     * Only the platform-name constructor fills this map, so platforms added through addSamples
     * have no name.
     */
    private final Map<String /* p_id */, String /* p_name */> nameMap;
    /** total removed sample count. */
    private int allSampleCount;
    /** map of platform and delete command true:delete, false:delete only samples. */
    private final Map<String /* p_id */, Boolean> deletePlatformFlagMap = new HashMap<String, Boolean>();

    /**
     * constructor with pairs of platform and sample.
     * @param platformIDs platform of each sample.
     * @param sampleIDs samples to add.
     * @param deletePlatform flag of delete platform.
     */
    public TargetSamples(Object[] platformIDs, Object[] sampleIDs, boolean deletePlatform){
        // Chaining to this() creates the maps before any platform or sample is stored.
        this();
        LOGGER.fine("p=" + Arrays.deepToString(platformIDs));
        
        // This constructor rejects null, empty or mismatched arrays with IllegalArgumentException,
        // where addSamples would just return 0.
        if(platformIDs == null || platformIDs.length < 1){
            LOGGER.warning("invalid platform");
            throw new IllegalArgumentException();
        }
        
        if(sampleIDs == null || sampleIDs.length < 1){
            LOGGER.warning("invalid platform");
            throw new IllegalArgumentException();
        }
        
        if(sampleIDs.length != platformIDs.length){
            LOGGER.warning("both arrays length are not match");
            throw new IllegalArgumentException();
        }

        // The count starts at zero and grows only by samples that were actually added. For
        // example, platforms PL1, PL1, PL2 with samples S1, S1, S2 give the list [PL1, PL2] and a
        // count of 2.
        allSampleCount = 0;
        addSamples(platformIDs, sampleIDs);
    }
    /**
     * constructor; gets all samples under the given platforms,
     * which are deleted together with the platforms.
     * @param platformIDs array of platform.
     * @param platformNames array of platform names.
     * @throws IllegalArgumentException
     */
    public TargetSamples(Object[] platformIDs, Object[] platformNames)
    throws IllegalArgumentException{
        this();
        LOGGER.fine("p=" + Arrays.deepToString(platformIDs));

        // Null arrays fail here with a NullPointerException. Empty arrays of equal length give an
        // empty list with a count of 0.
        if(platformIDs.length != platformNames.length){
            throw new IllegalArgumentException();
        }

        ImportSamplesDao dao = DaoFactory.createImportSamplesDao();
        dao.open();
        try{
            int sampleCount = 0;
            for(int len=platformIDs.length, i=0; i<len; i++){
                String platformID = platformIDs[i].toString();
                // There is no contains check here, so a platform ID given twice is listed twice.
                // Its map entries keep the last occurrence, while the sample count includes the
                // samples of both.
                add(platformID);
                // Platforms added by this constructor are flagged for deletion along with their
                // samples.
                deletePlatformFlagMap.put(platformID, true);
                nameMap.put(platformID, platformNames[i].toString());

                List<String /* s_id */> sampleList = new ArrayList<String>();
                samplesMap.put(platformID, sampleList);
                {
                    Object[] sampleIDs = dao.selectSamplesUnderPlatform(platformIDs[i]);
                    // A null result leaves an empty list, so getSampleList returns a list, not
                    // null, for these platforms.
                    if(sampleIDs != null){
                        sampleCount += sampleIDs.length;
                        for(int j=0; j<sampleIDs.length; j++){
                            sampleList.add(sampleIDs[j].toString());
                        }
                    }
                }
            }
            allSampleCount = sampleCount;
        }finally{
            dao.close();
        }
    }
    /**
     * constructor.
     * init list.
     */
    public TargetSamples(){
        super();
        samplesMap = new HashMap<String, List<String>>();
        nameMap = new HashMap<String, String>();
    }
    /**
     * add samples into this list.
     * @param platformIDs platform of each sample; the same platform may appear repeatedly.
     * @param sampleIDs samples to add; samples already in the list are skipped.
     * @return added samples count.
     */
    public int addSamples(Object[] platformIDs, Object[] sampleIDs){
        // Invalid input returns 0 and leaves the list, maps and count unchanged.
        if(platformIDs == null || platformIDs.length < 1){
            LOGGER.warning("invalid platform");
            return 0;
        }
        
        if(sampleIDs == null || sampleIDs.length < 1){
            LOGGER.warning("invalid platform");
            return 0;
        }
        
        if(sampleIDs.length != platformIDs.length){
            LOGGER.warning("both arrays length are not match");
            return 0;
        }
        

        int addedCount = 0;
        for(int len=platformIDs.length, i=0; i<len; i++){
            String platformID = platformIDs[i].toString();
            // The list keeps platforms in order of first appearance; contains is a linear scan.
            if(!contains(platformID)){
                add(platformID);
                // A platform first seen here is flagged to delete only its samples. A platform
                // already added by the name constructor keeps its true flag.
                deletePlatformFlagMap.put(platformID, false);
                samplesMap.put(platformID, new ArrayList<String>());
                LOGGER.finer("added " + platformID);
            }
            List<String> list = samplesMap.get(platformID);
            // Duplicates are checked per platform only, so the same sample ID under two platforms
            // is stored and counted twice.
            if(!list.contains(sampleIDs[i].toString())){
                list.add(sampleIDs[i].toString());
                addedCount ++;
                LOGGER.fine(sampleIDs[i] + " is added");
            }else{
                LOGGER.fine(sampleIDs[i] + " alreay exists");
            }
        }
        
        // The total accumulates across calls.
        allSampleCount += addedCount;
        return addedCount;
    }
    /**
     * get total removed sample IDs count.
     * @return sample count.
     */
    public int getAllSampleCount(){
        return allSampleCount;
    }
    /**
     * get removed sample IDs in specified platform.
     * @param platformID specified platform ID which contains sample IDs.
     * @return removed sample IDs in specified platform.
     */
    public List<String> getSampleList(String platformID){
        // Returns the stored list itself, or null for a platform that was never added.
        return samplesMap.get(platformID);
    }
    /**
     * is specified platform need to be removed totally?
     * @param platformID 
     * @return ture: needs to delete specified platform.
     */
    public boolean isDeletePlatform(String platformID){
        // Unknown platforms report false.
        boolean b = false;
        if(deletePlatformFlagMap.containsKey(platformID)){
            b = deletePlatformFlagMap.get(platformID);
        }
        return b;
    }

    /**
     * get platform name of pID.
     * @param platformID specified platform
     * @return platform name
     */
    public String getPlatformName(String platformID){
        
        LOGGER.finer("p=" + platformID);
        LOGGER.finer(">>" + nameMap);
        return nameMap.containsKey(platformID) ? nameMap.get(
            platformID) : null;
    }
    public static void main(String[] args){
        final int DATA_LENGTH = 10;
        Object[] platformIDs = new Object[DATA_LENGTH];
        Object[] sampleIDs = new Object[DATA_LENGTH];
        for(int i=0; i<DATA_LENGTH; i++){
            if(i%2 == 0){
                platformIDs[i] = "PL1";
            }else{
                platformIDs[i] = "PL2";
            }
            sampleIDs[i] = "SM" + String.valueOf(i);
        }
        TargetSamples ts = null;
        try{
            ts = new TargetSamples(new Object[]{"PL17"}, new Object[]{"name"});
        }catch(IllegalArgumentException ex){
            ex.printStackTrace();
            System.exit(-1);
        }
        
        // Prints every sample of every platform, in platform order.
        for(int i=0, psize=ts.size(); i<psize; i++){
            String platformID = ts.get(i);
            List<String> sampleList = ts.getSampleList(platformID);
            for(int j=0, ssize=sampleList.size(); j<ssize ; j++){
                System.out.println("Platform=" + platformID + " sample=" + sampleList.get(j));
            }
        }
    }

}
