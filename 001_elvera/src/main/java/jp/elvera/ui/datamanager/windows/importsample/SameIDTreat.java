/*
 * Four choices, whose toString returns a display label such as "Mean" for MEAN.
 */
package jp.elvera.ui.datamanager.windows.importsample;

public enum SameIDTreat {
    MEAN("Mean"),
    MEDIAN("Median"),
    SUM("Sum"),
    COUNT("Count")
    ;

    private String name;

    SameIDTreat(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
