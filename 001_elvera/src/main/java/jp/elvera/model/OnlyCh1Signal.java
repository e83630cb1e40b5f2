/*
 * Holds a signal sample that carries only the channel 1 raw value and the processed value. Every
 * channel 2 and reserved getter returns NaN, and the channel 2 setter discards its argument, so
 * copying any ISignal through the second constructor keeps just those two values. get maps a
 * SignalKind onto the matching getter.
 */
package jp.elvera.model;

import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalKind;

import org.apache.commons.lang.Validate;

public class OnlyCh1Signal implements ISignal {

	private float ch1RawSignal;
	private float processedSignal;

	public OnlyCh1Signal(float ch1RawSignal, float processedSignal) {
		this.ch1RawSignal = ch1RawSignal;
		this.processedSignal = processedSignal;
	}

	public OnlyCh1Signal(ISignal original) {
		this(original.getCh1RawSignal(), original.getProcessedSignal());
	}

	@Override
	public void setCh2RawSignal(float ch2RawSignal) {}

	@Override
	public float getCh1RawSignal() {
		return ch1RawSignal;
	}

	@Override
	public float getCh1Reserved() {
		return Float.NaN;
	}

	@Override
	public float getCh2RawSignal() {
		return Float.NaN;
	}

	@Override
	public float getCh2Reserved() {
		return Float.NaN;
	}

	@Override
	public float getProcessedSignal() {
		return processedSignal;
	}

	@Override
	public void setProcessedSignal(float signal) {
		processedSignal = signal;
	}

	@Override
	public float get(SignalKind signalKind) {
		// A null kind is rejected here before the switch, which would otherwise throw
		// NullPointerException when switching on a null enum.
		Validate.notNull(signalKind, "signalKind is null");
		switch (signalKind) {
			case PROCESSED_SIGNAL:
				return getProcessedSignal();
			case CH1_RAW_SIGNAL:
				return getCh1RawSignal();
			case CH1_RESERVED:
				return getCh1Reserved();
			case CH2_RAW_SIGNAL:
				return getCh2RawSignal();
			case CH2_RESERVED:
				return getCh2Reserved();
			default:
				throw new IllegalArgumentException("Unknown SignalKind: " + signalKind);
		}
	}

}
