package jp.elvera.framework.model;

import jp.elvera.framework.PropertyChangeObservable;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;

/**
 * A base model for axis renderers.
 *
 */


public abstract class AxisModel extends PropertyChangeObservable
{


    /** Property for the whole min/max. */
    public static final String          MIN_MAX_PROPERTY             = "minMax";
    /** Property for the scope of the min/max. */
    public static final String          SCOPE_PROPERTY               = "scope";
    /** Property for the upper boundary. */
    public static final String          MAX_USED_PROPERTY            = "maxUsed";
    /** Property for the lower boundary. */
    public static final String          MIN_USED_PROPERTY            = "minUsed";
    /** Property for the major ticks interval. */
    public static final String          MAJOR_TICKS_INTERVAL_PROPERTY = "majorTicksInterval";
    /** Property for the minor ticks interval. */
    public static final String          MINOR_TICKS_INTERVAL_PROPERTY = "minorTicksInterval";
    /** Property for the enabled status of minor ticks. */
    public static final String          MINOR_TICKS_ENABLED_PROPERTY = "minorTicksEnabled";
    /** Property for the major-tick values. */
    public static final String          MAJOR_TICK_VALUES_PROPERTY   = "majorTickValues";
    /** Property for the minor-tick values. */
    public static final String          MINOR_TICK_VALUES_PROPERTY   = "minorTickValues";
    /** Property for the major-tick locations. */
    public static final String          MAJOR_TICK_LOCATIONS_PROPERTY = "majorTickLocations";
    /** Property for the minor-tick locations. */
    public static final String          MINOR_TICK_LOCATIONS_PROPERTY = "minorTickLocations";
    /** Property for the min visible value. */
    public static final String          MIN_PROPERTY                 = "min";
    /** Property for the max visible value. */
    public static final String          MAX_PROPERTY                 = "max";
    /** Property for the scope min visible value. */
    public static final String          SCOPE_MIN_PROPERTY           = "scopeMin";
    /** Property for the scope max visible value. */
    public static final String          SCOPE_MAX_PROPERTY           = "scopeMax";








    /** This pair of values specifies the whole range. */
    protected Range     minMax;


    /** This pair of values specifies the actual range. */
    protected Range     scope;


    /** Whether or not the actual upper boundary is used as data range. */
    protected boolean   maxIsUsed;


    /** Whether or not the actual lower boundary is used as data range. */
    protected boolean   minIsUsed;


    /** Whether enabled or disabled to show minor ticks. */
    protected boolean   minorTicksEnabled    = true;


    /** The interval between two major ticks. */
    protected float     majorTicksInterval;


    /** The interval between two minor ticks. */
    protected float     minorTicksInterval;






    /**
     * Returns whole range.
     *
     * @return whole range
     */
    public Range getMinMax() {
        return this.minMax;
    }


    /**
     * Sets whole range.
     *
     * @param range
     *            whole range
     * @throws IllegalArgumentException
     * @see #getMinMax()
     */
    public void setMinMax(final Range range)
    {
        // A null range is rejected before any state is read, so a failed call leaves the model and
        // its listeners untouched.
        Validate.notNull(range, "minMax is null");

        // The subclass may adjust the range, and only that adjusted value is stored and reported.
        final Range newRange = checkRange(range);

        final Range oldMinMax = this.minMax;

        // Tick arrays are captured before the range is replaced, so listeners get both the old and
        // the new values; moving these after the assignment would report the new ticks as the old
        // ones.
        final float[] majorTickValues = getMajorTickValues();

        final float[] minorTickValues = getMinorTickValues();

        final float[] majorTickLocations = getMajorTickLocations();

        final float[] minorTickLocations = getMinorTickLocations();

        this.minMax = newRange;



        // The min/max event fires before the scope is changed, so listeners see the new whole
        // range while the scope still holds its previous value.
        firePropertyChange(AxisModel.MIN_MAX_PROPERTY, oldMinMax, newRange);

        firePropertyChange(AxisModel.MAJOR_TICK_VALUES_PROPERTY,
                           majorTickValues, getMajorTickValues());

        firePropertyChange(AxisModel.MINOR_TICK_VALUES_PROPERTY,
                           minorTickValues, getMinorTickValues());

        firePropertyChange(AxisModel.MAJOR_TICK_LOCATIONS_PROPERTY,
                           majorTickLocations, getMajorTickLocations());

        firePropertyChange(AxisModel.MINOR_TICK_LOCATIONS_PROPERTY,
                           minorTickLocations, getMinorTickLocations());


        // When either end is pinned, the scope follows the new whole range on that end. For
        // example, with the max pinned and a new range of 0..200, a scope of 10..100 becomes
        // 10..200.
        if (isMaxUsed() || isMinUsed())
        {
            float scopeMax = getScopeMax();

            float scopeMin = getScopeMin();


            if (isMaxUsed()) {
                scopeMax = newRange.getMaximumFloat();
            }

            if (isMinUsed()) {
                scopeMin = newRange.getMinimumFloat();
            }

            // setScope applies the pinned ends again and fires its own scope and tick events.
            setScope(new FloatRange(scopeMin, scopeMax));
        }

        // Intervals are recomputed last, after both the whole range and the scope hold their final
        // values.
        updateIntervals();
    }


    /**
     * Returns the lowest value of the whole range.
     *
     * @return the lowest value of the whole range
     */
    public float getMin() {
        // Reads the stored range directly, so this must not be called before a min/max has been
        // set.
        return this.minMax.getMinimumFloat();
    }


    /**
     * Returns the highest value of the whole range.
     *
     * @return the highest value of the whole range
     */
    public float getMax() {
        return this.minMax.getMaximumFloat();
    }


    /**
     * Returns the scope between the &quot;min&quot; and the &quot;max&quot;.
     *
     * @return a range of the &quot;scopeMin&quot; and the &quot;scopeMax&quot;
     */
    public Range getScope() {
        return this.scope;
    }


    /**
     * Sets a range of lowest- and highest visible value.
     *
     * @param range
     *            range of the &quot;min&quot; and the &quot;max&quot;.
     * @throws IllegalArgumentException
     * @see #getScope()
     */
    public void setScope(final Range range)
    {
        Validate.notNull(range, "scope is null");
        // The subclass may adjust the range before the pinned ends are applied.
        final Range newRange = checkRange(range);
        final Range oldScope = this.scope;
        // Old tick arrays are captured before the scope changes, so each tick event carries both
        // old and new values.
        final float[] majorTickValues = getMajorTickValues();
        final float[] minorTickValues = getMinorTickValues();
        final float[] majorTickLocations = getMajorTickLocations();
        final float[] minorTickLocations = getMinorTickLocations();

        float newScopeMin = newRange.getMinimumFloat();
        float newScopeMax = newRange.getMaximumFloat();

        // Pinned ends override the requested range. With a whole range of 0..100 and the max
        // pinned, a request for 10..50 is stored as 10..100.
        if (isMaxUsed()) {
            newScopeMax = getMax();
        }

        if (isMinUsed()) {
            newScopeMin = getMin();
        }

        this.scope = new FloatRange(newScopeMin, newScopeMax);

        firePropertyChange(AxisModel.SCOPE_PROPERTY, oldScope, this.scope);

        firePropertyChange(AxisModel.MAJOR_TICK_VALUES_PROPERTY,
                           majorTickValues, getMajorTickValues());

        firePropertyChange(AxisModel.MINOR_TICK_VALUES_PROPERTY,
                           minorTickValues, getMinorTickValues());

        firePropertyChange(AxisModel.MAJOR_TICK_LOCATIONS_PROPERTY,
                           majorTickLocations, getMajorTickLocations());

        firePropertyChange(AxisModel.MINOR_TICK_LOCATIONS_PROPERTY,
                           minorTickLocations, getMinorTickLocations());
    }


    /**
     * Returns the lower boundary of the &quot;scopeMin&quot; and the &quot;scopeMax&quot;.
     *
     * @return the lower boundary
     */
    public float getScopeMin() {
        return this.scope.getMinimumFloat();
    }


    /**
     * Returns the upper boundary of the &quot;scopeMin&quot; and the &quot;scopeMax&quot;.
     *
     * @return the upper boundary
     */
    public float getScopeMax() {
        return this.scope.getMaximumFloat();
    }


    /**
     * Returns whether or not to use the &quot;max&quot;.
     *
     * @return {@code true} if the &quot;max&quot; is enabled
     */
    public boolean isMaxUsed() {
        return this.maxIsUsed;
    }


    /**
     * Sets whether or not to use the &quot;max&quot;.
     *
     * @param flag
     *            {@code true} if the &quot;max&quot; is to enable
     */
    public void setMaxUsed(final boolean flag)
    {
        // The old flag and tick arrays are captured before anything changes, because the setScope
        // call below fires its own events.
        final boolean oldMaxUsed = this.maxIsUsed;

        final float[] majorTickValues = getMajorTickValues();

        final float[] minorTickValues = getMinorTickValues();

        final float[] majorTickLocations = getMajorTickLocations();

        final float[] minorTickLocations = getMinorTickLocations();


        // The flag must be set before setScope runs, because setScope pins the scope max to the
        // whole max only while the flag is true.
        this.maxIsUsed = flag;

        // Clearing the flag leaves the scope as it is; only setting it snaps the scope max to the
        // whole max.
        if (flag) {
            setScope(new FloatRange(getScopeMin(), getMax()));
        }


        firePropertyChange(AxisModel.MAX_USED_PROPERTY, oldMaxUsed, flag);

        firePropertyChange(AxisModel.MAJOR_TICK_VALUES_PROPERTY,
                           majorTickValues, getMajorTickValues());

        firePropertyChange(AxisModel.MINOR_TICK_VALUES_PROPERTY,
                           minorTickValues, getMinorTickValues());

        firePropertyChange(AxisModel.MAJOR_TICK_LOCATIONS_PROPERTY,
                           majorTickLocations, getMajorTickLocations());

        firePropertyChange(AxisModel.MINOR_TICK_LOCATIONS_PROPERTY,
                           minorTickLocations, getMinorTickLocations());
    }


    /**
     * Returns whether or not to use the &quot;min&quot;.
     *
     * @return {@code true} if the &quot;min&quot; is enabled
     */
    public boolean isMinUsed() {
        return this.minIsUsed;
    }


    /**
     * Sets whether or not to use the &quot;min&quot;.
     *
     * @param flag
     *            {@code true} if the &quot;min&quot; is to enable
     */
    public void setMinUsed(final boolean flag)
    {
        // The old flag and tick arrays are captured before anything changes, because the setScope
        // call below fires its own events.
        final boolean oldMinUsed = this.minIsUsed;

        final float[] majorTickValues = getMajorTickValues();

        final float[] minorTickValues = getMinorTickValues();

        final float[] majorTickLocations = getMajorTickLocations();

        final float[] minorTickLocations = getMinorTickLocations();


        // The flag must be set before setScope runs, because setScope pins the scope min to the
        // whole min only while the flag is true.
        this.minIsUsed = flag;

        // Clearing the flag leaves the scope as it is; only setting it snaps the scope min to the
        // whole min.
        if (flag) {
            setScope(new FloatRange(getMin(), getScopeMax()));
        }


        firePropertyChange(AxisModel.MIN_USED_PROPERTY, oldMinUsed, flag);

        firePropertyChange(AxisModel.MAJOR_TICK_VALUES_PROPERTY,
                           majorTickValues, getMajorTickValues());

        firePropertyChange(AxisModel.MINOR_TICK_VALUES_PROPERTY,
                           minorTickValues, getMinorTickValues());

        firePropertyChange(AxisModel.MAJOR_TICK_LOCATIONS_PROPERTY,
                           majorTickLocations, getMajorTickLocations());

        firePropertyChange(AxisModel.MINOR_TICK_LOCATIONS_PROPERTY,
                           minorTickLocations, getMinorTickLocations());
    }


    /**
     * Returns whether enabled or disabled to show minor ticks.
     *
     * @return {@code true} if the minor-ticks are to show
     */
    public boolean isMinorTicksEnabled() {
        return this.minorTicksEnabled;
    }


    /**
     * Sets whether to enable or disable showing minor ticks.
     *
     * @param flag
     *            {@code true} if the minor-ticks are to show
     */
    public void setMinorTicksEnabled(final boolean flag)
    {
        final boolean oldMinorTicksEnabled = this.minorTicksEnabled;

        this.minorTicksEnabled = flag;

        firePropertyChange(AxisModel.MINOR_TICKS_ENABLED_PROPERTY,
                           oldMinorTicksEnabled, flag);
    }


    /**
     * Returns the interval between two major ticks.
     *
     * @return the interval between two major ticks
     */
    public float getMajorTicksInterval() {
        return this.majorTicksInterval;
    }


    /**
     * Sets the interval between two major ticks.
     *
     * @param interval
     *            the interval between two major ticks
     */
    public void setMajorTicksInterval(final float interval)
    {
        // NaN and infinite values are rejected. Zero and negative values are accepted here.
        Validate.isTrue(!Float.isNaN(interval), "interval is NaN");
        Validate.isTrue(!Float.isInfinite(interval), "interval is infinite");

        // Only the major tick arrays are captured. A change to the minor interval made below
        // reports its own minor events.
        final float[] majorTickValues = getMajorTickValues();

        final float[] majorTickLocations = getMajorTickLocations();

        // This keeps minor <= major. For example, lowering the major interval from 10 to 2 while
        // the minor interval is 5 first sets the minor interval to 2.
        if (interval < this.minorTicksInterval) {
            // The minorTicksInterval must be smaller than majorTicksInterval.
            setMinorTicksInterval(interval);
        }

        final float oldInterval = this.majorTicksInterval;

        this.majorTicksInterval = interval;


        firePropertyChange(AxisModel.MAJOR_TICKS_INTERVAL_PROPERTY,
                           oldInterval, interval);

        firePropertyChange(AxisModel.MAJOR_TICK_VALUES_PROPERTY,
                           majorTickValues, getMajorTickValues());

        firePropertyChange(AxisModel.MAJOR_TICK_LOCATIONS_PROPERTY,
                           majorTickLocations, getMajorTickLocations());
    }


    /**
     * Returns the interval between two minor ticks.
     *
     * @return the interval between two minor ticks
     */
    public float getMinorTicksInterval() {
        return this.minorTicksInterval;
    }


    /**
     * Sets the interval between two minor ticks.
     *
     * @param interval
     *            the interval between two minor ticks
     */
    public void setMinorTicksInterval(final float interval)
    {
        // NaN and infinite values are rejected. Zero and negative values are accepted here.
        Validate.isTrue(!Float.isNaN(interval), "interval is NaN");
        Validate.isTrue(!Float.isInfinite(interval), "interval is infinite");


        final float[] minorTickValues = getMinorTickValues();

        final float[] minorTickLocations = getMinorTickLocations();

        // This keeps minor <= major. For example, raising the minor interval to 20 while the major
        // interval is 10 first sets the major interval to 20.
        if (this.majorTicksInterval < interval) {
            // The minorTicksInterval must be smaller than majorTicksInterval.
            setMajorTicksInterval(interval);
        }

        final float oldInterval = this.minorTicksInterval;

        this.minorTicksInterval = interval;


        firePropertyChange(AxisModel.MINOR_TICKS_INTERVAL_PROPERTY,
                           oldInterval, interval);

        firePropertyChange(AxisModel.MINOR_TICK_VALUES_PROPERTY,
                           minorTickValues, getMinorTickValues());

        firePropertyChange(AxisModel.MINOR_TICK_LOCATIONS_PROPERTY,
                           minorTickLocations, getMinorTickLocations());
    }




    /** Returns the values of the major ticks. */
    public abstract float[] getMajorTickValues();


    /** Returns the values of the minor ticks. */
    public abstract float[] getMinorTickValues();


    /** Returns the locations of the major ticks. */
    public abstract float[] getMajorTickLocations();


    /** Returns the locations of the minor ticks. */
    public abstract float[] getMinorTickLocations();


    /**
     * Gets the value for a location on the axis.
     *
     * @param location
     *            a location on the axis
     * @return the value in the value-axis
     */
    public abstract float locationToValue(float location);


    /** Gets the location on the axis for a value. */
    public abstract float valueToLocation(float value);




    /**
     * This method checks a specified <code>Range</code> in &quot;whole
     * range&quot; and &quot;visible scope&quot; properties change events.
     *
     * @param range
     *            a <code>Range</code> object
     * @return a <code>Range</code> for a new property value
     */
    protected abstract Range checkRange(Range range);



    /** @see java.lang.Object#equals(java.lang.Object) */
    @Override
    public boolean equals(final Object o)
    {
        if (o == this) {
            return true;
        }

        // The class must match exactly, so two different AxisModel subclasses are never equal even
        // when their fields match.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        final AxisModel model = (AxisModel) o;

        // The intervals are compared through their getters, so a subclass that overrides them is
        // compared by the overridden values.
        return new EqualsBuilder()
                   .append(this.minMax, model.minMax)
                   .append(this.scope, model.scope)
                   .append(this.maxIsUsed, model.maxIsUsed)
                   .append(this.minIsUsed, model.minIsUsed)
                   .append(this.minorTicksEnabled, model.minorTicksEnabled)
                   .append(getMajorTicksInterval(), model.getMajorTicksInterval())
                   .append(getMinorTicksInterval(), model.getMinorTicksInterval())
                   .isEquals();
    }


    /** @see java.lang.Object#hashCode() */
    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal models always share a hash code.
        return new HashCodeBuilder(17, 37)
                   .append(this.minMax).append(this.scope)
                   .append(this.maxIsUsed).append(this.minIsUsed)
                   .append(this.minorTicksEnabled)
                   .append(getMajorTicksInterval())
                   .append(getMinorTicksInterval())
                   .toHashCode();
    }


    /** @see java.lang.Object#toString() */
    @Override
    public String toString()
    {
        return new ToStringBuilder(this)
                   .append(AxisModel.MIN_MAX_PROPERTY, this.minMax)
                   .append(AxisModel.SCOPE_PROPERTY, this.scope)
                   .append(AxisModel.MAX_USED_PROPERTY, this.maxIsUsed)
                   .append(AxisModel.MIN_USED_PROPERTY, this.minIsUsed)
                   .append(AxisModel.MINOR_TICKS_ENABLED_PROPERTY, this.minorTicksEnabled)
                   .append(AxisModel.MAJOR_TICKS_INTERVAL_PROPERTY, getMajorTicksInterval())
                   .append(AxisModel.MINOR_TICKS_INTERVAL_PROPERTY, getMinorTicksInterval())
                   .toString();
    }






    /**
     * Returns the baseline value.
     *
     * @return the baseline value
     */
    public abstract float getBaselineValue();






    /**
     * Updates the major- and the minor ticks interval.
     *
     * This method is called when the whole range changes.
     */
    protected abstract void updateIntervals();



}
