/*
 * Holds the settings of one sample import and runs it: format, matched files, target platform,
 * signal cutoffs, an optional reference-track location filter, and how records are reduced.
 * execute builds one importer for the format and reads each matched file chromosome by chromosome.
 * When importing into an existing platform, it keeps only that platform's measurement IDs. Records
 * are then reduced by merging equal IDs, merging nearby records into intervals, or cutting them
 * into fixed-size bins, and the signals are combined by sameIDTreat. Each successful file becomes
 * a sample with serialized channel signals and copied files; when a new platform is created, its
 * tables are set up first and filled with first-seen measurements. Progress goes out as "progress"
 * property change events, and the sample IDs are kept so removeImportedData can roll the run back.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingWorker;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.EditSampleColumnDao;
import jp.elvera.dao.EditSampleInformationDao;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.PLAnnotationColumnDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dao.filesystem.IFileImportSamplesDao;
import jp.elvera.dto.EditSampleInformationDTO;
import jp.elvera.dto.ImportSamplesWizardDTO;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.io.ZipUtils;
import jp.elvera.io.filesystem.PersistentChannelSignals;
import jp.elvera.io.importsamples.FileSignalData;
import jp.elvera.io.importsamples.FileSignalDataChromComparator;
import jp.elvera.io.importsamples.ISampleFileImporter;
import jp.elvera.io.importsamples.ImportSampleLocationFilter;
import jp.elvera.io.importsamples.ImportSampleSignalFilter;
import jp.elvera.io.importsamples.SampleBARFileImporter;
import jp.elvera.io.importsamples.SampleBEDFileImporter;
import jp.elvera.io.importsamples.SampleGFFFileImporter;
import jp.elvera.io.importsamples.SampleGdcMiRnaSeqIsoformFileImporter;
import jp.elvera.io.importsamples.SampleSAMFileImporter;
import jp.elvera.io.importsamples.SampleTSVFileImporter;
import jp.elvera.io.importsamples.SampleWIGFileImporter;
import jp.elvera.model.FormatModel;
import jp.elvera.model.Organism;
import jp.elvera.model.SampleImportInformation;
import jp.elvera.model.gdc.mirnaseq.DataTypeColumnPair;
import jp.elvera.model.gdc.response.Files;
import jp.elvera.ui.datamanager.windows.ImportSamplesFacade;
import jp.elvera.ui.datamanager.windows.NewPlatformColumnModel;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.RnaSeqPipelineResult;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.math3.stat.descriptive.rank.Median;

/**
 * An instance carries state between calls: execute overwrites platformID (when creating a
 * platform), measurementIDCount and the rollback list, and getFirstFileCh1RawSignals keeps a
 * per-file cache, so settings should be complete before execute starts.
 */
public class ImportSampleExecutor {

    private static final Logger LOGGER = Logger.getLogger(ImportSampleExecutor.class.getName());

    /**
     * Chooses the importer in getSampleFileImporter, decides hasChromosomeInformation and picks
     * the supplementary annotation source in saveSampleInformationToDB; all three switch on it, so
     * it must be set before execute or a NullPointerException follows.
     */
    private SampleFileFormatType sampleFileFormat;
    /**
     * In this class it is only stored and returned; execute reads matchedFiles instead.
     */
    private File[] selectedFiles;
    /**
     * Read only for the GDC formats, where saveSampleInformationToDB searches it by file name or
     * file id; those formats need it set.
     */
    private List<Files.Hit> hits;
    /**
     * Needed for GDC_MI_RNA_SEQ: its data type picks the importer, and it builds the file name
     * suffix that is stripped to recover the GDC file id.
     */
    private DataTypeColumnPair dataTypeColumnPair;

    /**
     * Target platform; when createPlatform is true, execute replaces it with a newly issued ID
     * before anything is read.
     */
    private String platformID;
    private String platformName;
    /**
     * True builds a new platform from the imported records; false restricts each file's records to
     * the existing platform's measurement IDs and updates that platform's sample count.
     */
    private boolean createPlatform;

    /**
     * Column layout of the input; its hasCh1RawSignal-style flags decide which channels are
     * summarized and serialized, and for TSV-like formats its chrom column decides whether
     * chromosome reductions apply.
     */
    private FormatModel format;
    /**
     * Files actually imported; its length sets the task count used for progress, so it must be
     * non-null before execute.
     */
    private File[] matchedFiles;

    /**
     * How several values falling on one measurement ID, interval or bin are combined (for example
     * MEDIAN or SUM); also decides the weighted summaries in bin mode.
     */
    private SameIDTreat sameIDTreat;

    /**
     * Upper and lower cutoffs are only passed into ImportSampleSignalFilter together with their
     * on/off flags.
     */
    private boolean useGreaterCutoff;
    private float greaterCutoff;

    private boolean useLessCutoff;
    private float lessCutoff;

    /**
     * Only applied when hasChromosomeInformation is true; otherwise records are merged by
     * measurement ID regardless of this value.
     */
    private ReduceNumberWay reduceWay;
    /**
     * maxGap and minSize only affect INTERVALS mode: the gap allowed before a new interval starts
     * and the shortest interval kept.
     */
    private int maxGap;
    private int minSize;
    /**
     * Strand handling differs by mode: considerStrand controls INTERVALS, considerBinStrand
     * controls BINS.
     */
    private boolean considerStrand;
    /**
     * Bin width in bases for BINS mode; must be positive, as getSpanData and the rounding helpers
     * divide by it.
     */
    private int bin;

    private boolean considerBinStrand;
    /**
     * The reference track, search mode, filter kind, distance and fringe are only used to build an
     * ImportSampleLocationFilter when this flag is on.
     */
    private boolean useReferenceTrack;
    private FilterKind filterKind;
    private IGenomeTable referenceTrack;
    private SearchModeKind searchModeKind;
    private int distance;
    private int fringe;
    /**
     * BINS mode only: when true, each piece's signal is scaled by the share of the bin it covers
     * before combining.
     */
    private boolean weightingSignalByLength;

    /**
     * When true, signals are replaced by their absolute values before they are combined, in both
     * the plain and the weighted summaries.
     */
    private boolean convertToAbsoluteValues;

    /**
     * Cache for getFirstFileCh1RawSignals, keyed by the first matched file; setFormat clears the
     * key so the next call reads again.
     */
    private File firstSampleFile;
    private float[] firstSampleSignals;

    /**
     * Size of the existing platform's measurement ID set, set by extractMatchedData and copied
     * into each result; it is not reset between runs.
     */
    private int measurementIDCount;

    // for rollback
    private List<String> importedSampleIDList = new ArrayList<>();
    /**
     * Delivers "progress" events from setProgress to listeners added through
     * addPropertyChangeListener.
     */
    private PropertyChangeSupport propertyChangeSupport;

    /**
     * Created on first use by getMedianInstance and reused for every weighted median.
     */
    private Median median;

    /**
     * In this class it is only stored and returned.
     */
    private boolean useMultiSampleInOneFile;

    /** Results of the RNA-seq pipeline, imported for RNA_SEQ_FASTQ, and their ID column. */
    private List<RnaSeqPipelineResult> rnaSeqPipelineResults = new ArrayList<>();
    /**
     * In this class it is only stored and returned; the default names a gene_id column.
     */
    private String rnaSeqMeasurementIdColumn = "gene_id";

    /**
     * Applies the DEFAULT_ constants below; format, files, platform, format type and reference
     * track have no defaults and must be set by the caller.
     */
    public ImportSampleExecutor() {
        sameIDTreat = DEFAULT_SAME_ID_TREAT;
        useGreaterCutoff = DEFAULT_USE_GREATER_CUTOFF;
        greaterCutoff = DEFAULT_GREATER_CUTOFF;
        useLessCutoff = DEFAULT_USE_LESS_CUTOFF;
        lessCutoff = DEFAULT_LESS_CUTOFF;

        reduceWay = DEFAULT_REDUCE_WAY;
        maxGap = DEFAULT_MAXIMUM_GAP;
        minSize = DEFAULT_MINIMUM_SIZE;
        considerStrand = DEFAULT_CONSIDER_STRAND;
        bin = DEFAULT_BIN;

        weightingSignalByLength = DEFAULT_WEIGHTING_SIGNAL_BY_LENGTH;
        considerBinStrand = DEFAULT_CONSIDER_BIN_STRAND;
        useReferenceTrack = DEFAULT_USE_REFERENCE_TRACK;
        filterKind = DEFAULT_FILTER_KIND;
        searchModeKind = DEFAULT_SEARCH_MODE_KIND;
        distance = DEFAULT_DISTANCE;
        fringe = DEFAULT_FRINGE;

        useMultiSampleInOneFile = false;

        convertToAbsoluteValues = false;

        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    public void setSampleFileFormat(SampleFileFormatType sampleFileFormat) {
        this.sampleFileFormat = sampleFileFormat;
    }

    public SampleFileFormatType getSampleFileFormat() {
        return sampleFileFormat;
    }

    public List<RnaSeqPipelineResult> getRnaSeqPipelineResults() {
        return rnaSeqPipelineResults;
    }

    public void setRnaSeqPipelineResults(List<RnaSeqPipelineResult> rnaSeqPipelineResults) {
        this.rnaSeqPipelineResults = rnaSeqPipelineResults;
    }

    public String getRnaSeqMeasurementIdColumn() {
        return rnaSeqMeasurementIdColumn;
    }

    public void setRnaSeqMeasurementIdColumn(String rnaSeqMeasurementIdColumn) {
        this.rnaSeqMeasurementIdColumn = rnaSeqMeasurementIdColumn;
    }

    public File[] getSelectedFiles() {
        return this.selectedFiles;
    }

    public void setSelectedFiles(File[] selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    void setHits(List<Files.Hit> hits) {
        this.hits = hits;
    }

    DataTypeColumnPair getDataTypeColumnPair() {
        return dataTypeColumnPair;
    }

    void setDataTypeColumnPair(
            DataTypeColumnPair dataTypeColumnPair) {
        this.dataTypeColumnPair = dataTypeColumnPair;
    }

    public String getPlatformID() {
        return platformID;
    }

    public void setPlatformID(String platformID) {
        this.platformID = platformID;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public boolean isCreatePlatform() {
        return createPlatform;
    }

    public void setCreatePlatform(boolean createPlatform) {
        this.createPlatform = createPlatform;
    }

    public FormatModel getFormat() {
        return format;
    }

    public void setFormat(FormatModel format) {
        this.format = format;
        // Resetting the cached file makes isFirstFileReset return true and forces
        // getFirstFileCh1RawSignals to read the file again with the new format.
        this.firstSampleFile = null;
    }

    public File[] getMatchedFiles() {
        return matchedFiles;
    }

    public void setMatchedFiles(File[] matchedFiles) {
        this.matchedFiles = matchedFiles;
    }

    public SameIDTreat getSameIDTreat() {
        return sameIDTreat;
    }

    public void setSameIDTreat(SameIDTreat sameIDTreat) {
        this.sameIDTreat = sameIDTreat;
    }

    public boolean useGreaterCutoff() {
        return useGreaterCutoff;
    }

    public void setUseGreaterCutoff(boolean useGreaterCutoff) {
        this.useGreaterCutoff = useGreaterCutoff;
    }

    public float getGreaterCutoff() {
        return greaterCutoff;
    }

    public void setGreaterCutoff(float greaterCutoff) {
        this.greaterCutoff = greaterCutoff;
    }

    public boolean useLessCutoff() {
        return useLessCutoff;
    }

    public void setUseLessCutoff(boolean useLessCutoff) {
        this.useLessCutoff = useLessCutoff;
    }

    public float getLessCutoff() {
        return lessCutoff;
    }

    public void setLessCutoff(float lessCutoff) {
        this.lessCutoff = lessCutoff;
    }

    public ReduceNumberWay getReduceWay() {
        return reduceWay;
    }

    public void setReduceWay(ReduceNumberWay reduceWay) {
        this.reduceWay = reduceWay;
    }

    public int getMaxGap() {
        return maxGap;
    }

    public void setMaxGap(int maxGap) {
        this.maxGap = maxGap;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public boolean isConsiderStrand() {
        return considerStrand;
    }

    public void setConsiderStrand(boolean considerStrand) {
        this.considerStrand = considerStrand;
    }

    public int getBin() {
        return bin;
    }

    public void setBin(int bin) {
        this.bin = bin;
    }

    public boolean isConsiderBinStrand() {
        return considerBinStrand;
    }

    public void setConsiderBinStrand(boolean considerBinStrand) {
        this.considerBinStrand = considerBinStrand;
    }

    public boolean isWeightingSignalByLength() {
        return this.weightingSignalByLength;
    }

    public void setWeightingSignalByLength(boolean weightingSignalByLength) {
        this.weightingSignalByLength = weightingSignalByLength;
    }

    public boolean useReferenceTrack() {
        return useReferenceTrack;
    }

    public void setUseReferenceTrack(boolean useReferenceTrack) {
        this.useReferenceTrack = useReferenceTrack;
    }

    public FilterKind getFilterKind() {
        return filterKind;

    }

    public void setFilterKind(FilterKind filterKind) {
        this.filterKind = filterKind;
    }

    public SearchModeKind getSearchModeKind() {
        return searchModeKind;
    }

    public void setSearchModeKind(SearchModeKind searchModeKind) {
        this.searchModeKind = searchModeKind;
    }

    public IGenomeTable getReferenceTrack() {
        return referenceTrack;
    }

    public void setReferenceTrack(IGenomeTable referenceTrack) {
        this.referenceTrack = referenceTrack;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getFringe() {
        return fringe;
    }

    public void setFringe(int fringe) {
        this.fringe = fringe;
    }

    public boolean isUseMultiSampleInOneFile() {
        return useMultiSampleInOneFile;
    }

    public void setUseMultiSampleInOneFile(boolean useMultiSampleInOneFile) {
        this.useMultiSampleInOneFile = useMultiSampleInOneFile;
    }

    /**
     * Falls through on purpose: every text and GDC format, and RNA_SEQ_FASTQ, has chromosomes only
     * when the format maps a chrom column; BED, GFF, BAR, SAM/BAM and WIG always report true.
     */
    @SuppressWarnings("fallthrough")
    public boolean hasChromosomeInformation() {
        switch (getSampleFileFormat()) {
            case TSV:
                // Chromosome field might not be set.
            case SOFT:
                // Chromosome field might not be set.
            case GDC_RNA_SEQ:
                // Chromosome field might not be set.
            case GDC_MI_RNA_SEQ:
                // Chromosome field might not be set.
            case GDC_METHYLATION_ARRAY:
                // Chromosome field might not be set.
            case RNA_SEQ_FASTQ:
                return !StringUtils.isEmpty(format.getChrom());
        }

        return true;
    }

    public boolean isConvertToAbsoluteValuesSelected() {
        return this.convertToAbsoluteValues;
    }

    public void setConvertToAbsoluteValues(boolean convertToAbsoluteValues) {
        this.convertToAbsoluteValues = convertToAbsoluteValues;
    }

    /**
     * Reads the whole first matched file with the current importer and filters and returns its
     * finite channel 1 raw signals, reusing the cached array while the first file is unchanged.
     */
    float[] getFirstFileCh1RawSignals() {
        File[] files = getMatchedFiles();
        // With no matched files an empty array is returned and the cache is left as it was.
        if (files.length <= 0) {
            return new float[0];
        }

        if (this.firstSampleSignals != null && files[0].equals(this.firstSampleFile)) {
            return this.firstSampleSignals;
        }

        // The key is stored before reading, so if the read below throws, the old signals stay
        // cached under the new file.
        this.firstSampleFile = files[0];

        ISampleFileImporter sampleFileImporter = getSampleFileImporter();

        MultiValueMap<String, FileSignalData> multiMap;

        try {
            // Passes null as the chromosome instead of one of getChroms' values; an IOException is
            // rethrown unchecked.
            multiMap = sampleFileImporter.getData(this.firstSampleFile, null);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        List<Float> dataList = new ArrayList<>();

        // MultiValueMap's raw entry values are collections of all records stored under one key.
        for (Map.Entry<String, Object> entry : multiMap.entrySet()) {
            @SuppressWarnings("unchecked") // MultiValueMap indeed contains ArrayList<FileSignalData>
            Collection<FileSignalData> list = (Collection<FileSignalData>) entry.getValue();
            for (FileSignalData o : list) {
                Float ch1Raw = o.getCh1RawSignal();
                // NaN and infinite values are dropped, so the array can be shorter than the number
                // of records read.
                if (ch1Raw.isNaN() || ch1Raw.isInfinite()) {
                    continue;
                }

                dataList.add(ch1Raw);
            }
        }

        this.firstSampleSignals = new float[dataList.size()];

        int n = this.firstSampleSignals.length;

        for (int i = 0; i < n; i++) {
            this.firstSampleSignals[i] = dataList.get(i);
        }

        return this.firstSampleSignals;
    }

    /**
     * True when nothing is cached yet, when there are no matched files, or when the first matched
     * file is not the one the cache was built from.
     */
    boolean isFirstFileReset() {
        if (this.firstSampleSignals == null) {
            return true;
        }

        File[] files = getMatchedFiles();
        return files.length <= 0 || !files[0].equals(firstSampleFile);
    }

    /**
     * Runs the import on the calling thread, checks worker cancellation between steps, and returns
     * one result per processed file; cancelling returns the partial list without undoing anything
     * already written.
     */
    public List<ImportSampleResult> execute(SwingWorker<?, ?> worker) {
        // Only IDs saved in this run are kept, so removeImportedData deletes just this run's
        // samples.
        this.importedSampleIDList.clear();

        // Example with two files: 1 + 1 + 2 * (10 + 1 + 1) + 1 = 27 tasks, and progress is
        // reported as 100 * finished / 27.
        int totalTask = getTaskCount();
        int finished = 0;

        // The platform tables are created before any file is read, so later failures leave an
        // empty platform that removeImportedData can delete.
        if (this.isCreatePlatform()) {
            // saves and gets the new platform id to be created

            ImportSamplesFacade facade = new ImportSamplesFacade();
            platformID = facade.getNewPlatformID();

            createPlatform(platformID);
        }

        // This step and the one below account for the first two tasks counted in getTaskCount.
        finished++;
        setProgress(100 * finished / totalTask);

        List<ImportSampleResult> resultList = new ArrayList<>();

        // One importer serves every file; getRecordCount is read after each file's chromosomes are
        // done.
        ISampleFileImporter sampleFileImporter = getSampleFileImporter();

        // dataList gathers one file's reduced records across all its chromosomes and is cleared
        // per file, while measurementIDSet spans all files and ends up holding the new platform's
        // IDs.
        List<FileSignalData> dataList = new ArrayList<>();
        Set<String> measurementIDSet = new HashSet<>();

        if (worker.isCancelled()) {
            return resultList;
        }

        finished++;
        setProgress(100 * finished / totalTask);

        for (File file : getMatchedFiles()) {

            if (worker.isCancelled()) {
                return resultList;
            }

            boolean status = true;

            int chromCounter = 0;

            String[] chroms;

            try {
                // A file whose chromosome list cannot be read is recorded as a failed result and
                // skipped.
                chroms = sampleFileImporter.getChroms(file);
            } catch (IOException ex) { // maybe, read failed
                // Status means failure.
                // TODO: use counter symbol instead of count.
                resultList.add(new ImportSampleResult(null, file.getName(), 0, 0, 0, false));
                continue;
            }

            for (String chrom : chroms) {
                if (worker.isCancelled()) {
                    return resultList;
                }

                MultiValueMap<String, FileSignalData> multiMap;

                try {
                    // A read error or a null map marks the file failed and leaves the chromosome
                    // loop; records from earlier chromosomes are then discarded when dataList is
                    // cleared.
                    multiMap = sampleFileImporter.getData(file, chrom);
                } catch (IOException ex) {
                    status = false;
                    break;
                }

                if (multiMap == null) {
                    status = false;
                    break;
                }

                if (worker.isCancelled()) {
                    return resultList;
                }

                // With an existing platform, keys not in that platform are removed in place before
                // reduction.
                if (!this.isCreatePlatform()) {
                    extractMatchedData(multiMap);
                }

                // if multiMap.size() == 0 and status == true
                //     dataList => size() == 0, better to return success?
                //     Then update sampleid cache because cache != real data
                List<FileSignalData> tempDataList = null;

                // decides which method to reduce the size of data

                if (hasChromosomeInformation()) {
                    switch (this.reduceWay) {
                        case ORIGINAL:
                            tempDataList = putSamIDDataTogether(multiMap);
                            break;
                        case INTERVALS:
                            // MultiValueMap.values() yields every stored record, not one
                            // collection per key, so interval and bin modes see each raw record.
                            tempDataList = this.createIntervals(Arrays.asList(multiMap.values().stream().toArray(FileSignalData[]::new)));
                            break;
                        case BINS:
                            tempDataList = this.createSpan(Arrays.asList(multiMap.values().stream().toArray(FileSignalData[]::new)));
                            break;
                    }
                } else {
                    tempDataList = putSamIDDataTogether(multiMap);
                }

                // Stays null when no reduce way matched, in which case the chromosome adds
                // nothing.
                if (tempDataList != null) {
                    dataList.addAll(tempDataList);
                    tempDataList.clear();
                }

                // The map is emptied so a chromosome's records are released before the next one is
                // read.
                multiMap.clear();

                chromCounter++;
                // Moves progress through the file's CHROM_TASK_COUNT share: with finished = 2 and
                // 5 of 10 chromosomes done, the numerator is 100 * (2 + 10 * 0.5) = 700.
                setProgress((int) ((100f * (finished + CHROM_TASK_COUNT * ((float) chromCounter / chroms.length))) / totalTask));
            }

            finished += CHROM_TASK_COUNT;
            setProgress(100 * finished / totalTask);

            LOGGER.fine("data count = " + dataList.size());

            int dataRows = sampleFileImporter.getRecordCount();
            // A file that produced no records after filtering is treated as failed, so no empty
            // sample is saved.
            if (dataList.size() <= 0) {
                status = false;
            }

            // saves sample record

            String sampleID = null;
            if (status) {
                // The ID is recorded before raw data and files are written, so a later failure in
                // this file can still be rolled back.
                sampleID = this.saveSampleInformationToDB(file);

                this.importedSampleIDList.add(sampleID);

                // inserts raw data to sample files

                this.bulkInsertRawData(sampleID, dataList);

                // copies sample files, such as zip file and format file

                try {
                    // On a copy failure the sample is reported failed and the loop stops; files
                    // after it are not imported, and the final summary step still runs.
                    this.copySampleFiles(file, sampleID);
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "copySampleFiles error.", ex);

                    // In order to update sample count cache, add sample summary to result list.
                    resultList.add(new ImportSampleResult(sampleID, file.getName(), this.measurementIDCount, dataRows, dataList.size(), false));

                    break;
                }

            }

            finished++;
            setProgress(100 * finished / totalTask);

            // For a new platform only records whose measurement ID was not seen in an earlier file
            // are added as annotations, so the first file to bring an ID defines it.
            if (status) {
                resultList.add(new ImportSampleResult(sampleID, file.getName(), this.measurementIDCount, dataRows, dataList.size(), status));

                // copies sample data to platform files

                if (this.isCreatePlatform()) {
                    dataList = removeDuplicateMeasurements(dataList, measurementIDSet);
                    importPlatformData(dataList);
                }
            } else {
                // Status means failure.
                // TODO: use counter symbol instead of count.
                resultList.add(new ImportSampleResult(null, file.getName(), 0, 0, 0, false));
            }

            dataList.clear();

            finished++;
            setProgress(100 * finished / totalTask);
        }

        if (worker.isCancelled()) {
            return resultList;
        }

        // finishes import samples to platform
        int samples = 0;
        // Only successful results count as imported samples for the platform summary.
        for (ImportSampleResult result : resultList) {
            if (result.isStatus()) {
                samples++;
            }
        }

        // When no file succeeded, neither a new nor an existing platform summary is written.
        if (samples > 0) {
            // generates PLATFORM_ANNOTATION table and inserts records
            // set measurementCount to result list

            if (this.isCreatePlatform()) {
                // The organism comes from the global OrganismSelectionModel, not from a setting of
                // this class.
                Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
                int measurementCount = measurementIDSet.size();

                LOGGER.finest("measurementCount = " + measurementCount);

                // With zero measurement IDs no summary record or platform directory is created,
                // though results still receive the count of 0.
                if (measurementCount > 0) {
                    // inserts platform summary data into PLATFORM_SUMMARY table
                    insertPlatformSummaryRecord(platformID, platformName, selectedOrganism.getID(), measurementCount, samples);

                    ImportSamplesFacade facade = new ImportSamplesFacade();
                    facade.createPlatformDirectory(platformID);
                }

                // Every result, failed ones included, is given the platform-wide measurement
                // count.
                for (ImportSampleResult result : resultList) {
                    result.setMeasurementCount(measurementCount);
                }
            } else {
                // An existing platform is told how many samples this run added.
                ImportSamplesFacade facade = new ImportSamplesFacade();
                facade.updatePlatformInfo(platformID, samples);
            }
        }

        finished++;
        setProgress(100 * finished / totalTask);

        return resultList;
    }

    /**
     * Rolls back the last execute: deletes the recorded samples and their folders and, if this run
     * created a platform, the platform and its folder; an IOException ends the rollback silently,
     * and the DAO is always closed.
     */
    public void removeImportedData() {
        TrashCanDao dao = DaoFactory.createTrashCanDao();

        dao.open();
        try {
            deleteSamples(dao);
            if (this.isCreatePlatform()) {
                deletePlatform(dao);
            }
        } catch (IOException e) {
            return;
        } finally {
            dao.close();
        }
    }

    /**
     * An empty platform ID means no platform was issued, so there is nothing to delete.
     */
    private void deletePlatform(TrashCanDao dao) throws IOException {
        if (StringUtils.isEmpty(this.platformID)) {
            return;
        }

        dao.deletePlatforms(new String[]{platformID});

        File directory = new File(IOUtils.FOLDER_PLATFORM + platformID);
        if (directory.exists()) {
            FileUtils.deleteDirectory(directory);
        }
    }

    private void deleteSamples(TrashCanDao dao) throws IOException {
        if (this.importedSampleIDList.size() == 0) {
            return;
        }

        // All recorded sample IDs are removed in one call, scoped to the current platformID.
        dao.deleteSamples(new String[]{platformID}, this.importedSampleIDList.toArray(new String[this.importedSampleIDList.size()]), true);

        List<String> deleteSampleIdList = new ArrayList<>(this.importedSampleIDList);

        // Each sample folder is deleted only if it exists, since copySampleFiles removes its
        // folder itself when it fails.
        for (String sampleID : deleteSampleIdList) {
            File directory = new File(IOUtils.FOLDER_SAMPLE + sampleID);
            if (directory.exists()) {
                FileUtils.deleteDirectory(directory);
            }
        }
    }

    /**
     * Builds the signal filter from the cutoffs and, when enabled, a location filter, then picks
     * the importer for the format; formats outside the switch throw.
     */
    private ISampleFileImporter getSampleFileImporter() {
        ImportSampleSignalFilter signalFilter = new ImportSampleSignalFilter(useGreaterCutoff, greaterCutoff, useLessCutoff, lessCutoff);
        ImportSampleLocationFilter locationFilter = null;

        // No location filter is built for a new platform whose records lack chromosomes, since
        // those records have no positions to compare with the reference track.
        if (!this.isCreatePlatform() || this.hasChromosomeInformation()) {
            if (this.useReferenceTrack()) {
                locationFilter = new ImportSampleLocationFilter(this.searchModeKind, this.referenceTrack, this.filterKind, this.distance, this.fringe);
            }
        }

        ISampleFileImporter importer;

        switch (getSampleFileFormat()) {
            case TSV:
            case SOFT: // chromosome has been incorporated in format model.
            case GDC_RNA_SEQ: // chromosome has been incorporated in format model.
            case GDC_METHYLATION_ARRAY: // chromosome has been incorporated in format model.
                // The last argument is true only when creating a platform from a format without a
                // measurement ID column.
                importer = new SampleTSVFileImporter(signalFilter, locationFilter, getFormat(), this.isCreatePlatform() && StringUtils.isEmpty(getFormat().getMeasurementID()));
                break;

            case GDC_MI_RNA_SEQ:
                // GDC_MI_RNA_SEQ needs dataTypeColumnPair set; MI_RNA files are read as TSV,
                // ISOFORM files by their own importer, and any other type throws.
                switch (getDataTypeColumnPair().dataType) {
                    case MI_RNA:
                        importer = new SampleTSVFileImporter(signalFilter, locationFilter, getFormat(), this.isCreatePlatform() && StringUtils.isEmpty(getFormat().getMeasurementID()));
                        break;

                    case ISOFORM:
                        importer = new SampleGdcMiRnaSeqIsoformFileImporter(signalFilter, locationFilter, getFormat());
                        break;

                    default:
                        throw new RuntimeException("Unknown DataType");
                }
                break;

            case RNA_SEQ_FASTQ:
                // Reads with the RNA-seq pipeline results held in rnaSeqPipelineResults.
                importer = new RnaSeqSampleTSVFileImporter(signalFilter, locationFilter, getFormat(), rnaSeqPipelineResults);
                break;
            case BED:
                // BED and GFF importers also get the format's first data row.
                importer = new SampleBEDFileImporter(signalFilter, locationFilter, format.getDataRow());
                break;
            case GFF:
                importer = new SampleGFFFileImporter(signalFilter, locationFilter, format.getDataRow());
                break;
            case BAR:
                importer = new SampleBARFileImporter(signalFilter, locationFilter);
                break;
            case SAMBAM:
                importer = new SampleSAMFileImporter(signalFilter, locationFilter);
                break;
            case WIG:
                importer = new SampleWIGFileImporter(signalFilter, locationFilter);
                break;
            default:
                throw new RuntimeException(getSampleFileFormat() + " is an unknown format.");
        }

        return importer;
    }

    /**
     * Counts the progress units execute advances through: two at the start, CHROM_TASK_COUNT plus
     * two per matched file, and one at the end; with no matched files the total is 3.
     */
    private int getTaskCount() {
        int count = 0;

        // ClearImportedData

        count++;

        // Create platform

        count++;

        // Extract data from samples

        int sampleTask = 0;

        // Copy sample annotations and extract all data
        // from sample files

        sampleTask += CHROM_TASK_COUNT;

        // Save sample

        sampleTask++;

        // Save data and copy samples

        sampleTask++;

        // Example with three files: 12 * 3 = 36, giving 39 in all.
        count += sampleTask * getMatchedFiles().length;

        // Insert summary data

        count++;

        return count;
    }

    /**
     * Keeps each record whose ID is not yet in the shared set and adds it, which also drops
     * repeats within the list: IDs a, b, a with the set holding b keep only the first a.
     */
    private List<FileSignalData> removeDuplicateMeasurements(List<FileSignalData> dataList, Set<String> measurementIDSet) {
        List<FileSignalData> newList = new ArrayList<>();
        dataList.stream().filter((data) -> (!measurementIDSet.contains(data.getMeasurementID()))).forEach((data) -> {
            newList.add(data);
            measurementIDSet.add(data.getMeasurementID());
        });

        return newList;
    }

    /**
     * Fetches the platform's measurement IDs again on every call, once per chromosome, and removes
     * keys of the map not in that set; the returned flag is not used by execute.
     */
    private boolean extractMatchedData(MultiValueMap multiMap) {
        ImportSamplesFacade facade = new ImportSamplesFacade();
        Set<String> measurementIDSet = facade.getMeasurementIDbyID(getPlatformID());

        this.measurementIDCount = measurementIDSet.size();

        return multiMap.keySet().retainAll(measurementIDSet);
    }

    /**
     * Produces one record per measurement ID: position, strand and block fields come from the
     * first record under the key, signals are combined by getSameIDValue and names by
     * concatenateNames.
     */
    @SuppressWarnings("unchecked") // MultiValueMap indeed contains Collection<FileSignalData>
    private List<FileSignalData> putSamIDDataTogether(MultiValueMap<String, FileSignalData> multiMap) {

        List<FileSignalData> dataList = new ArrayList<>();

        for (Map.Entry<String, Object> entry : multiMap.entrySet()) {
            String measurementID = entry.getKey();

            List<FileSignalData> list = new ArrayList<>((Collection<FileSignalData>) entry.getValue());

            FileSignalData data = list.get(0);
            int chromStart = data.getChromStart();
            int chromEnd = data.getChromEnd();

            String chrom = data.getChrom();
            IChrom.Strand strand = data.getStrand();
            String blockSizes = data.getBlockSizes();
            String blockStarts = data.getBlockStarts();

            FileSignalData signalData = new FileSignalData(measurementID, getSameIDValue(list, LocalSignalKind.CH1_RAW_SIGNAL),
                    getSameIDValue(list, LocalSignalKind.CH1_RESERVED), getSameIDValue(list, LocalSignalKind.CH2_RAW_SIGNAL),
                    getSameIDValue(list, LocalSignalKind.CH2_RESERVED),
                    chrom, chromStart, chromEnd, strand, concatenateNames(list), getSameIDValue(list, LocalSignalKind.SCORE),
                    blockSizes, blockStarts);

            dataList.add(signalData);
        }

        return dataList;
    }

    /**
     * Merges sorted records on the same chromosome and strand into one interval while each next
     * start is at most the interval's largest end so far plus maxGap. Example with maxGap 200:
     * 100-300 and 450-600 merge (450 <= 500), but a following 801-900 starts a new interval (801 >
     * 800).
     * Intervals shorter than minSize, measured as end - start + 1, are dropped. The input records
     * are modified: they are sorted and, without strand consideration, their strand is
     * overwritten.
     */
    private List<FileSignalData> createIntervals(List<FileSignalData> dataList) {
        List<FileSignalData> intervaledList = new ArrayList<>();

        if (dataList.size() <= 0) {
            return intervaledList;
        }

        // Setting every strand to UNKNOWN makes the sort and the strand comparison below ignore
        // strand, and gives IDs without a strand suffix.
        if (!this.isConsiderStrand()) {
            for (FileSignalData data : dataList) {
                data.setStrand(IChrom.Strand.UNKNOWN);
            }
        }

        // Sorts data
        Collections.sort(dataList, new FileSignalDataChromComparator());

        // Makes intervals
        String prevChrom = null;
        IChrom.Strand prevStrand = IChrom.Strand.UNKNOWN;
        // The -1 start values are replaced on the first record; first marks that no interval is
        // open yet.
        int prevChromEnd = -1;
        int start = -1;
        boolean first = true;
        List<FileSignalData> dataListInRange = new ArrayList<>();

        for (FileSignalData data : dataList) {
            String chrom = data.getChrom();
            IChrom.Strand strand = data.getStrand();
            int chromStart = data.getChromStart();

            if (first) {
                start = chromStart;
                first = false;
            } else if (!StringUtils.equals(chrom, prevChrom)
                    || strand != prevStrand
                    || chromStart > prevChromEnd + this.maxGap) {

                // The closing interval spans start to the largest end seen; with minSize 1000,
                // 100-900 is 801 bases long and is dropped.
                if (prevChromEnd - start + 1 >= this.minSize) {
                    String measurementID = getMeasurementID(prevChrom, start, prevChromEnd, prevStrand);
                    intervaledList.add(new FileSignalData(measurementID, getSameIDValue(dataListInRange, LocalSignalKind.CH1_RAW_SIGNAL),
                            getSameIDValue(dataListInRange, LocalSignalKind.CH1_RESERVED), getSameIDValue(dataListInRange, LocalSignalKind.CH2_RAW_SIGNAL),
                            getSameIDValue(dataListInRange, LocalSignalKind.CH2_RESERVED),
                            prevChrom, start, prevChromEnd, prevStrand, concatenateNames(dataListInRange), getSameIDValue(dataListInRange, LocalSignalKind.SCORE), "", ""));
                }

                start = chromStart;
                // Resetting the end lets Math.max start over for the new interval instead of
                // carrying the old one's end.
                prevChromEnd = -1;

                dataListInRange.clear();
            }

            prevChrom = chrom;
            prevStrand = strand;
            // The maximum is kept because a later record can end inside an earlier one: after
            // 100-900 and 200-300 the end stays 900.
            prevChromEnd = Math.max(prevChromEnd, data.getChromEnd());

            dataListInRange.add(data);
        }

        // Closes the last open interval, which the loop only closes when a following record breaks
        // it.
        if (!first
                && prevChromEnd - start + 1 >= this.minSize) {
            String measurementID = getMeasurementID(prevChrom, start, prevChromEnd, prevStrand);
            intervaledList.add(new FileSignalData(measurementID, getSameIDValue(dataListInRange, LocalSignalKind.CH1_RAW_SIGNAL),
                    getSameIDValue(dataListInRange, LocalSignalKind.CH1_RESERVED), getSameIDValue(dataListInRange, LocalSignalKind.CH2_RAW_SIGNAL),
                    getSameIDValue(dataListInRange, LocalSignalKind.CH2_RESERVED),
                    prevChrom, start, prevChromEnd, prevStrand, concatenateNames(dataListInRange), getSameIDValue(dataListInRange, LocalSignalKind.SCORE), "", ""));
        }

        return intervaledList;
    }

    /**
     * Returns NaN for a channel the format does not have, without reading records; SCORE is always
     * combined. Values are made absolute, when requested, before being combined.
     */
    private float getSameIDValue(List<FileSignalData> dataList, LocalSignalKind signalKind) {
        // This method just filter out unnecessary columns, whether to convert to absolute values.

        switch (signalKind) {
            case CH1_RAW_SIGNAL:
                if (!format.hasCh1RawSignal()) {
                    return Float.NaN;
                }
                break;
            case CH2_RAW_SIGNAL:
                if (!format.hasCh2RawSignal()) {
                    return Float.NaN;
                }
                break;
            case CH1_RESERVED:
                if (!format.hasCh1Reserved()) {
                    return Float.NaN;
                }
                break;
            case CH2_RESERVED:
                if (!format.hasCh2Reserved()) {
                    return Float.NaN;
                }
                break;
            default:
                // don't care
        }

        Stream<Float> signalStream;

        signalStream = dataList.stream().map((data) -> {
            return getSignalData(data, signalKind);
        });

        if (this.convertToAbsoluteValues) {
            signalStream = signalStream.map((data) -> {
                return Math.abs(data);
            });
        }

        return getSameIDValue(signalStream.collect(Collectors.toList()));
    }

    /**
     * Any kind other than the four channels reads the record's score.
     */
    private float getSignalData(FileSignalData data, LocalSignalKind signalKind) {
        switch (signalKind) {
            case CH1_RAW_SIGNAL:
                return data.getCh1RawSignal();
            case CH2_RAW_SIGNAL:
                return data.getCh2RawSignal();
            case CH1_RESERVED:
                return data.getCh1Reserved();
            case CH2_RESERVED:
                return data.getCh2Reserved();
            default:
                return data.getScore();
        }
    }

    /**
     * Empty lists give NaN; a single value is returned as is, or 1 for COUNT. For more values,
     * MEAN and MEDIAN use SubioMath, COUNT returns the list size including NaN entries, and any
     * other treat, such as SUM, sums via getSum.
     */
    private float getSameIDValue(List<Float> signalList) {

        int size = signalList.size();

        if (size <= 0) {
            return Float.NaN;
        }

        if (size == 1) {
            if (getSameIDTreat() == SameIDTreat.COUNT) {
                return 1;
            }
            return signalList.get(0);
        }

        if (getSameIDTreat() == SameIDTreat.MEAN) {
            return SubioMath.getMean(signalList.toArray(new Float[signalList.size()]));
        } else if (getSameIDTreat() == SameIDTreat.MEDIAN) {
            return SubioMath.getMedian(signalList.toArray(new Float[signalList.size()]));
        } else if (getSameIDTreat() == SameIDTreat.COUNT) {
            return signalList.size();
        } else {
            // TODO support maximum and minimum
            return getSum(signalList);
        }
    }

    /**
     * Adds only non-null, non-NaN values, so [2, NaN, 4] gives 6; infinities are added, and a list
     * with no usable value gives NaN.
     */
    private Float getSum(List<Float> valueList) {
        if (valueList == null || valueList.size() == 0) {
            return Float.NaN;
        }

        Float value = 0.0f;
        boolean hasValue = false;

        for (Float a : valueList) {
            if (a != null && !Float.isNaN(a)) {
                value += a;
                hasValue = true;
            }
        }

        if (hasValue) {
            return value;
        }

        return Float.NaN;
    }

    /**
     * Used both to split incoming names and to join the combined name.
     */
    private final static String NAME_SEPARATOR = ",";

    /**
     * Splits every name on commas and keeps each non-empty part once, in first-seen order: "a,b",
     * "b,c" and "" give "a,b,c".
     */
    private String concatenateNames(List<FileSignalData> dataList) {
        StringBuilder sb = new StringBuilder();
        Set<String> appendedSet = new HashSet<>();

        for (FileSignalData data : dataList) {
            String name = data.getName();

            if (StringUtils.isEmpty(name)) {
                continue;
            }

            String[] ss = name.split(NAME_SEPARATOR);
            for (String s : ss) {
                if (!StringUtils.isEmpty(s)
                        && !appendedSet.contains(s)) {

                    if (sb.length() > 0) {
                        sb.append(NAME_SEPARATOR);
                    }

                    sb.append(s);
                    appendedSet.add(s);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Cuts each record into the bins it touches, clips each piece to the record, groups pieces by
     * bin and combines each group into one record with the bin's bounds. The result order follows
     * the map's iteration, not the sort.
     */
    private List<FileSignalData> createSpan(List<FileSignalData> dataList) {
        // Sorts data

        Collections.sort(dataList, new FileSignalDataChromComparator());

        // Makes spans
        MultiValueMap<SpanData, FileSignalData> multiMap = new MultiValueMap<>();

        for (FileSignalData data : dataList) {
            String chrom = data.getChrom();
            // Without bin strand, both strands share one bin key and the IDs carry no strand
            // suffix.
            IChrom.Strand strand = isConsiderBinStrand() ? data.getStrand() : IChrom.Strand.UNKNOWN;

            List<SpanData> spanList = getSpanData(chrom, data.getChromStart(), data.getChromEnd(), strand, this.getBin());

            for (SpanData spanData : spanList) {
                int spanStart = spanData.getStart();
                int spanEnd = spanData.getEnd();

                int chromStart = spanStart;
                int chromEnd = spanEnd;

                // modify chromStart and chromEnd according to the original data.
                chromStart = Math.max(chromStart, data.getChromStart());
                chromEnd = Math.min(chromEnd, data.getChromEnd());

                // Each piece keeps its clipped ID and raw signals; the combined record below takes
                // the bin's own ID instead.
                String measurementID = this.getMeasurementID(chrom, chromStart, chromEnd, strand);

                FileSignalData signalData = new FileSignalData(measurementID,
                        data.getCh1RawSignal(), data.getCh1Reserved(), data.getCh2RawSignal(), data.getCh2Reserved(),
                        chrom, chromStart, chromEnd, strand,
                        data.getName(), data.getScore(), "", "");

                // SpanData equality groups pieces from different records that fall in the same
                // bin.
                multiMap.put(spanData, signalData);
            }

            spanList.clear();
        }

        List<FileSignalData> resultList = new ArrayList<>();
        for (Map.Entry<SpanData, Object> entry : multiMap.entrySet()) {

            SpanData spanData = entry.getKey();
            // The ID uses the full bin bounds, for example chr1:2001-4000, not the extent of the
            // data inside it.
            String measurementID = this.getMeasurementID(spanData.getChrom(), spanData.getStart(), spanData.getEnd(), spanData.getStrand());

            @SuppressWarnings("unchecked") // MultiValueMap indeed contains Collection<FileSignalData>
            List<FileSignalData> list = new ArrayList<>((Collection<FileSignalData>) entry.getValue());

            String chrom = spanData.getChrom();
            int chromStart = spanData.getStart();
            int chromEnd = spanData.getEnd();
            IChrom.Strand strand = spanData.getStrand();

            // Bin records carry no block layout.
            String blockSizes = null;
            String blockStarts = null;

            FileSignalData signalData = new FileSignalData(measurementID,
                    getSummarizedScore(list, LocalSignalKind.CH1_RAW_SIGNAL, chromStart, chromEnd),
                    getSummarizedScore(list, LocalSignalKind.CH1_RESERVED, chromStart, chromEnd),
                    getSummarizedScore(list, LocalSignalKind.CH2_RAW_SIGNAL, chromStart, chromEnd),
                    getSummarizedScore(list, LocalSignalKind.CH2_RESERVED, chromStart, chromEnd),
                    chrom, chromStart, chromEnd, strand, concatenateNames(list),
                    getSummarizedScore(list, LocalSignalKind.SCORE, chromStart, chromEnd), blockSizes, blockStarts);

            resultList.add(signalData);
        }

        return resultList;
    }

    /**
     * Length weighting needs the bin bounds; without it the pieces are combined like records
     * sharing an ID.
     */
    private float getSummarizedScore(List<FileSignalData> dataList, LocalSignalKind signalKind, int rangeStart, int rangeEnd) {
        if (this.weightingSignalByLength) {
            return getWeightedScore(dataList, signalKind, rangeStart, rangeEnd);
        } else {
            return getSameIDValue(dataList, signalKind);
        }
    }

    /**
     * Scales each finite piece value by the fraction of the bin it covers, then applies
     * sameIDTreat. Example: bin 2001-4000 with 8 on 2001-2500 and 4 on 3001-4000 gives 2.0 and
     * 2.0, so SUM 4.0, MEAN 2.0, MEDIAN 2.0 and COUNT 0.25 + 0.5 = 0.75.
     */
    private float getWeightedScore(List<FileSignalData> dataList, LocalSignalKind signalKind, int rangeStart, int rangeEnd) {
        int rangeLength = rangeEnd - rangeStart + 1;

        int validCount = 0;
        // TODO: check dataList.size() more than 0?
        double[] values = new double[dataList.size()];
        double weightedSum = 0.0;
        double weightedCount = 0.0;

        for (FileSignalData data : dataList) {
            float value = getSignalData(data, signalKind);
            // The format's channel flags are not consulted here; NaN and infinite values are
            // skipped, and only the first validCount slots of values are filled.
            if (Float.isNaN(value) || Float.isInfinite(value)) {
                continue;
            }

            if (this.convertToAbsoluteValues) {
                value = Math.abs(value);
            }

            int start = data.getChromStart();
            // Clipping to the bin keeps the covered fraction between 0 and 1 for a piece.
            if (start < rangeStart) {
                start = rangeStart;
            }

            int end = data.getChromEnd();
            if (end > rangeEnd) {
                end = rangeEnd;
            }

            int range = end - start + 1;
            values[validCount++] = (double) value * range / rangeLength;

            weightedSum += (double) value * range / rangeLength;
            weightedCount += range / (double) rangeLength;
        }

        // A bin with no finite value gets NaN for this channel.
        if (validCount == 0) {
            return Float.NaN;
        }

        switch (this.getSameIDTreat()) {
            case COUNT:
                return (float) weightedCount;
            case MEDIAN:
                Median median = getMedianInstance();
                return (float) median.evaluate(values, 0, validCount);
            case MEAN:
                // Divides the weighted sum by the count of finite values, not by the summed
                // coverage.
                return (float) weightedSum / validCount;
            case SUM:
                return (float) weightedSum;
            default:
                // Any treat other than these four is rejected.
                throw new UnsupportedOperationException(this.getSameIDTreat()
                        + "is not supported.");
        }
    }

    private Median getMedianInstance() {
        if (this.median == null) {
            this.median = new Median();
        }

        return this.median;
    }

    /**
     * Formats chrom:start-end, for example chr1:100-900, and appends the strand's string form in
     * parentheses unless the strand is UNKNOWN.
     */
    private String getMeasurementID(String chrom, int chromStart, int chromEnd, IChrom.Strand strand) {
        String measurementID = "";

        if (strand == IChrom.Strand.UNKNOWN) {
            measurementID = String.format("%1$s:%2$d-%3$d", chrom, chromStart, chromEnd);
        } else {
            measurementID = String.format("%1$s:%2$s-%3$s(%4$s)", chrom, chromStart, chromEnd, strand);
        }

        return measurementID;
    }

    /**
     * Value key for one bin; equality and hash cover chrom, start, end and strand, so pieces from
     * separate records with the same bin land in one group.
     */
    public static class SpanData {

        private final int start;
        private final int end;
        private String chrom;
        private IChrom.Strand strand;

        public SpanData(String chrom, int start, int end, IChrom.Strand strand) {
            this.chrom = chrom;
            this.start = start;
            this.end = end;
            this.strand = strand;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public String getChrom() {
            return this.chrom;
        }

        public IChrom.Strand getStrand() {
            return this.strand;
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(getChrom()).append(getStart()).append(getEnd()).append(getStrand()).toHashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }
            if ((obj == null)) {
                return false;
            }

            if (getClass() != obj.getClass()) {
                return false;
            }

            final SpanData model = (SpanData) obj;

            return new EqualsBuilder()
                    .append(getChrom(), model.getChrom())
                    .append(getStart(), model.getStart())
                    .append(getEnd(), model.getEnd())
                    .append(getStrand(), model.getStrand())
                    .isEquals();
        }

    }

    /**
     * Progress units given to reading one file, spread over its chromosomes in execute.
     */
    private static final int CHROM_TASK_COUNT = 10;

    /**
     * Returns the span-sized bins that cover start to end, numbered from 1 as 1-span,
     * span+1-2*span and so on, plus a 0-0 bin when start is 0. It expects span > 0 and end >=
     * start, because the loop stops only when a bin's end equals the rounded end.
     */
    private List<SpanData> getSpanData(String chrom, int start, int end, IChrom.Strand strand, int span) {
        List<SpanData> list = new ArrayList<>();

        if (start == 0) {
            // for span 2000, the first span would be 0-0.

            list.add(new SpanData(chrom, 0, 0, strand));
            start = 1;
        }

        if (end == 0) {
            // Never reach here. For span 2000, we must have end > 0.
            return list;
        }

        int s = getRoundStartBySpan(start, span);
        int e = getRoundEndBySpan(end, span);

        while (true) {
            // The rounded end is a multiple of span and each bin start is one more than a
            // multiple, so the last bin ends exactly on e.
            if (s + span - 1 == e) {
                list.add(new SpanData(chrom, s, e, strand));
                break;
            } else {
                list.add(new SpanData(chrom, s, s + span - 1, strand));
            }

            s += span;
        }

        return list;
    }

    /**
     * Rounds down to the first base of its bin: with span 2000, 2500 gives 2001 and 2000 gives 1.
     */
    private static int getRoundStartBySpan(int value, int span) {
        int remainder = (value - 1) % span;
        return value - remainder;
    }

    /**
     * Rounds up to the last base of its bin: with span 2000, 4000 stays 4000 and 4500 gives 6000.
     */
    private static int getRoundEndBySpan(int value, int span) {
        if (value % span == 0) {
            return value;
        }

        int quotient = value / span;

        return span * (quotient + 1);
    }

    /**
     * Defaults applied by the constructor; the cutoffs are off by default, so their values only
     * matter once enabled.
     */
    static final boolean DEFAULT_USE_GREATER_CUTOFF = false;

    static final float DEFAULT_GREATER_CUTOFF = 10.0f;

    static final boolean DEFAULT_USE_LESS_CUTOFF = false;

    static final float DEFAULT_LESS_CUTOFF = -1.0f;

    static final SameIDTreat DEFAULT_SAME_ID_TREAT = SameIDTreat.MEDIAN;

    static final ReduceNumberWay DEFAULT_REDUCE_WAY = ReduceNumberWay.ORIGINAL;

    static final int DEFAULT_MAXIMUM_GAP = 200;

    static final int DEFAULT_MINIMUM_SIZE = 1000;

    static final boolean DEFAULT_CONSIDER_STRAND = false;

    static final int DEFAULT_BIN = 2000;

    static final boolean DEFAULT_WEIGHTING_SIGNAL_BY_LENGTH = false;

    static final boolean DEFAULT_USE_REFERENCE_TRACK = false;

    /**
     * toString returns the display name, which getXmlString records; OVERLAPPING also makes
     * getXmlString record a distance of 0.
     */
    public enum FilterKind {
        UPSTREAM("Upstream"), DOWNSTREAM("Downstream"), OVERLAPPING("Overlapping");

        private final String value;

        private FilterKind(String name) {
            value = name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    };

    static final FilterKind DEFAULT_FILTER_KIND = FilterKind.OVERLAPPING;

    /**
     * No toString override, so its string form is the constant name, not the display value.
     */
    public enum SearchModeKind {
        WHOLE("Whole"), BLOCKS("Blocks");

        private final String value;

        private SearchModeKind(String name) {
            value = name;
        }

        public String getValue() {
            return value;
        }

    };

    static final SearchModeKind DEFAULT_SEARCH_MODE_KIND = SearchModeKind.WHOLE;

    static final int DEFAULT_DISTANCE = 1000;

    static final int DEFAULT_FRINGE = 0;

    static final boolean DEFAULT_CONSIDER_BIN_STRAND = false;

    /**
     * Inserts the sample row, reads the new sample ID from the DTO, writes seven information
     * columns with display order 1 to 7, then adds supplementary annotations: from GDC hits for
     * the GDC formats, or from a sibling .info file otherwise.
     */
    private String saveSampleInformationToDB(File file) {
        ImportSamplesWizardDTO importSamplesWizardDTO = new ImportSamplesWizardDTO();
        importSamplesWizardDTO.setPlatformID(this.platformID);
        importSamplesWizardDTO.setSampleName(file.getName());
        importSamplesWizardDTO.setFormatID("dummy");

        ImportSamplesDao dao = DaoFactory.createImportSamplesDao();

        dao.open();

        try {
            dao.insertData(importSamplesWizardDTO);
        } finally {
            dao.close();
        }

        // saves data to TSV_SAMPLE_INFORMATION table

        List<EditSampleInformationDTO> editSampleInformationDTOList = new ArrayList<>();
        // ID, image, files, format mod, date
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));

        Object[][] columnData = {
            {"FILENAME", file.getName()},
            {"IMAGE", null},
            {"FILES", null},
            {"FORMAT_INFORMATION", getFormat().getXmlString()},
            {"DATE_CREATED", dateStr},
            {"DATE_MODIFIED", dateStr},
            {"SAMPLE_IMPORT_INFORMATION", this.getXmlString()}
        };

        for (int i = 0, n = columnData.length; i < n; i++) {
            EditSampleInformationDTO editSampleInformationDTO = new EditSampleInformationDTO();
            editSampleInformationDTO.setPlatformID(this.platformID);
            editSampleInformationDTO.setSampleID(importSamplesWizardDTO.getSampleID());
            editSampleInformationDTO.setColumnID(columnData[i][0].toString());
            editSampleInformationDTO.setColumnData(columnData[i][1]);
            editSampleInformationDTO.setDispSeq(i + 1);

            editSampleInformationDTOList.add(editSampleInformationDTO);
        }

        EditSampleInformationDao dao1 = DaoFactory.createEditSampleInformationDao();

        dao1.open();

        try {
            dao1.insertData(editSampleInformationDTOList);
        } finally {
            dao1.close();
        }

        // Copies supplement annotation data

        switch (getSampleFileFormat()) {
            case GDC_RNA_SEQ: {
                    // GDC RNA-seq hits are matched by the local name plus ".gz"; no match throws
                    // unchecked out of execute.
                    Optional<Files.Hit> found = hits.stream().filter(hit -> StringUtils.equals(hit.file_name, file.getName() + ".gz")).findFirst();

                    if (found.isPresent()) {
                        new ImportSamplesFacade().generateSampleInformationColumn(this.platformID, found.get(), importSamplesWizardDTO.getSampleID());
                    } else {
                        throw new RuntimeException("Unknown file: " + file.getName() + ".gz");
                    }
                }
                break;
            case GDC_MI_RNA_SEQ: {
                    // The file id is recovered by removing "-" followed by the name built from the
                    // data type pair, then matched against each hit's file_id.
                    String fileId = file.getName().replaceAll("-" + ImportSampleUtilities.createMiRnaSeqFilename(dataTypeColumnPair), "");

                    Optional<Files.Hit> found = hits.stream().filter(hit -> StringUtils.equals(hit.file_id, fileId)).findFirst();

                    if (found.isPresent()) {
                        new ImportSamplesFacade().generateSampleInformationColumn(this.platformID, found.get(), importSamplesWizardDTO.getSampleID());
                    } else {
                        throw new RuntimeException("Unknown file: " + file.getName());
                    }
                }
                break;

            case GDC_METHYLATION_ARRAY: {
                    Optional<Files.Hit> found = hits.stream().filter(hit -> StringUtils.equals(hit.file_name, file.getName())).findFirst();

                    if (found.isPresent()) {
                        new ImportSamplesFacade().generateSampleInformationColumn(this.platformID, found.get(), importSamplesWizardDTO.getSampleID());
                    } else {
                        throw new RuntimeException("Unknown file: " + file.getName());
                    }
                }
                break;
            default:
                // Other formats look for a .info file beside the sample; when none exists no extra
                // columns are added, and an error while reading it is logged and rethrown
                // unchecked.
                File infoFile = getInformationFile(file.getPath());
                if (infoFile != null && infoFile.exists()) {
                    ImportSamplesFacade facade = new ImportSamplesFacade();

                    try {
                        facade.generateSampleInformationColumn(this.platformID, file.getName(), getInformationFile(file.getPath()).getPath(), importSamplesWizardDTO.getSampleID());
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "generateSampleInformationColumn error.", ex);
                        throw new RuntimeException(ex);
                    }

                }
        }

        return importSamplesWizardDTO.getSampleID();
    }

    /**
     * Creates the sample folder with Files and Images subfolders. When the format can create
     * flags, it copies the input and its .info file to a temporary folder, exports the format file
     * into the sample folder and zips the temporary folder's files as sampleID.zip. Any exception
     * deletes the sample folder and is rethrown.
     */
    private void copySampleFiles(File inputFile, String sampleID) throws Exception {
        String dirPath = IOUtils.FOLDER_SAMPLE + sampleID;

        try {
            File[] dirs = {new File(dirPath),
                new File(dirPath + "//" + "Files"),
                new File(dirPath + "//" + "Images")};

            //ファイルの作成
            for (File dir : dirs) {
                dir.mkdir();
            }
            if (this.format.canCreateFlags()) {
                String tempPath = IOUtils.FOLDER_TEMPORARY + sampleID;
                File dirt = new File(tempPath);
                dirt.mkdir();

                // ファイルコピー
                File out = new File(dirt.getAbsolutePath() + "//" + inputFile.getName());
                IFileImportSamplesDao fileDao = DaoFactory.getFileImportSamplesDao();

                fileDao.copyFile(inputFile, out);
                File infoFile = getInformationFile(inputFile.getPath());
                if (infoFile != null && infoFile.exists()) {
                    File outInfo = new File(dirt.getAbsolutePath() + "//" + infoFile.getName());

                    fileDao.copyFile(infoFile, outInfo);
                }

                // exports format data
                String formatID = this.format.getFormatID();
                // The last argument is true when the format has no measurement ID column.
                fileDao.exportFormatData(dirPath, formatID + ".sft", this.format, this.format.getMeasurementID() == null);

                // ziping
                File[] files = dirt.listFiles();

                String[] target = new String[files.length];
                for (int i = 0, n = files.length; i < n; i++) {
                    target[i] = files[i].getAbsolutePath();
                }

                ZipUtils zipUtil = new ZipUtils();
                zipUtil.createZip(dirPath + "//" + sampleID + ".zip", target);
            }
        } catch (Exception ex) {
            FileUtils.deleteDirectory(new File(dirPath));
            throw ex;
        }
    }

    /**
     * Swaps the last extension for .info, so /data/s1.txt gives /data/s1.info; a path without a
     * dot gives null, as does a null path.
     */
    private File getInformationFile(String filePath) {
        File file = null;
        if (filePath == null) {
            return null;
        }

        int point = filePath.lastIndexOf(".");
        if (point != -1) {
            String removedExtensionPath = filePath.substring(0, point);
            file = new File(removedExtensionPath + ".info");
        }

        return file;
    }

    /**
     * Sorts each record's signals into one store per channel the format has and serializes each
     * store under the sample ID; channels the format lacks are neither collected nor written.
     */
    public void bulkInsertRawData(String sampleID, List<FileSignalData> signalDataList) {
        Validate.notEmpty(sampleID, "sampleID is null or empty");
        Validate.notNull(signalDataList, "data is null");

        PersistentChannelSignals ch1RawSignals = new PersistentChannelSignals(signalDataList.size());
        PersistentChannelSignals ch1Reserveds = new PersistentChannelSignals();
        PersistentChannelSignals ch2RawSignals = new PersistentChannelSignals();
        PersistentChannelSignals ch2Reserveds = new PersistentChannelSignals();

        boolean hasCh1RawSignal = format.hasCh1RawSignal();
        boolean hasCh1Reserved = format.hasCh1Reserved();
        boolean hasCh2RawSignal = format.hasCh2RawSignal();
        boolean hasCh2Reserved = format.hasCh2Reserved();

        for (FileSignalData signalData : signalDataList) {
            String measurementID = signalData.getMeasurementID();

            if (hasCh1RawSignal) {
                ch1RawSignals.put(measurementID, signalData.getCh1RawSignal());
            }
            if (hasCh1Reserved) {
                ch1Reserveds.put(measurementID, signalData.getCh1Reserved());
            }
            if (hasCh2RawSignal) {
                ch2RawSignals.put(measurementID, signalData.getCh2RawSignal());
            }
            if (hasCh2Reserved) {
                ch2Reserveds.put(measurementID, signalData.getCh2Reserved());
            }
        }

        if (hasCh1RawSignal) {
            ch1RawSignals.serialize(sampleID, SignalKind.CH1_RAW_SIGNAL);
        }

        if (hasCh1Reserved) {
            ch1Reserveds.serialize(sampleID, SignalKind.CH1_RESERVED);
        }

        if (hasCh2RawSignal) {
            ch2RawSignals.serialize(sampleID, SignalKind.CH2_RAW_SIGNAL);
        }

        if (hasCh2Reserved) {
            ch2Reserveds.serialize(sampleID, SignalKind.CH2_RESERVED);
        }
    }

    /**
     * Clears any old platform folder, registers nine annotation columns and builds the annotation
     * table from them, then inserts the seven default sample columns that
     * saveSampleInformationToDB fills for each sample.
     */
    private void createPlatform(String platformID) {
        // clear platform folder

        clearPlatformDirectory(platformID);

        // creates default columns for NewPlatformWizard table
        List<NewPlatformColumnModel> columnList = new ArrayList<>();

        // The first name is the stored column, the second its display name; the same list drives
        // both the column table and the annotation table, so they stay aligned.
        columnList.add(new NewPlatformColumnModel("MEASUREMENT_ID", "ID"));
        columnList.add(new NewPlatformColumnModel("CHROM", "chrom"));
        columnList.add(new NewPlatformColumnModel("CHROM_START", "chromStart"));
        columnList.add(new NewPlatformColumnModel("CHROM_END", "chromEnd"));
        columnList.add(new NewPlatformColumnModel("STRAND", "strand"));

        columnList.add(new NewPlatformColumnModel("NAME", "name"));
        columnList.add(new NewPlatformColumnModel("SCORE", "score"));
        columnList.add(new NewPlatformColumnModel("BLOCK_SIZES", "blockSizes"));
        columnList.add(new NewPlatformColumnModel("BLOCK_STARTS", "blockStarts"));

        // generates PLATFORM_COLUMN table
        EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();

        try {
            dao.open();

            dao.insertColumnData(platformID, columnList);
        } finally {
            dao.close();
        }

        // generates PLATFORM_ANNOTATION table

        NewPlatformDao dao1 = DaoFactory.createNewPlatformDao();

        try {
            dao1.open();

            dao1.generateAnnotationTable(platformID, columnList);
        } finally {
            dao1.close();
        }

        // inserts initial sample column data

        Object[][] sampleColumn = {
            // platformID, column name, display name, displayed, display sequence
            {platformID, "FILENAME", "File Name", 1, "1"},
            {platformID, "IMAGE", "Image", 2, "0"},
            {platformID, "FILES", "Files", 3, "0"},
            {platformID, "FORMAT_INFORMATION", "Format Info", 4, "0"},
            {platformID, "SAMPLE_IMPORT_INFORMATION", "Import Info", 5, "0"},
            {platformID, "DATE_CREATED", "Created", 6, "0"},
            {platformID, "DATE_MODIFIED", "Last Modified", 7, "0"}
        };

        EditSampleColumnDao dao2 = DaoFactory.createEditSampleColumnDao();

        try {
            dao2.open();

            for (Object[] aSampleColumn : sampleColumn) {
                dao2.insertInitialData(aSampleColumn);
            }
        } finally {
            dao2.close();
        }

        System.gc();
    }

    /**
     * A delete failure is only logged, so platform creation goes on over any leftover files.
     */
    private void clearPlatformDirectory(String platformID) {
        // clears platform directory

        String platformDirectory = IOUtils.FOLDER_PLATFORM + platformID;
        File dir = new File(platformDirectory);

        if (dir.exists()) {
            try {
                FileUtils.forceDelete(dir);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Deleting " + dir + " failed.", e);
            }
        }
    }

    /**
     * Positions 0, 3, 4 and 6 carry the name, measurement count, sample count and organism; the
     * rest are fixed values.
     */
    private void insertPlatformSummaryRecord(String platformID, String platformName, String organismID, int measurementIDs, int samples) {
        // inserts platform summary data into PLATFORM_SUMMARY table

        Object[] insertData = new Object[7];

        insertData[0] = platformName;
        insertData[1] = 0;
        insertData[2] = 0;
        insertData[3] = measurementIDs;
        insertData[4] = samples;
        insertData[5] = "";
        insertData[6] = organismID;

        NewPlatformDao dao = DaoFactory.createNewPlatformDao();

        try {
            dao.open();

            dao.insertData(platformID, insertData);
        } finally {
            dao.close();
        }
    }

    /**
     * Writes the records, already deduplicated across files by execute, as annotation rows of the
     * current platform.
     */
    private void importPlatformData(List<FileSignalData> signalDataList) {
        // inserts stored platform annotation data into PLATFORM_ANNOTATION table
        // After the data was organized, chrome and measurement must not be null or empty.
        // Therefore, these two fields can be redundent data and input data to platform annotation.

        PLAnnotationColumnDao dao3 = DaoFactory.createPLAnnotationColumnDao();

        try {
            dao3.open();

            dao3.importAnnotationData(this.platformID, signalDataList);
        } finally {
            dao3.close();
        }
    }

    void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Starts at -1 so the first reported value differs from it; PropertyChangeSupport skips events
     * whose old and new values are equal, so repeated percentages are not resent.
     */
    private int progress = -1;

    private void setProgress(int progress) {
        int oldValue = this.progress;
        this.progress = progress;

        firePropertyChange("progress", oldValue, progress);
    }

    /**
     * The four channels plus the record score, the five values combined for every merged record.
     */
    private enum LocalSignalKind {
        CH1_RAW_SIGNAL, CH1_RESERVED, CH2_RAW_SIGNAL, CH2_RESERVED, SCORE
    };

    /**
     * Captures the current settings for storage with each sample. The reference track is recorded
     * as used only when one is set, and the distance is recorded as 0 for OVERLAPPING.
     * sampleFileFormat and sameIDTreat must be non-null.
     */
    private String getXmlString() {
        // sets to model
        SampleImportInformation info = new SampleImportInformation();
        info.setSampleFileFormat(this.sampleFileFormat.toString());
        info.setSameIDTreat(this.sameIDTreat.toString());
        info.setUseGreaterCutoff(this.useGreaterCutoff);
        info.setGreaterCutoff(this.greaterCutoff);
        info.setUseLessCutoff(this.useLessCutoff);
        info.setLessCutoff(this.lessCutoff);
        info.setReduceWay(this.reduceWay);
        info.setMaxGap(this.maxGap);
        info.setMinSize(this.minSize);
        info.setConsiderStrand(this.considerStrand);
        info.setBin(this.bin);
        info.setConsiderBinStrand(this.considerBinStrand);
        info.setWeightingByLength(this.weightingSignalByLength);
        info.setUseReferenceTrack(this.useReferenceTrack && this.referenceTrack != null);
        if (this.filterKind != null) {
            info.setFilterKind(this.filterKind.toString());
        }
        if (this.referenceTrack != null) {
            info.setReferenceTrack(this.referenceTrack.toString());
        }
        if (this.filterKind != null && this.filterKind.equals(FilterKind.OVERLAPPING)) {
            info.setDistance(0);
        } else {
            info.setDistance(this.distance);
        }
        info.setFringe(this.fringe);
        info.setConvertToAbsoluteValues(this.convertToAbsoluteValues);

        return info.getXmlString();
    }
}
