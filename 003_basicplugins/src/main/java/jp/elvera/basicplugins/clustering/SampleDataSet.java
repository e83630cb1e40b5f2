package jp.elvera.basicplugins.clustering;

/**
 * A matrix of values (rows are measurements, columns are samples) with the names and IDs of its
 * rows and columns, as ordered by a clustering.
 */
public class SampleDataSet {

	private final float[][] data;
	private final String[] geneNames;
	private final String[] sampleNames;
	private final String[] measurementIds;
	private final String[] arrayIds;

	public SampleDataSet(float[][] data, String[] geneNames, String[] sampleNames,
			String[] measurementIds, String[] arrayIds) {
		this.data = data;
		this.geneNames = geneNames;
		this.sampleNames = sampleNames;
		this.measurementIds = measurementIds;
		this.arrayIds = arrayIds;
	}

	public float[][] getData() {
		return data;
	}

	public String[] getGeneNames() {
		return geneNames;
	}

	public String[] getSampleNames() {
		return sampleNames;
	}

	public String[] getMeasurementIds() {
		return measurementIds;
	}

	public String[] getArrayIds() {
		return arrayIds;
	}
}
