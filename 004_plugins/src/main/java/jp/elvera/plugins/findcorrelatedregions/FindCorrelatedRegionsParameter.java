/*
 * Holds the settings of a correlated-region search and is observed through property changes. The
 * constructor loads defaults from the plugin config. Each setter writes its value to the config,
 * then fires a change named by the matching key. Getters for the measurement list, dataset and
 * pairs recheck the platform's selected series and region tree. They drop anything that no longer
 * exists there without firing. isReady gates the search on two or more complete group-region
 * pairs.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.CorrelationsMethod;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SignalType;
import jp.elvera.plugins.analysis.StrandTreat;
import jp.elvera.plugins.common.PluginConfigWrapper;

import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.commons.lang.StringUtils;

public class FindCorrelatedRegionsParameter extends PropertyChangeObservable {
    static final Logger LOG =
        Logger.getLogger(FindCorrelatedRegionsParameter.class.getName());
    /**
     * The measurement-list, dataset and pairs keys only name property-change events. The other
     * keys are config property names, and setters also use them as event names.
     */
    private static final String measurementListKey =
        "findCorrelatedRegions.measurementList";
    private static final String datasetKey =
        "findCorrelatedRegions.dataset";
    private static final String sampleGroupRegionPairsKey =
        "findCorrelatedRegions.sampleGroupRegionPairs";
    private static final String positionOfRegionsKey =
        "findCorrelatedRegions.positionOfRegions";
    private static final String signalTypeKey =
        "findCorrelatedRegions.signalType";
    private static final String correlationsMethodKey =
        "findCorrelatedRegions.correlationsMethod";
    /**
     * These two keys store comma-joined ids whose positions pair up: the i-th sample group goes
     * with the i-th region.
     */
    private static final String selectedSampleGroupsKey =
            "findCorrelatedRegions.selectedSampleGroups";
    private static final String selectedRegionsKey =
            "findCorrelatedRegions.selectedRegions";
    private static final String strandTreatKey =
        "findCorrelatedRegions.strandTreat";
    private static final String distanceKey =
        "findCorrelatedRegions.distance";
    private static final String fringeKey =
        "findCorrelatedRegions.fringe";


    IMeasurementList measurementList;

    IDataset dataset;

    /**
     * Maps ISampleGroup to IRegion in insertion order; a value becomes null once its region
     * disappears from the region tree.
     */
    Map sampleGroupRegionPairs;

    SignalType signalType;

    CorrelationsMethod correlationsMethod;

    RegionPosition positionOfRegions;

    StrandTreat strandTreat;

    private int distance;

    private int fringe;

    private PluginConfigWrapper config;

    /**
     * Referenced only so the ParameterCleaner becomes unreachable together with this object; its
     * finalizer then clears the fields.
     */
    private final transient Object cleaner = new ParameterCleaner(this);

    /**
     * loadSettings runs first, and the null checks then give defaults when a stored value resolves
     * to null. positionOfRegions gets no fallback, so an unrecognised stored label leaves it null.
     */
    public FindCorrelatedRegionsParameter(PluginConfigWrapper config) {
        this.config = config;
        loadSettings();
        // The map must exist before setDataset, whose pair rebuild begins by clearing it.
        this.sampleGroupRegionPairs = new LinkedHashMap();
        if (signalType == null) {
            signalType = SignalType.PROCESSEDSIGNAL;
        }
        if (correlationsMethod == null) {
            correlationsMethod = CorrelationsMethod.PEARSON;
        }
        if (strandTreat == null) {
            strandTreat = StrandTreat.IGNORE;
        }
    }

    /**
     * Distance defaults to 1000 and fringe to 0. Position is stored as its label, since
     * setPositionOfRegions saves toString(), and it is read back with a case-insensitive label
     * match.
     */
    private void loadSettings() {
        signalType = SignalType
            .get(config.getString(signalTypeKey,
                SignalType.PROCESSEDSIGNAL.toString()));
        correlationsMethod = CorrelationsMethod
            .get(config.getString(correlationsMethodKey,
                CorrelationsMethod.PEARSON.toString()));
        positionOfRegions = RegionPosition
            .findByLabel(config.getString(positionOfRegionsKey, RegionPosition.OVERLAPPING.toString()));
        strandTreat = StrandTreat
            .get(config.getString(strandTreatKey,
                StrandTreat.IGNORE.toString()));
        distance = config.getConfig().getInt(distanceKey, 1000);
        fringe = config.getConfig().getInt(fringeKey, 0);
    }

    /**
     * Returns the stored list only while the selected series still has a list with the same id.
     * Otherwise it forgets the list and returns null, also when no series manager exists, without
     * firing a change.
     */
    public IMeasurementList getMeasurementList() {
        if (measurementList == null) {
            return measurementList;
        }
        //confirm the existing
        ISeriesManager seriesManager =
            SubioPlatform.getInstance().getSeriesManager();
        if (seriesManager != null) {
            ISeries series = seriesManager.getSelectedElement();
            if (series != null
                && series.getMeasurementList(measurementList.getID()) != null) {
                return measurementList;
            }
        }
        measurementList = null;

        return measurementList;
    }

    public void setMeasurementList(IMeasurementList measurementList) {
        IMeasurementList oldList = this.measurementList;
        this.measurementList = measurementList;
        this.firePropertyChange(measurementListKey, oldList, measurementList);
    }

    /**
     * Same validation as the measurement list, against the selected series' datasets; the pairs
     * map is left untouched here.
     */
    public IDataset getDataset() {
        if (dataset == null) {
            return dataset;
        }
        //confirm the existing
        ISeriesManager seriesManager =
            SubioPlatform.getInstance().getSeriesManager();
        if (seriesManager != null) {
            ISeries series = seriesManager.getSelectedElement();
            if (series != null && series.getDataset(dataset.getID()) != null) {
                return dataset;
            }
        }
        dataset = null;
        return dataset;
    }

    /**
     * Pairs are rebuilt before the event fires, so listeners already see pairs restored for the
     * new dataset.
     */
    public void setDataset(IDataset dataset) {
        IDataset oldDataset = this.dataset;
        this.dataset = dataset;
        updateSampleGroupRegionPairs();
        this.firePropertyChange(datasetKey, oldDataset, dataset);
    }

    /**
     * Restores pairs from the two saved id lists by position. Lists of different length restore
     * nothing. Restoring stops at the first id not found. For groups [g1,g2,g3] and regions
     * [r1,r2,r3] with g2 missing, only g1→r1 is kept.
     */
    private void updateSampleGroupRegionPairs() {
        this.sampleGroupRegionPairs.clear();

        List selectedSampleGroupIds =
            config.getList(selectedSampleGroupsKey);
        List selectedRegionIds = config.getList(selectedRegionsKey);

        if (selectedSampleGroupIds.size() != selectedRegionIds.size()) {
            return;
        }

        IRegionTree tree =
        	SubioPlatform.getInstance().getRegionManager().getRegionTree();
        if(tree == null || dataset == null){
            return;
        }

        for (int i = 0, n = selectedSampleGroupIds.size(); i < n; i++) {
            ISampleGroup sampleGroup =
                dataset.getSampleGroup((String) selectedSampleGroupIds
                    .get(i));
            IRegion region = tree.getRegion((String) selectedRegionIds.get(i));
            if (sampleGroup == null || region == null) {
                return;
            }
            sampleGroupRegionPairs.put(sampleGroup, region);
        }
    }

    /**
     * Returns the live map, not a copy. With no dataset or no region tree the map is emptied.
     * Otherwise each group whose region is no longer in the tree keeps its key with a null value.
     * This marks it as lacking a region instead of removing it.
     */
    public Map getSampleGroupRegionPairs() {
    	IRegionTree tree =
    		SubioPlatform.getInstance().getRegionManager().getRegionTree();
    	if(dataset == null || tree == null){
    		sampleGroupRegionPairs.clear();
    	}else{
    		for (Iterator iterator = sampleGroupRegionPairs.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				IRegion region = (IRegion)entry.getValue();
				if(region == null){
					continue;
				}
				if(tree.getRegion(region.getID()) == null){
					sampleGroupRegionPairs.put(entry.getKey(), null);
				}
			}
    	}
        return sampleGroupRegionPairs;
    }

    /**
     * Stores the caller's map itself, saves its ids to config, and fires with the previous map as
     * the old value.
     */
    public void setSampleGroupRegionPairs(Map sampleGroupRegionPairs) {
        Map oldRegions = this.sampleGroupRegionPairs;
        this.sampleGroupRegionPairs = sampleGroupRegionPairs;
        saveSampleGroupRegionPairs();
        this.firePropertyChange(sampleGroupRegionPairsKey, oldRegions,
            sampleGroupRegionPairs);
    }

    /**
     * Entries with a null group or region are skipped for both lists together, so the saved lists
     * stay the same length and aligned. This is what updateSampleGroupRegionPairs needs to restore
     * them.
     */
    private void saveSampleGroupRegionPairs() {
        List sampleGroupIds = new ArrayList();
        List regionIds = new ArrayList();
        for (Iterator i = sampleGroupRegionPairs.entrySet().iterator(); i
            .hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            ISampleGroup sampleGroup = (ISampleGroup) entry.getKey();
            IRegion region = (IRegion) entry.getValue();
            if(sampleGroup == null || region == null){
                continue;
            }
            sampleGroupIds.add(sampleGroup.getID());
            regionIds.add(region.getID());
        }
        config.setProperty(selectedSampleGroupsKey, StringUtils.join(
            sampleGroupIds, ","));
        config.setProperty(selectedRegionsKey, StringUtils.join(
            regionIds, ","));

        // The layout writes a "SampleGroups - Regions" comment and one blank line before the
        // group-id key when the properties file is saved.
        PropertiesConfigurationLayout layout
            = config.getConfig().getLayout();
        layout.setComment(selectedSampleGroupsKey,
            "SampleGroups - Regions");
        layout.setBlancLinesBefore(selectedSampleGroupsKey, 1);
    }

    public SignalType getSignalType() {
        return signalType;
    }

    /**
     * Every enum setter follows one order: store the field, write toString() to config, then fire
     * the change with the old value.
     */
    public void setSignalType(SignalType signalType) {
        SignalType old = this.signalType;
        this.signalType = signalType;
        config.setProperty(signalTypeKey, signalType.toString());
        this.firePropertyChange(signalTypeKey, old, signalType);
    }

    public CorrelationsMethod getCorrelationsMethod() {
        return correlationsMethod;
    }

    public void setCorrelationsMethod(CorrelationsMethod correlationsMethod) {
        CorrelationsMethod old = this.correlationsMethod;
        this.correlationsMethod = correlationsMethod;
        config.setProperty(correlationsMethodKey, correlationsMethod.toString());
        this.firePropertyChange(correlationsMethodKey, old, correlationsMethod);
    }

    public RegionPosition getPositionOfRegions() {
        return positionOfRegions;
    }

    public void setPositionOfRegions(RegionPosition positionOfRegions) {
        RegionPosition old = this.positionOfRegions;
        this.positionOfRegions = positionOfRegions;
        config.setProperty(positionOfRegionsKey, positionOfRegions.toString());
        this.firePropertyChange(positionOfRegionsKey, old, positionOfRegions);
    }

    public StrandTreat getStrandTreat() {
        return strandTreat;
    }

    public void setStrandTreat(StrandTreat strandTreat) {
        StrandTreat old = this.strandTreat;
        this.strandTreat = strandTreat;
        config.setProperty(strandTreatKey, strandTreat.toString());
        this.firePropertyChange(strandTreatKey, old, strandTreat);
    }

    public int getDistance() {
        return distance;
    }

    /**
     * The int is stored in config directly and boxed for the change event.
     */
    public void setDistance(int distance) {
        int old = this.distance;
        this.distance = distance;
        config.setProperty(distanceKey, distance);
        this.firePropertyChange(distanceKey, old, distance);
    }

    public int getFringe() {
        return fringe;
    }

    public void setFringe(int fringe) {
        int old = this.fringe;
        this.fringe = fringe;
        config.setProperty(fringeKey, fringe);
        this.firePropertyChange(fringeKey, old, fringe);
    }

    /**
     * The validating getters run first for their side effects, dropping a stale list or dataset
     * and nulling vanished regions. Only then are complete pairs counted.
     */
    public boolean isReady() {
        if (getMeasurementList() == null || getDataset() == null
            || getSampleGroupRegionPairs() == null
            || strandTreat == null || signalType == null || correlationsMethod == null) {
            return false;
        }

        if(sampleGroupRegionPairs.size() <= 0){
            return false;
        }

        //basically calculate the correlation between 2 regionSampleGroups at
        // least
        int count = 0;
        for (Iterator iterator = sampleGroupRegionPairs.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if(entry.getKey() != null && entry.getValue() != null){
                count++;
            }
            if(count >= 2){
                return true;
            }
        }
        return false;
    }

    /**
     * Lists, in the dataset's own group order, the groups that currently map to a non-null region;
     * dataset must be set.
     */
    public ISampleGroup[] getHavingRegionSampleGroups() {
        Map pairs = getSampleGroupRegionPairs();
        List havingRegionSampleGroups = new ArrayList();
        ISampleGroup[] sampleGroups = dataset.getSampleGroups();
        for (int i = 0; i < sampleGroups.length; i++) {
            ISampleGroup sampleGroup = sampleGroups[i];
            Object region = pairs.get(sampleGroup);
            if (region != null) {
                havingRegionSampleGroups.add(sampleGroup);
            }
        }
        return (ISampleGroup[]) havingRegionSampleGroups
            .toArray(new ISampleGroup[0]);
    }

    /**
     * Uses the field directly, not the validating getter, and returns null when no list is stored.
     */
    public MeasurementSelectionModel getMeasurementSelectionModel() {
        MeasurementSelectionModel model = null;
        if (measurementList != null) {
            model =
                measurementList.getSeries().getMeasurementSelectionModel();
        }
        return model;
    }

    public ImageIcon getPositionImage() {
        return createPositionIcon(positionOfRegions, fringe);
    }

    /**
     * Builds the icon resource path from position and fringe sign. For UPSTREAM with fringe 5 it
     * is "icons/Filter_upstream_partially_positive-fringe2.png". A fringe of 0 gives "no-fringe"
     * and a negative one "negative-fringe".
     */
    ImageIcon createPositionIcon(RegionPosition positionOfRegions, int fringe)
    {
        ClassLoader loader =
            getClass().getClassLoader();

        String filter = "partially";
        String fringeString = "negative-fringe";

        if(0 < fringe) {
            fringeString = "positive-fringe";
        } else if( fringe == 0) {
            fringeString = "no-fringe";
        }

        String iconPath = "icons/Filter";

        switch(positionOfRegions) {
        case UPSTREAM:
            iconPath += "_upstream_" + filter + "_" + fringeString + "2.png";
            break;
        case DOWNSTREAM:
            iconPath += "_downstream_" + filter + "_" + fringeString + "2.png";
            break;
        case OVERLAPPING:
            iconPath += "_overlapping_" + filter + "_" + fringeString + "2.png";
            break;
        default:
            LOG.finer("default");
            throw new IllegalArgumentException(
                "positionOfRegions(" + positionOfRegions + ")is no applicable.");
        }

        return new ImageIcon(loader.getResource(iconPath));
    }

}
