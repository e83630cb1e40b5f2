/*
 * Static holder for the plugin's configuration: the shared PluginConfigWrapper, the database and
 * prediction source names, their combination defaults and the default parameter maps. The wrapper
 * is one static field shared by every user of this class. The last call to setConfigWrapper is
 * therefore the one that every reader sees. getDefaultParameterMap looks up a map by combination
 * name in the default table.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.plugins.common.PluginConfigWrapper;

/**
 * Singleton Pattern.
 */
public class FindMiRNATargetsConfigUtilities {
    private static final Logger logger = Logger.getLogger(FindMiRNATargetsConfigUtilities.class.getName());

    private static FindMiRNATargetsConfigUtilities instance = new FindMiRNATargetsConfigUtilities();

    static final List databaseNames = Arrays.asList(new Object[]{"miRecords", "mirTarbase"});

    /**
     * Prediction Database Names.
     */
    static final List predictionNames = Arrays.asList(new Object[]{"targetScan", "pita", "miRanda"});

    /**
     * Both source combinations start as UNION, the same as defaultCombination.
     */
    static final TargetsCombination databaseCombination = TargetsCombination.UNION;

    static final TargetsCombination predictionCombination = TargetsCombination.UNION;

    /**
     * Default Combination Setting.
     */
    static final TargetsCombination defaultCombination = TargetsCombination.UNION;

    static PluginConfigWrapper configWrapper;


    /**
     * Default parameter values, and the table of them keyed by database or prediction name.
     */
    static final Map miRecordsDefaults = new MiRecordsDefaults();
    static final Map mirTarbaseDefaults = new MirTarbaseDefaults();
    static final Map targetScanDefaults = new TargetScanDefaults();
    static final Map pitaDefaults = new PitaDefaults();
    static final Map miRandaDefaults = new MirandaDefaults();
    static final Map defaultParameterTable = new DatabaseKeyMap();


    private FindMiRNATargetsConfigUtilities() {
        super();
    }

    public static void setConfigWrapper(PluginConfigWrapper configWrapper) {
        FindMiRNATargetsConfigUtilities.configWrapper = configWrapper;
    }

    public static PluginConfigWrapper getConfigWrapper() {
        return configWrapper;
    }

    /**
     * An unknown name yields a new empty HashMap, so anything written to it is not kept in the
     * table.
     */
    public static Map getDefaultParameterMap(String combinationName) {
        Map map = (Map) defaultParameterTable.get(combinationName);
        if (map == null)
            map = new HashMap();
        return map;
    }
}
