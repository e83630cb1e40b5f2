package jp.elvera.basicplugins.clustering;

/**
 * One line of a measurement file read by {@link MeasurementLoader}: three text columns and a
 * value.
 */
public class MeasurementRecord {

	private final String id;
	private final String first;
	private final String second;
	private final double value;

	public MeasurementRecord(String id, String first, String second, double value) {
		this.id = id;
		this.first = first;
		this.second = second;
		this.value = value;
	}
}
