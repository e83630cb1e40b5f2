/*
 * Holds the five float values of one signal: the raw and reserved values of channels 1 and 2, and
 * the processed value. They are filled in through the constructors or the setters, and get reads
 * one of them by SignalKind. The setters take any float with no checks.
 */
package jp.elvera.model;

import java.io.Serializable;

import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalKind;

import org.apache.commons.lang.Validate;

public class SignalImpl
		implements ISignal, Serializable {
	private static final long serialVersionUID = 2666814210184504108L;
	private float ch1RawSignal;
	private float ch1Reserved;
	private float ch2RawSignal;
	private float ch2Reserved;
	private float processedSignal;

	public SignalImpl(
			   float ch1RawSignal,
			   float ch1Reserved,
			   float ch2RawSignal,
			   float ch2Reserved,
		float processedSignal) {
		this.ch1RawSignal = ch1RawSignal;
		this.ch1Reserved = ch1Reserved;
		this.ch2RawSignal = ch2RawSignal;
		this.ch2Reserved = ch2Reserved;
		this.processedSignal = processedSignal;
	}

	/**
	 * Copies the five values out of another ISignal, so later changes to either one do not reach
	 * the other.
	 */
	public SignalImpl(ISignal original) {
		this(
			original.getCh1RawSignal(),
			original.getCh1Reserved(),
			original.getCh2RawSignal(),
			original.getCh2Reserved(),
			original.getProcessedSignal()
		);
	}

	@Override
	public float getCh1RawSignal() {
		return ch1RawSignal;
	}

	@Override
	public float getCh1Reserved() {
		return ch1Reserved;
	}

	@Override
	public float getCh2RawSignal() {
		return ch2RawSignal;
	}

	@Override
	public float getCh2Reserved() {
		return ch2Reserved;
	}

	@Override
	public float getProcessedSignal() {
		return processedSignal;
	}

	public void setCh1RawSignal(float ch1RawSignal) {
		this.ch1RawSignal = ch1RawSignal;
	}
	
	public void setCh1Reserved(float ch1Reserved) {
		this.ch1Reserved = ch1Reserved;
	}

	@Override
	public void setCh2RawSignal(float value) {
		this.ch2RawSignal = value;
	}
	
	public void setCh2Reserved(float ch2Reserved) {
		this.ch2Reserved = ch2Reserved;
	}

	@Override
	public void setProcessedSignal(float value) {
		this.processedSignal = value;
	}

	/**
	 * Each SignalKind case returns its own field; for example, CH2_RESERVED returns ch2Reserved. A
	 * null kind fails in Validate, and a kind with no case reaches default and throws
	 * IllegalArgumentException.
	 */
	@Override
	public float get(SignalKind signalKind) {
		Validate.notNull(signalKind, "signalKind is null");

		switch (signalKind) {
			case PROCESSED_SIGNAL:
				return this.getProcessedSignal();
			case CH1_RAW_SIGNAL:
				return this.getCh1RawSignal();
			case CH1_RESERVED:
				return this.getCh1Reserved();
			case CH2_RAW_SIGNAL:
				return this.getCh2RawSignal();
			case CH2_RESERVED:
				return this.getCh2Reserved();
			default:
				throw new IllegalArgumentException("Unknown SignalKind: " + signalKind);
		}
	}
}
