/*
 * Pairs an untyped, named and identified map with four flags telling whether raw signal and
 * reserved values are supported on channel one and channel two.
 */
package jp.elvera.framework.model;

import java.util.Map;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;

public interface ISampleSignal extends Map, IIdentified, INamed
{
	/**
	 * Property names for the four support flags, matching the getter names below by bean
	 * convention.
	 */
	public static final String CH1_RAW_SIGNAL_SUPPORTED_PROPERTY = "ch1RawSignalSupported";
	public static final String CH1_RESERVED_SUPPORTED_PROPERTY = "ch1ReservedSupported";
	public static final String CH2_RAW_SIGNAL_SUPPORTED_PROPERTY = "ch2RawSignalSupported";
	public static final String CH2_RESERVED_SUPPORTED_PROPERTY = "ch2ReservedSupported";
	public boolean isCh1RawSignalSupported();
	public boolean isCh1ReservedSupported();
	public boolean isCh2RawSignalSupported();
	public boolean isCh2ReservedSupported();
}
