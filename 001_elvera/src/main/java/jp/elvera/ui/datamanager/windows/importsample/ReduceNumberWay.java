/*
 * Three choices, whose toString returns a display label instead of the constant name.
 */
package jp.elvera.ui.datamanager.windows.importsample;

public enum ReduceNumberWay {
    ORIGINAL("Original"),
    INTERVALS("Intervals"),
    BINS("Bins")
    ;

    private String name;

    ReduceNumberWay(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
