/*
 * Two-value mode enum whose helpers return a fresh copy of its values and parse an exact constant
 * name.
 */
package jp.elvera.plugins.regionscorefilter;

enum ChoiceMode {

    ONE, TWO;


    public static ChoiceMode[] getValues() {
        return ChoiceMode.values().clone();
    }


    public static ChoiceMode fromString(final String mode) {
        return Enum.valueOf(ChoiceMode.class, mode);
    }

}
