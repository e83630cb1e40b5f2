/*
 * Looks up ISignal values by sample and measurement, by name or by index, and holds a log base and
 * four channel support flags that can be read and set.
 */
package jp.elvera.framework.model;

import java.util.List;

public interface ISampleSignalMap extends ISeriesElement
{
	public enum LogBase
	{
		NONE,
		BASE_2,
		BASE_E,
		BASE_10
	};

	public static final String LOG_BASE_PROPERTY = "logBase";
	public static final String NORMALIZED_PROPERTY = "normalized";

	public ISignal getSignal(String sampleName, String measurementName);
	/**
	 * Index arguments come measurement first, sample second, the reverse of the name-based
	 * overload's order.
	 */
	public ISignal getSignal(int measurementIndex, int sampleIndex);
	public LogBase getLogBase();
	public void setLogBase(LogBase logBase);
	public boolean isSignalSupported(SignalKind kind);
	public boolean isCh1RawSignalSupported();
	public boolean isCh1ReservedSupported();
	public boolean isCh2RawSignalSupported();
	public boolean isCh2ReservedSupported();
	public void setCh1RawSignalSupported(boolean supported);
	public void setCh1ReservedSupported(boolean supported);
	public void setCh2RawSignalSupported(boolean supported);
	public void setCh2ReservedSupported(boolean supported);
	public List<String> getMeasurementIDList();
	public List<String> getSampleIDList();
}
