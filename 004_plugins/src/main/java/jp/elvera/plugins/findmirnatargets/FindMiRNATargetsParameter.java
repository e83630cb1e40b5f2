/*
 * Holds the settings for a miRNA-target search and keeps them in step with the application
 * configuration and with what the platform currently has loaded. The stored pair count and the
 * three enum choices are read from configuration at construction. Every public setter assigns its
 * field and ends by firing a property-change event named by a key constant; the setters for the
 * choices and the sample-group map also write configuration first. The getters for the measurement
 * list, dataset and sample-group map check their values against the selected series and the region
 * tree, clearing stale references as they go, and isReady builds on those getters. The miRNA-gene
 * pairs are cached in memory and serialized to a file beside the configuration file, while only
 * their count is kept in configuration.
 */
package jp.elvera.plugins.findmirnatargets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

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

import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class FindMiRNATargetsParameter extends PropertyChangeObservable {
    static final Logger logger = Logger.getLogger(FindMiRNATargetsParameter.class.getName());
    /**
     * Each key names a configuration property, a property-change event, or both; the
     * measurement-list, dataset, pairs-map and pairs-array keys are used only as event names.
     */
    private static final String miRNAGenePairsCountKey = "findMiRNATargets.miRNAGenePairsCount";
    private static final String measurementListKey = "findMiRNATargets.measurementList";
    private static final String datasetKey = "findMiRNATargets.dataset";
    private static final String sampleGroupRegionPairsKey = "findMiRNATargets.sampleGroupRegionPairs";
    private static final String platformRepresentsKey = "findMiRNATargets.platformRepresents";
    private static final String signalTypeKey = "findMiRNATargets.signalType";
    private static final String correlationsMethodKey = "findMiRNATargets.correlationsMethod";
    private static final String selectedSampleGroupsKey = "findMiRNATargets.selectedSampleGroups";
    private static final String selectedRegionsKey = "findMiRNATargets.selectedRegions";
    private static final String miRNAGenePairsKey = "findMiRNATargets.miRNAGenePairs";

    IMeasurementList measurementList;
    IDataset dataset;
    /**
     * Maps each ISampleGroup to its IRegion in insertion order; a null value keeps the group
     * listed but marks it as having no region.
     */
    Map sampleGroupRegionPairs;
    PlatformRepresents platformRepresents;
    SignalType signalType;
    CorrelationsMethod correlationsMethod;
    /**
     * Kept in configuration so that isReady can check that pairs exist without reading the pairs
     * file.
     */
    private long miRNAGenePairsCount;
    /**
     * Null until getMiRNAGenePairs loads it or setMiRNAGenePairs sets it; a loaded empty array is
     * non-null, so a missing file is not looked for again.
     */
    MiRNAGenePair[] miRNAGenePairs;
    private transient final Object lock = new ParameterFinalizer(this);

    /**
     * loadConfig runs first so the null checks below can fall back to defaults when a stored
     * string did not resolve to a value; the map stays empty until setDataset or
     * setSampleGroupRegionPairs fills it.
     */
    public FindMiRNATargetsParameter() {
        loadConfig();
        this.sampleGroupRegionPairs = new LinkedHashMap();
        if (platformRepresents == null) {
            platformRepresents = PlatformRepresents.GENE;
        }
        if (signalType == null) {
            signalType = SignalType.PROCESSEDSIGNAL;
        }
        if (correlationsMethod == null) {
            correlationsMethod = CorrelationsMethod.PEARSON;
        }
    }

    /**
     * Uses the same defaults as the constructor; the layout calls give each key a comment and a
     * blank line before it in the written properties file.
     */
    private void loadConfig() {
        PropertiesConfigurationLayout layout = FindMiRNATargetsConfigUtilities.getConfigWrapper().getConfig().getLayout();
        miRNAGenePairsCount = FindMiRNATargetsConfigUtilities.getConfigWrapper().getConfig().getLong(miRNAGenePairsCountKey, 0);
        layout.setComment(miRNAGenePairsCountKey, "miRNA-Gene Pairs Count");
        layout.setBlancLinesBefore(miRNAGenePairsCountKey, 1);

        String value = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(platformRepresentsKey, PlatformRepresents.GENE.toString());
        this.platformRepresents = PlatformRepresents.get(value);
        layout.setComment(platformRepresentsKey, "Platform Represents");
        layout.setBlancLinesBefore(platformRepresentsKey, 1);

        value = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(signalTypeKey, SignalType.PROCESSEDSIGNAL.toString());
        this.signalType = SignalType.get(value);
        layout.setComment(signalTypeKey, "Signal Type");
        layout.setBlancLinesBefore(signalTypeKey, 1);

        value = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(correlationsMethodKey, CorrelationsMethod.PEARSON.toString());
        this.correlationsMethod = CorrelationsMethod.get(value);
        layout.setComment(correlationsMethodKey, "Correlation Method");
        layout.setBlancLinesBefore(correlationsMethodKey, 1);
    }

    /**
     * Returns the remembered list only while the selected series still holds one with the same ID;
     * otherwise, including when there is no series manager or selected series, the field is set to
     * null for good, so switching back to an earlier series does not restore it.
     */
    public IMeasurementList getMeasurementList() {
        if (measurementList == null) {
            return measurementList;
        }

        ISeriesManager seriesManager = SubioPlatform.getInstance().getSeriesManager();
        if (seriesManager != null) {
            ISeries series = seriesManager.getSelectedElement();
            if (series != null && series.getMeasurementList(measurementList.getID()) != null) {
                return measurementList;
            }
        }

        measurementList = null;
        return measurementList;
    }

    public void setMeasurementList(IMeasurementList measurementList) {
        IMeasurementList oldMeasurementList = this.measurementList;
        this.measurementList = measurementList;
        firePropertyChange(measurementListKey, oldMeasurementList, measurementList);
    }

    /**
     * Same check as getMeasurementList, made against the datasets of the selected series.
     */
    public IDataset getDataset() {
        if (dataset == null) {
            return dataset;
        }

        ISeriesManager seriesManager = SubioPlatform.getInstance().getSeriesManager();
        if (seriesManager != null) {
            ISeries series = seriesManager.getSelectedElement();
            if (series != null && series.getDataset(dataset.getID()) != null) {
                return dataset;
            }
        }

        dataset = null;
        return dataset;
    }

    public void setDataset(IDataset dataset) {
        IDataset oldDataset = this.dataset;
        this.dataset = dataset;

        // reload sampleGroupRegionPairs setting from dataset changed.
        this.loadSampleGroupRegionPairs();
        // Firing after the reload means listeners already see the pairs that belong to the new
        // dataset.
        firePropertyChange(datasetKey, oldDataset, dataset);
    }

    /**
     * Rebuilds the map from two configuration lists that are parallel by index. Lists of unequal
     * length, a missing region tree or a null dataset leave the map empty. For IDs [g1, g2, g3]
     * and regions [r1, r2, r3], where g2 no longer exists in the dataset, the loop stops at i = 1
     * and the map holds only g1 → r1, so g3 is lost as well.
     */
    private void loadSampleGroupRegionPairs() {
        // This clears whatever map the field holds, including one passed to
        // setSampleGroupRegionPairs, because that setter keeps the caller's map rather than a
        // copy.
        this.sampleGroupRegionPairs.clear();

        List selectedSampleGroups = FindMiRNATargetsConfigUtilities.getConfigWrapper().getList(selectedSampleGroupsKey);
        List selectedRegions = FindMiRNATargetsConfigUtilities.getConfigWrapper().getList(selectedRegionsKey);

        if (selectedSampleGroups.size() != selectedRegions.size()) {
            return;
        }

        IRegionTree rootRegion = SubioPlatform.getInstance().getRegionManager().getRegionTree();
        if (rootRegion == null || this.dataset == null) {
            return;
        }

        int count = selectedSampleGroups.size();
        for (int i = 0; i < count; i++) {
            ISampleGroup sampleGroup = this.dataset.getSampleGroup((String) selectedSampleGroups.get(i));
            IRegion region = rootRegion.getRegion((String) selectedRegions.get(i));
            if (sampleGroup == null || region == null) {
                return;
            }
            this.sampleGroupRegionPairs.put(sampleGroup, region);
        }
    }

    public PlatformRepresents getPlatformRepresents() {
        return this.platformRepresents;
    }

    /**
     * The argument must not be null, because its toString value is what gets stored; setSignalType
     * and setCorrelationsMethod have the same requirement.
     */
    public void setPlatformRepresents(PlatformRepresents platformRepresents) {
        PlatformRepresents oldPlatformRepresents = this.platformRepresents;
        this.platformRepresents = platformRepresents;
        // store configuration.
        FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(platformRepresentsKey, platformRepresents.toString());
        firePropertyChange(platformRepresentsKey, oldPlatformRepresents, platformRepresents);
    }

    /**
     * Rechecks the map on every read. With no dataset or no region tree, the map is emptied.
     * Otherwise any region missing from the tree is replaced by null, and its sample group stays
     * as a key. The live map object is returned, so callers see later changes.
     */
    public Map getSampleGroupRegionPairs() {
        IRegionTree region = SubioPlatform.getInstance().getRegionManager().getRegionTree();
        if (this.dataset == null || region == null) {
            this.sampleGroupRegionPairs.clear();
        } else {
            // unset the regions that no longer exist in the region tree.
            Iterator iterator = this.sampleGroupRegionPairs.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                IRegion rg = (IRegion) entry.getValue();
                if (rg == null || region.getRegion(rg.getID()) != null) {
                    continue;
                }
                // Replacing the value of a key that is already present is not a structural change
                // to a HashMap or LinkedHashMap, so the running iterator stays valid.
                this.sampleGroupRegionPairs.put(entry.getKey(), null);
            }
        }

        return this.sampleGroupRegionPairs;
    }

    /**
     * Kept by reference and written to configuration at once; the event carries the previous map
     * object as its old value.
     */
    public void setSampleGroupRegionPairs(Map sampleGroupRegionPairs) {
        Map oldsampleGroupRegionPairs = this.sampleGroupRegionPairs;
        this.sampleGroupRegionPairs = sampleGroupRegionPairs;
        saveSampleGroupRegionPairs();
        firePropertyChange(sampleGroupRegionPairsKey, oldsampleGroupRegionPairs, sampleGroupRegionPairs);
    }

    /**
     * Saves only entries where both the group and the region are non-null, as two comma-joined ID
     * strings kept parallel by index; these are what loadSampleGroupRegionPairs reads back. A
     * group whose region was set to null is therefore forgotten at the next save.
     */
    private void saveSampleGroupRegionPairs() {
        List selectedSampleGroups = new ArrayList();
        List selectedRegions = new ArrayList();
        Iterator iterator = this.sampleGroupRegionPairs.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<ISampleGroup, IRegion> entry = (Entry) iterator.next();
            ISampleGroup sg = entry.getKey();
            IRegion r = entry.getValue();
            if (sg == null || r == null) {
                continue;
            }
            selectedSampleGroups.add(sg.getID());
            selectedRegions.add(r.getID());
        }

        // store configuration.
        FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(selectedSampleGroupsKey, StringUtils
            .join(selectedSampleGroups, ","));
        FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(selectedRegionsKey, StringUtils.join(selectedRegions, ","));
        PropertiesConfigurationLayout layout = FindMiRNATargetsConfigUtilities.getConfigWrapper().getConfig().getLayout();
        layout.setComment(selectedSampleGroupsKey, "SampleGroups - Regions");
        layout.setBlancLinesBefore(selectedSampleGroupsKey, 1);
    }

    public SignalType getSignalType() {
        return signalType;
    }

    public void setSignalType(SignalType signalType) {
        SignalType oldSignalType = this.signalType;
        this.signalType = signalType;
        // store configuration.
        FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(signalTypeKey, signalType.toString());
        firePropertyChange(signalTypeKey, oldSignalType, signalType);
    }

    public CorrelationsMethod getCorrelationsMethod() {
        return correlationsMethod;
    }

    public void setCorrelationsMethod(CorrelationsMethod cormethod) {
        CorrelationsMethod oldCormethod = this.correlationsMethod;
        this.correlationsMethod = cormethod;
        // store configuration.
        FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(correlationsMethodKey, cormethod.toString());

        firePropertyChange(correlationsMethodKey, oldCormethod, cormethod);
    }

    /**
     * Calls the checking getters first, so calling it can clear a stale measurement list or
     * dataset. Besides non-null settings, it needs a non-empty map, a stored pair count above
     * zero, and at least two complete entries. The count comes from configuration, so the pairs
     * file is not read here.
     */
    public boolean isReady() {
        if (getMeasurementList() == null || getDataset() == null || getSampleGroupRegionPairs() == null || platformRepresents == null
            || signalType == null || correlationsMethod == null) {
            return false;
        }

        // check sample groups
        if (this.sampleGroupRegionPairs.size() <= 0) {
            return false;
        }

        // check miRNA genesymbol pairs
        if (miRNAGenePairsCount <= 0) {
            return false;
        }

        // check number of selection
        int count = 0;
        // Returns as soon as the second complete entry is seen. For {g1 → r1, g2 → null, g3 → r3},
        // g2 is skipped and the count reaches 2 at g3, giving true; a map with only one complete
        // entry gives false.
        Iterator iterator = this.sampleGroupRegionPairs.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (++count >= 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Goes through getSampleGroupRegionPairs, so groups whose region has left the tree are already
     * excluded; the result follows the map's iteration order.
     */
    public ISampleGroup[] getHavingRegionSampleGroups() {
        List sgs = new ArrayList();

        Iterator iterator = this.getSampleGroupRegionPairs().entrySet().iterator();
        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            if (entry.getValue() == null) {
                continue;
            }
            sgs.add(entry.getKey());
        }

        return (ISampleGroup[]) sgs.toArray(new ISampleGroup[0]);
    }

    /**
     * The first call loads the file and records its length as the count, which writes
     * configuration and fires the count event; a missing file gives an empty array and a count of
     * 0.
     */
    public MiRNAGenePair[] getMiRNAGenePairs() {
        if (this.miRNAGenePairs == null) {
            miRNAGenePairs = this.loadMiRNAGenePairs();
            this.storeMiRNAGenePairsCount(this.miRNAGenePairs.length);
        }

        return this.miRNAGenePairs;
    }

    /**
     * Reads one serialized MiRNAGenePair array. I/O failures are logged and rethrown unchecked; a
     * class missing from the stream is only logged as a warning and yields an empty array.
     */
    private MiRNAGenePair[] loadMiRNAGenePairs() {
        File file = this.getPairsFile();
        if (!file.exists()) {
            return new MiRNAGenePair[0];
        }

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ObjectInputStream ois = null;
        MiRNAGenePair[] pairs = new MiRNAGenePair[0];
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            ois = new ObjectInputStream(bis);

            return (MiRNAGenePair[]) ois.readObject();
        } catch (FileNotFoundException ex) {
            logger.log(Level.SEVERE, "deserialize error.", ex);
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "deserialize error.", ex);
            throw new RuntimeException(ex);
        } catch (ClassNotFoundException ex) {
            logger.log(Level.WARNING, "", ex);
            return pairs;
        } finally {
            // The finally block runs before the value read in the try is returned; closeQuietly
            // ignores null streams and close errors.
            IOUtils.closeQuietly(ois);
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(fis);

            fis = null;
            bis = null;
            ois = null;
        }
    }

    /**
     * The file is written before the count is stored, so a failed write throws before
     * configuration gets the new count; an empty array deletes the file and stores a count of 0.
     */
    public void setMiRNAGenePairs(MiRNAGenePair[] miRNAGenePairs) {
        MiRNAGenePair[] oldPairs = this.miRNAGenePairs;
        this.miRNAGenePairs = miRNAGenePairs;
        this.saveMiRNAGenePairs();
        this.storeMiRNAGenePairsCount(miRNAGenePairs.length);
        firePropertyChange(miRNAGenePairsKey, oldPairs, miRNAGenePairs);
    }

    /**
     * With no pairs, the file is deleted instead of written, so loadMiRNAGenePairs later finds no
     * file and returns an empty array; otherwise the whole array is written as one object, the
     * form loadMiRNAGenePairs reads back.
     */
    private void saveMiRNAGenePairs() {
        File file = this.getPairsFile();
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (this.miRNAGenePairs == null || this.miRNAGenePairs.length == 0) {
            file.delete();
            file = null;
            return;
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            oos = new ObjectOutputStream(bos);

            oos.writeObject(miRNAGenePairs);
            oos.flush();
        } catch (FileNotFoundException ex) {
            logger.log(Level.SEVERE, "serialize error.", ex);
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "serialize error.", ex);
            throw new RuntimeException(ex);
        } finally {
            IOUtils.closeQuietly(oos);
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(fos);

            fos = null;
            bos = null;
            oos = null;
        }
    }

    private void storeMiRNAGenePairsCount(long count) {
        long oldCount = this.miRNAGenePairsCount;
        this.miRNAGenePairsCount = count;
        // store configuration.
        FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(miRNAGenePairsCountKey, count);
        firePropertyChange(miRNAGenePairsCountKey, oldCount, count);
    }

    public long getMiRNAGenePairsCount() {
        return miRNAGenePairsCount;
    }

    /**
     * Reads the field directly instead of calling getMeasurementList, so the list is not checked
     * against the selected series.
     */
    public MeasurementSelectionModel getMeasurementSelectionModel() {
        MeasurementSelectionModel model = null;
        if (measurementList != null) {
            model = measurementList.getSeries().getMeasurementSelectionModel();
        }

        return model;
    }

    /**
     * The pairs file sits in the same directory as the configuration file.
     */
    private File getPairsFile() {
        return new File(String.format("%1$s%2$s%3$s",
            FindMiRNATargetsConfigUtilities.getConfigWrapper().getConfig().getFile().getParent(), File.separator,
            "findmiRNATargets.pairs"));
    }
}
