/*
 * Formats floats with grouping and up to four fraction digits. It switches to scientific notation
 * with one to four fraction digits when the magnitude is below 0.0001 or at least 100000.
 */
package jp.elvera.framework.ui.text;

import java.text.DecimalFormat;

public class FloatFormat extends DecimalFormat
{
    private static final long serialVersionUID = 776886094964184228L;
    private static final String PATTERN = "###,###.####";
    private static final float UPPER_LIMIT =   100000.0f;
    private static final float LOWER_LIMIT =        0.0001f;
    private static final DecimalFormat SCIENTIFIC_FORMAT = new DecimalFormat("0.0###E0");

    public FloatFormat() {
        super(PATTERN);
    }

    public String format(float f) {
        // Zero is tested first because it is below LOWER_LIMIT and would otherwise print in
        // scientific form.
        if (f == 0) {
            return super.format(f);
        }
        else if (Math.abs(f) < LOWER_LIMIT) {
            return SCIENTIFIC_FORMAT.format(f);
        }
        else if (Math.abs(f) >= UPPER_LIMIT) {
            return SCIENTIFIC_FORMAT.format(f);
        }
        else {
            return super.format(f);
        }
    }

    public static void main(String[] args) {
        FloatFormat df = new FloatFormat();
        // The double literal selects the inherited format(double), so this call bypasses the float
        // override and uses the plain pattern.
        System.out.println(df.format(9.9e-5));
        System.out.println(df.format(4.8129696e-2f));
    }
}
