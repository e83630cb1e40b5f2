/*
 * Mutable holder for clustering input: a float matrix with gene rows and sample columns, plus name
 * arrays for those rows and columns, stored and returned without copying.
 */
package jp.elvera.basicplugins.clustering;

public class ExpressionMatrix {

	private float[][] data;// gene row×sample column

	private String[] geneNames;

	private String[] sampleNames;

	public ExpressionMatrix() {
	}

	public float[][] getData() {
		return this.data;
	}

	public void setData(float[][] data) {
		this.data = data;
	}

	public String[] getGeneNames() {
		return this.geneNames;
	}

	public void setGeneNames(String[] measurementNames) {
		this.geneNames = measurementNames;
	}

	public String[] getSampleNames() {
		return this.sampleNames;
	}

	public void setSampleNames(String[] sampleNames) {
		this.sampleNames = sampleNames;
	}

}
