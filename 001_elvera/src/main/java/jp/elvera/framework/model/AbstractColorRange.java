/*
 * Defines a value-to-colour range between a lower and an upper bound, with an optional anchor
 * value between them and a linear or logarithmic scale. The constructors check and adjust the
 * bounds once. Each setter then fires a property change for the field it alters. locationToValue
 * and valueToLocation convert between data values and a position from 0 to 1 across the range.
 * valueToColor passes that position to locationToColor. Equality and hashing compare the same
 * seven properties through the getters, so any IColorRange implementation can be compared.
 */
package jp.elvera.framework.model;

import java.awt.Color;

import javax.swing.event.EventListenerList;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.ui.ScaleType;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class AbstractColorRange extends PropertyChangeObservable
implements Cloneable, IColorRange {

	protected EventListenerList	listenerList = new EventListenerList();

	/**
	 * <p>
	 * 最小値の Color を保持します．
	 */
	protected Color				lowerColor;

	/**
	 * <p>
	 * 最大値の Color を保持します．
	 */
	protected Color				upperColor;

	/**
	 * <p>
	 * 中央値の Color を保持します．
	 */
	protected Color				anchorColor;

	/**
	 * <p>
	 * 最小値を保持します．
	 */
	protected float				lowerValue;

	/**
	 * <p>
	 * 最大値を保持します．
	 */
	protected float				upperValue;

	/**
	 * <p>
	 * 中央値を保持します．
	 */
	protected float				anchorValue;

	/**
	 * <p>
	 * グラデーションのスケールタイプを保持します．
	 */
	protected ScaleType			scaleType		= ScaleType.LINEAR;

	/**
	 * Runs its checks in a fixed order: it validates the raw bounds and colours, then fixes a
	 * non-positive log upper bound, then pulls the anchor inside. With a NaN anchor, every anchor
	 * comparison is false, so the anchor stays NaN and anchorColor may be null.
	 */
	public AbstractColorRange( float lowerValue,
			final Color lowerColor, float upperValue,
			final Color upperColor, final ScaleType scaleType,
			float anchorValue, final Color anchorColor ) {
		Validate.isTrue( !Float.isNaN( lowerValue ), "lowerValue is NaN" ); //$NON-NLS-1$
		Validate.isTrue( !Float.isNaN( upperValue ), "upperValue is NaN" ); //$NON-NLS-1$
		Validate.isTrue( lowerValue <= upperValue,
				"upperValue < lowerValue" ); //$NON-NLS-1$
		Validate.notNull( lowerColor, "lowerColor is null" ); //$NON-NLS-1$
		Validate.notNull( upperColor, "upperColor is null" ); //$NON-NLS-1$
		Validate.notNull( scaleType, "scaleType is null" ); //$NON-NLS-1$

		// if scale type is logarithmic and upper value <= 0, set 1.0 as upper
		// value.
		if ( ( scaleType == ScaleType.LOG ) && ( upperValue <= 0.0f ) ) {
			upperValue = 1;
		}

		// for anchor
		if ( upperValue < anchorValue ) {
			anchorValue = upperValue;
		}
		// An anchor below the range lowers the lower bound rather than moving the anchor. Example:
		// bounds 5 to 10 with anchor 2 become 2 to 10.
		if ( anchorValue < lowerValue ) {
			lowerValue = anchorValue;
		}
		// These checks can only fail for a null anchorColor, because the clamping above already
		// placed a non-NaN anchor inside the bounds.
		if ( !Float.isNaN( anchorValue ) ) {
			Validate.isTrue( lowerValue <= anchorValue,
					"anchorValue < lowerValue" ); // $NON-NLS-1$
			Validate.isTrue( anchorValue <= upperValue,
					"upperValue < anchorValue" ); // $NON-NLS-1$
			Validate.notNull( anchorColor, "anchorColor is null" ); //$NON-NLS-1$
		}

		this.lowerValue = lowerValue;
		this.lowerColor = lowerColor;
		this.upperValue = upperValue;
		this.upperColor = upperColor;
		this.anchorValue = anchorValue;
		this.anchorColor = anchorColor;
		this.scaleType = scaleType;
	}

	public AbstractColorRange( final float lower, final Color lowerColor,
			final float upper, final Color upperColor,
			final ScaleType scaleType ) {
		this( lower, lowerColor, upper, upperColor, scaleType, Float.NaN, null );
	}

	public AbstractColorRange( final float lower, final Color lowerColor,
			final float upper, final Color upperColor ) {
		this( lower, lowerColor, upper, upperColor, ScaleType.LINEAR );
	}

	@Override
	public Color getLowerColor() {
		return this.lowerColor;
	}

	public void setLowerColor( final Color lowerColor ) {
		Validate.notNull( lowerColor, "color is null" ); //$NON-NLS-1$

		final Color old = this.lowerColor;
		this.lowerColor = lowerColor;
		this.firePropertyChange( "lowerColor", old, this.lowerColor ); //$NON-NLS-1$
	}

	@Override
	public Color getUpperColor() {
		return this.upperColor;
	}

	public void setUpperColor( final Color upperColor ) {
		Validate.notNull( upperColor, "color is null" ); //$NON-NLS-1$

		final Color old = this.upperColor;
		this.upperColor = upperColor;
		this.firePropertyChange( "upperColor", old, this.upperColor ); //$NON-NLS-1$
	}

	@Override
	public Color getAnchorColor() {
		return this.anchorColor;
	}

	/**
	 * Unlike the other colour setters, this accepts null.
	 */
	public void setAnchorColor( final Color anchorColor ) {
		final Color old = this.anchorColor;
		this.anchorColor = anchorColor;
		this.firePropertyChange( "anchorColor", old, this.anchorColor ); //$NON-NLS-1$
	}

	@Override
	public float getLowerValue() {
		return this.lowerValue;
	}

	/**
	 * Checks only against the current upper bound. To move from 0 to 10 up to 20 to 30, call
	 * setUpperValue(30) first; calling setLowerValue(20) first throws.
	 */
	public void setLowerValue( final float lowerValue ) {
		Validate.isTrue( !Float.isNaN( lowerValue ), "value is NaN" ); //$NON-NLS-1$
		Validate.isTrue( lowerValue <= this.upperValue,
				"upperValue < value" ); //$NON-NLS-1$

		final float old = this.lowerValue;
		this.lowerValue = lowerValue;
		this.firePropertyChange( "lowerValue", Float.valueOf( old ), Float.valueOf( this.lowerValue ) ); //$NON-NLS-1$
	}

	@Override
	public float getUpperValue() {
		return this.upperValue;
	}

	public void setUpperValue( final float upperValue ) {
		Validate.isTrue( !Float.isNaN( upperValue ), "value is NaN" ); //$NON-NLS-1$
		Validate.isTrue( this.lowerValue <= upperValue,
				"value < lowerValue" ); //$NON-NLS-1$

		final float old = this.upperValue;
		this.upperValue = upperValue;
		this.firePropertyChange( "upperValue", Float.valueOf( old ), Float.valueOf( this.upperValue ) ); //$NON-NLS-1$
	}

	@Override
	public float getAnchorValue() {
		return this.anchorValue;
	}

	/**
	 * A NaN argument fails both comparisons and is rejected as out of range.
	 */
	public void setAnchorValue( final float anchorValue ) {
		Validate.isTrue(
				( this.lowerValue <= anchorValue )
						&& ( anchorValue <= this.upperValue ),
				"out of range" );

		final float old = this.anchorValue;
		this.anchorValue = anchorValue;
		this.firePropertyChange( "anchorValue", Float.valueOf( old ), Float.valueOf( this.anchorValue ) ); //$NON-NLS-1$
	}

	@Override
	public ScaleType getScaleType() {
		return this.scaleType;
	}

	@Override
	public void setScaleType( final ScaleType scaleType ) {
		Validate.notNull( scaleType, "type is null" ); //$NON-NLS-1$

		final ScaleType old = this.scaleType;
		this.scaleType = scaleType;
		this.firePropertyChange( "scaleType", old, this.scaleType ); //$NON-NLS-1$
	}

	/**
	 * Maps a position from 0 to 1 onto the range. The endpoints return the stored bounds exactly,
	 * without any arithmetic.
	 */
	public float locationToValue( final float location ) {
		if ( Float.isNaN( location ) ) {
			throw new IllegalArgumentException(
					"location is not a number." ); //$NON-NLS-1$
		}
		if ( ( location < 0 ) || ( 1 < location ) ) {
			throw new IllegalArgumentException(
					"location is out of range." ); //$NON-NLS-1$
		}

		if ( location == 0.0f ) {
			return this.lowerValue;
		}
		if ( location == 1.0f ) {
			return this.upperValue;
		}

		float lowerValue = this.lowerValue;
		// The substitute lower bound is used only by the LOG branch; LINEAR always uses the stored
		// field.
		if ( ( this.scaleType == ScaleType.LOG ) &&
				( this.lowerValue <= 0.0f ) ) {
			// if scale type is logarithmic and lower value <= 0, set the
			// minimum value of float as lower value.
			lowerValue = Float.MIN_NORMAL;
		}
		switch ( this.scaleType ) {
		case LINEAR :
			// Example: bounds 0 to 10 at location 0.3 give 3.
			return this.lowerValue + ( location *
					( this.upperValue - this.lowerValue ) );
		case LOG :
			// Interpolates the exponents. Example: bounds 1 to 100 at location 0.5 give log10
			// values 0 and 2, so the result is 10^1 = 10.
			final float l = (float)Math.log10( lowerValue );
			return (float)Math.pow( 10, l + ( location *
					( (float)Math.log10( this.upperValue ) - l ) ) );
		default : // for excluding compilation warning.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Inverse of locationToValue. Values outside the range are clamped to 0 or 1 rather than
	 * rejected.
	 */
	public float valueToLocation( final float value ) {
		if ( Float.isNaN( value ) ) {
			throw new IllegalArgumentException(
					"value is not a number." ); //$NON-NLS-1$
		}

		// validation
		float lowerValue = this.lowerValue;
		if ( this.scaleType == ScaleType.LOG ) {
			// Under LOG with a non-positive upper bound, every value maps to 1, so no logarithm of
			// a non-positive number is taken.
			if ( this.upperValue <= 0.0f ) {
				return 1.0f;
			}
			if ( this.lowerValue <= 0.0f ) {
				lowerValue = Float.MIN_NORMAL;
			}
		}
		// When the bounds are equal, every value is caught either here or by the next test. The
		// division below therefore never has a zero denominator on the LINEAR path.
		if ( value <= lowerValue ) {
			return 0.0f;
		}
		if ( this.upperValue <= value ) {
			return 1.0f;
		}

		float modifiedValue, modifiedLower, modifiedUpper;
		switch ( this.scaleType ) {
		case LINEAR :
			modifiedValue = value;
			modifiedLower = lowerValue;
			modifiedUpper = this.upperValue;
			break;
		case LOG :
			modifiedValue = (float)Math.log10( value );
			modifiedLower = (float)Math.log10( lowerValue );
			modifiedUpper = (float)Math.log10( this.upperValue );
			break;
		default : // for excluding compilation warning
			throw new UnsupportedOperationException();
		}

		// Example: LINEAR with bounds 0 to 10 and value 2.5 gives 0.25. LOG with bounds 1 to 100
		// and value 10 gives (1 - 0) / (2 - 0) = 0.5.
		return ( modifiedValue - modifiedLower ) /
				( modifiedUpper - modifiedLower );
	}

	@Override
	public Color valueToColor( final float value ) {
		return locationToColor( valueToLocation( value ) );
	}

	@Override
	public boolean isLogScale() {
		return ( this.scaleType == ScaleType.LOG );
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch ( final CloneNotSupportedException e ) {
			throw new RuntimeException( e );
		}
	}

	@Override
	public boolean equals( final Object o ) {
		if ( o == null ) {
			return false;
		} else if ( !IColorRange.class.isAssignableFrom( o.getClass() ) ) {
			return false;
		}

		final IColorRange that = (IColorRange)o;
		// EqualsBuilder compares floats by their bit patterns, so two ranges whose anchors are
		// both NaN compare equal.
		return new EqualsBuilder().append( this.getLowerValue(),
				that.getLowerValue() )
				.append( this.getLowerColor(), that.getLowerColor() )
				.append( this.getUpperValue(), that.getUpperValue() )
				.append( this.getUpperColor(), that.getUpperColor() )
				.append( this.getScaleType(), that.getScaleType() )
				.append( this.getAnchorValue(), that.getAnchorValue() )
				.append( this.getAnchorColor(), that.getAnchorColor() )
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same seven properties as equals, so objects that compare equal hash alike.
		return new HashCodeBuilder( 17, 37 ).append(
				this.getLowerValue() ).append( this.getLowerColor() )
				.append( this.getUpperValue() ).append( this.getUpperColor() )
				.append( this.getScaleType() )
				.append( this.getAnchorValue() )
				.append( this.getAnchorColor() ).toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder( this ).append( "lowerValue", //$NON-NLS-1$
				this.getLowerValue() )
				.append( "lowerColor", this.getLowerColor() ) //$NON-NLS-1$
				.append( "upperValue", this.getUpperValue() ) //$NON-NLS-1$
				.append( "upperColor", this.getUpperColor() ) //$NON-NLS-1$
				.append( "scaleType", this.getScaleType() ) //$NON-NLS-1$
				.append( "anchorValue", this.getAnchorValue() ) //$NON-NLS-1$ 
				.append( "anchorColor", this.getAnchorColor() ) //$NON-NLS-1$
				.toString();
	}
}
