/*
 * Paired horizontal and vertical score arrays with their labels, a name and a correlation value.
 */
package jp.elvera.framework.model;

public interface ICorrelationSelectionModel {

	public float[] getHorizontalScores();
	public float[] getVerticalScores();

	public float getCorrelation();

	public String getHorizontalLabel();
	public String getVerticalLabel();
	public String getName();
	
}
