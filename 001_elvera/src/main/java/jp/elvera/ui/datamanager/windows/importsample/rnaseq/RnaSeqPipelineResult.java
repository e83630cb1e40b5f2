/*
 * Holds the settings and results of one RNA-seq pipeline run as a mutable bean: the tool versions,
 * the reference, input and result paths, read-filter and alignment figures, and whether TPM or the
 * count becomes the raw signal. Callers fill it through setters and read it back through getters.
 * No field is checked against another. Unset references stay null and unset numbers zero, except
 * the two defaults set in the constructor and the empty-list fallback for input FASTQ paths.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RnaSeqPipelineResult {

    private String method;

    private String kallistoVersion;

    private Map<String, String> analysisInformation;

    private long readsFilterPassed;

    private float filterPassedRate;

    private float alignmentRate;

    private Path resultFilePath;

    private Path referenceGenomePath;

    private Path referenceAnnotationPath;

    private String fastpVersion;

    private String hisat2Version;

    private String stringTieVersion;

    private String subioPlatformVersion;

    private List<Path> inputFastqPaths;

    private Path fastpHtmlPath;

    private Path hisat2SummaryPath;

    private boolean useTpmAsPriorSignal;

    /**
     * Sets method to "HISAT2" and analysisInformation to an empty immutable map, so
     * getAnalysisInformation returns a map even if the setter is never called.
     */
    public RnaSeqPipelineResult() {
        method = "HISAT2";
        analysisInformation = Map.of();
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String value) {
        method = value;
    }

    public String getKallistoVersion() {
        return kallistoVersion;
    }

    public void setKallistoVersion(String value) {
        kallistoVersion = value;
    }

    public Map<String, String> getAnalysisInformation() {
        return analysisInformation;
    }

    public void setAnalysisInformation(Map<String, String> value) {
        // Map.copyOf stores an unmodifiable snapshot. Later edits to the caller's map don't show
        // here, and the returned map can't be modified. A null map, key or value throws
        // NullPointerException, so the field never becomes null.
        analysisInformation = Map.copyOf(value);
    }

    public long getReadsFilterPassed() {
        return readsFilterPassed;
    }

    public void setReadsFilterPassed(long readsFilterPassed) {
        this.readsFilterPassed = readsFilterPassed;
    }

    public float getFilterPassedRate() {
        return filterPassedRate;
    }

    public void setFilterPassedRate(float filterPassedRate) {
        this.filterPassedRate = filterPassedRate;
    }

    public float getAlignmentRate() {
        return alignmentRate;
    }

    public void setAlignmentRate(float alignmentRate) {
        this.alignmentRate = alignmentRate;
    }

    public Path getResultFilePath() {
        return resultFilePath;
    }

    public void setResultFilePath(Path resultFilePath) {
        this.resultFilePath = resultFilePath;
    }

    public Path getReferenceGenomePath() {
        return referenceGenomePath;
    }

    public void setReferenceGenomePath(Path referenceGenomePath) {
        this.referenceGenomePath = referenceGenomePath;
    }

    public Path getReferenceAnnotationPath() {
        return referenceAnnotationPath;
    }

    public void setReferenceAnnotationPath(Path referenceAnnotationPath) {
        this.referenceAnnotationPath = referenceAnnotationPath;
    }

    public String getFastpVersion() {
        return fastpVersion;
    }

    public void setFastpVersion(String fastpVersion) {
        this.fastpVersion = fastpVersion;
    }

    public String getHisat2Version() {
        return hisat2Version;
    }

    public void setHisat2Version(String hisat2Version) {
        this.hisat2Version = hisat2Version;
    }

    public String getStringTieVersion() {
        return stringTieVersion;
    }

    public void setStringTieVersion(String stringTieVersion) {
        this.stringTieVersion = stringTieVersion;
    }

    public String getSubioPlatformVersion() {
        return subioPlatformVersion;
    }

    public void setSubioPlatformVersion(String subioPlatformVersion) {
        this.subioPlatformVersion = subioPlatformVersion;
    }

    public List<Path> getInputFastqPaths() {
        // Falls back to an empty list while the field is null, so callers can iterate without a
        // null check. A list that was set is returned as the same reference the setter stored.
        return (inputFastqPaths == null) ? Collections.emptyList() : inputFastqPaths;
    }

    public void setInputFastqPaths(List<Path> inputFastqPaths) {
        // The list is kept by reference, not copied. Passing null restores the empty-list fallback
        // in the getter.
        this.inputFastqPaths = inputFastqPaths;
    }

    public Path getFastpHtmlPath() {
        return fastpHtmlPath;
    }

    public void setFastpHtmlPath(Path fastpHtmlPath) {
        this.fastpHtmlPath = fastpHtmlPath;
    }

    public Path getHisat2SummaryPath() {
        return hisat2SummaryPath;
    }

    public void setHisat2SummaryPath(Path hisat2SummaryPath) {
        this.hisat2SummaryPath = hisat2SummaryPath;
    }

    /**
     * Whether TPM (true) or the count (false) becomes the Ch1 raw signal of the imported sample.
     */
    public boolean isUseTpmAsPriorSignal() {
        return useTpmAsPriorSignal;
    }

    public void setUseTpmAsPriorSignal(boolean useTpmAsPriorSignal) {
        this.useTpmAsPriorSignal = useTpmAsPriorSignal;
    }

}
