package jp.elvera.basicplugins.filter;

import jp.elvera.framework.model.SignalKind;

/**
 * A value the filter can test: a signal of the samples (named as its {@link SignalKind}), or a
 * value the measurements of the list carry (such as a p-value). toString gives the name.
 */
public class SignalOption {

	private final String name;

	private final boolean numeric;

	private final boolean measurementValue;

	/**
	 * A signal of the samples.
	 *
	 * @param name the display name of the signal kind, e.g. "Processed Signal"
	 * @param numeric whether the values are numbers
	 */
	public SignalOption(String name, boolean numeric) {
		this(name, numeric, false);
	}

	/**
	 * @param name the signal or value name
	 * @param numeric whether the values are numbers
	 * @param measurementValue true for a value of the measurements, false for a signal
	 */
	public SignalOption(String name, boolean numeric, boolean measurementValue) {
		this.name = name;
		this.numeric = numeric;
		this.measurementValue = measurementValue;
	}

	public String getName() {
		return name;
	}

	public boolean isNumeric() {
		return numeric;
	}

	/**
	 * @return true for a value of the measurements, tested once per measurement; false for a
	 *         signal, tested per sample group
	 */
	public boolean isMeasurementValue() {
		return measurementValue;
	}

	/**
	 * @return the signal kind of this option, or null for a measurement value
	 */
	SignalKind getKind() {
		if (!measurementValue) {
			for (SignalKind kind : SignalKind.values()) {
				if (kind.toString().equals(name)) {
					return kind;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
