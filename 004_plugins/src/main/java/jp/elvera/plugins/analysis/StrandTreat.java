/*
 * Two strand handling choices, each shown by its label; getByName and get return the constant
 * whose label matches exactly, or null if none does.
 */
package jp.elvera.plugins.analysis;

/**
 * Strand treatment.
 */
public enum StrandTreat {

    CONSIDER("Consider"), IGNORE("Ignore");

    private String label;

    StrandTreat(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public static StrandTreat getByName(String label) {
        for (StrandTreat s : StrandTreat.values()) {
            if (s.toString().equals(label)) {
                return s;
            }
        }
        return null;
    }

    public static StrandTreat get(String label) {
        return StrandTreat.getByName(label);
    }
}
