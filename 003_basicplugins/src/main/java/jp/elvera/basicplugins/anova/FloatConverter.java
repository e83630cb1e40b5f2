/*
 * Converts the float thresholds to and from text-field strings for the Beans Binding in
 * ThresholdPanel, formatting with the shared FORMAT.
 */
package jp.elvera.basicplugins.anova;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.beansbinding.Converter;

final class FloatConverter extends Converter {

    public String formatFloat(Float value) {
        return ThresholdPanel.FORMAT.format(value.floatValue());
    }

    public Float parseFloat(String valueString) {
        // An empty field becomes NaN, which isInSelection treats as no threshold on that side;
        // commas are stripped, so "1,250" parses as 1250.
        if (StringUtils.isEmpty(valueString)) {
            return Float.NaN;
        }
        return Float.parseFloat(valueString.replaceAll(",", ""));
    }

    @Override
    public Object convertReverse(Object arg) {
        return parseFloat((String) arg);
    }

    @Override
    public Object convertForward(Object value) {
        return formatFloat((Float) value);
    }

}
