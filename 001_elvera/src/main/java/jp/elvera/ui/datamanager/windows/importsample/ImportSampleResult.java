/*
 * Holds one sample's import outcome: its ID, file name, three counts and a success flag.
 * ImportResultPanelDescriptor treats a status of true as a successful import and collects
 * getSampleID from those results for the sample panel.
 */
package jp.elvera.ui.datamanager.windows.importsample;

public class ImportSampleResult {
    private String sampleFileName;
    /**
     * Only the ID has no setter, so it is fixed at construction.
     */
    private String sampleID;
    private int measurementCount;
    private int dataRows;
    private int matchedID;
    private boolean status;

    /**
     * The ID comes before the file name here, the reverse of the field order; since both are
     * Strings, swapping them still compiles.
     */
    public ImportSampleResult(String sampleID, String sampleFileName, int measurementCount, int dataRows, int matchedID, boolean status) {
        this.sampleID = sampleID;
        this.sampleFileName = sampleFileName;
        this.measurementCount = measurementCount;
        this.dataRows = dataRows;
        this.matchedID = matchedID;
        this.status = status;
    }

    public String getSampleID() {
        return sampleID;
    }

    public String getSampleFileName() {
        return sampleFileName;
    }

    public void setSampleFileName(String sampleFileName) {
        this.sampleFileName = sampleFileName;
    }

    public int getMeasurementCount() {
        return measurementCount;
    }

    public void setMeasurementCount(int measurementCount) {
        this.measurementCount = measurementCount;
    }

    public int getDataRows() {
        return dataRows;
    }

    public void setDataRows(int dataRows) {
        this.dataRows = dataRows;
    }

    public int getMatchedID() {
        return matchedID;
    }

    public void setMatchedID(int matchedID) {
        this.matchedID = matchedID;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
