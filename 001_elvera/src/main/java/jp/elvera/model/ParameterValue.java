/*
 * Holds one value of a parameter with its visibility, a current color, a start color and two
 * sample counts. Every setter stores the new value and then fires a property change with the old
 * and new value under one of the property name constants. The shorter constructors chain down to
 * the four-argument one and fill in defaults: the start color equals the color when only one color
 * is given, both colors are white when none is given, and visibility is false when not given.
 */
package jp.elvera.model;

import java.awt.Color;
import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.model.IParameterValue;

@SuppressWarnings("serial")
public class ParameterValue extends PropertyChangeObservable implements IParameterValue {

	public static final String VALUE_PROPERTY = "value";
	public static final String VISIBLE_PROPERTY = "visible";
	public static final String COLOR_PROPERTY = "color";
	public static final String START_COLOR_PROPERTY = "startColor";
	public static final String SAMPLE_COUNT_PROPERTY = "sampleCount";
	public static final String SAMPLE_IN_USE_COUNT_PROPERTY = "sampleInUseCount";

	private static final Logger LOGGER = Logger.getLogger(ParameterValue.class.getName());

	private Object value;
	private boolean visible;
	private Color color;
	private Color startColor;

	/**
	 * Both counts start at zero, and each setter accepts any int with no check relating
	 * sampleInUseCount to sampleCount.
	 */
	private int sampleCount;
	private int sampleInUseCount;

	/**
	 * On finalization the guardian logs this value through toString and clears the value and both
	 * color references; the counts and visibility are left as they are.
	 */
	@SuppressWarnings("unused")
	private final transient Object finalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {
			LOGGER.finest(ParameterValue.this + " is going to be finalized.");
			value = null;
			color = null;
			startColor = null;
		}
	};

	public ParameterValue(Object value, boolean visible, Color color, Color startColor) {
		this.value = value;
		this.visible = visible;
		this.color = color;
		this.startColor = startColor;
	}

	public ParameterValue(Object value, boolean visible, Color color) {
		// Example: ParameterValue(v, true, Color.red) sets both color and startColor to red.
		this(value, visible, color, color);
	}

	public ParameterValue(Object value, boolean visible) {
		this(value, visible, Color.white, Color.white);
	}

	public ParameterValue(Object value) {
		this(value, false);
	}

	public ParameterValue() {
		// The value is null until setValue is called. toString then shows it as "null".
		this(null);
	}

	@Override
	public Object getValue() {
		return value;
	}

	public void setValue(Object nextValue) {
		final Object oldVlaue = value;
		this.value = nextValue;
		firePropertyChange(VALUE_PROPERTY, oldVlaue, value);
	}

	/**
	 * @return the visible
	 */
	@Override
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public void setVisible(boolean visible) {
		final boolean oldValue = this.visible;
		this.visible = visible;
		firePropertyChange(VISIBLE_PROPERTY, oldValue, visible);
	}

	@Override
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		final Color oldValue = this.color;
		this.color = color;
		firePropertyChange(COLOR_PROPERTY, oldValue, color);
	}

	/**
	 * @return the startcolor
	 */
	public Color getStartColor() {
		return startColor;
	}

	/**
	 * @param startcolor
	 *            the startcolor to set
	 */
	public void setStartColor(Color startColor) {
		Color oldValue = this.startColor;
		this.startColor = startColor;
		firePropertyChange(START_COLOR_PROPERTY, oldValue, startColor);
	}

	/**
	 * @param sampleCount
	 *            the sampleCount to set
	 */
	public void setSampleCount(int sampleCount) {
		int oldValue = this.sampleCount;
		this.sampleCount = sampleCount;
		firePropertyChange(SAMPLE_COUNT_PROPERTY, oldValue, sampleCount);
	}

	/**
	 * @return the sampleCount
	 */
	public int getSampleCount() {
		return sampleCount;
	}

	/**
	 * @param sampleInUseCount
	 *            the sampleInUseCount to set
	 */
	public void setSampleInUseCount(int sampleInUseCount) {
		int oldValue = this.sampleInUseCount;
		this.sampleInUseCount = sampleInUseCount;
		firePropertyChange(SAMPLE_IN_USE_COUNT_PROPERTY, oldValue, sampleInUseCount);
	}

	/**
	 * @return the sampleInUseCount
	 */
	@Override
	public int getSampleInUseCount() {
		return sampleInUseCount;
	}

	@Override
	public String toString() {
		// String.valueOf avoids a NullPointerException when no value is set; this text is also
		// what the guardian logs.
		return String.valueOf(value);
	}

}
