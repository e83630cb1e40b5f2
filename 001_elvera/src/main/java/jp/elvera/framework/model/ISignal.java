package jp.elvera.framework.model;

/**
 * Fixed-length signal information, which is inseparably linked to ISampleSignalMap
 */
public interface ISignal
{
	/**
	 * These property names match the five value getters below.
	 */
	public static final String CH1_RAW_SIGNAL_PROPERTY = "ch1RawSignal";
	public static final String CH1_RESERVED_PROPERTY = "ch1Reserved";
	public static final String CH2_RAW_SIGNAL_PROPERTY = "ch2RawSignal";
	public static final String CH2_RESERVED_PROPERTY = "ch2Reserved";
	public static final String PROCESSED_SIGNAL_PROPERTY = "processedSignal";
	/**
	 * Only Ch2RawSignal and ProcessedSignal have setters, so the Ch1 values and Ch2Reserved are
	 * read-only through this interface.
	 */
	public float getCh1RawSignal();
	public float getCh1Reserved();
	public float getCh2RawSignal();
	public float getCh2Reserved();
	public float getProcessedSignal();
	public float get(SignalKind kind);

	/**
	 * Sets the value at Ch2Signal for the given ratio.
	 * Updates the value at ProcessedSignal using the new Ch2Signal.
	 */
	public void setCh2RawSignal(float newCh2RawSignal);
	/**
	 * Sets the value at ProcessedSignal for rare cases.
	 */
	public void setProcessedSignal(float newProcessedSignal);
}
