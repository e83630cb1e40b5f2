/*
 * Lists the two value kinds a flag can have, each mapped to the label used in output and back.
 */
package jp.elvera.model;

/**
 * ファイル出力のためのタイプ値である。
 *
 */
public enum FlagType {

    CATEGORICAL("Categorical"),
    NUMERICAL("Numerical");

    private final String label;

    private FlagType(String label) {
        this.label = label;
    }

    /**
     * Matches ignoring case, so "numerical" gives NUMERICAL; null or any other label throws
     * IllegalArgumentException.
     */
    public static FlagType fromString(String label) {
        for (FlagType type : FlagType.values()) {
            if (type.label.equalsIgnoreCase(label)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown name for type: " + label);
    }

    @Override
    public String toString() {
        return label;
    }
}
