/*
 * Lists two search modes, each with a display string; get matches a string ignoring case, so
 * "blocks" yields BLOCKS, and returns null for null or unknown input.
 */
package jp.elvera.plugins.common;

public enum SearchModeKind {

    WHOLE("Whole"),
    BLOCKS("Blocks");

    private final String value;

    SearchModeKind(String str) {
        this.value = str;
    }

    public String getValue() {
        return value;
    }

    public static SearchModeKind get(String value) {
        if (value == null) {
            return null;
        }
        for (SearchModeKind kind : SearchModeKind.values()) {
            if (kind.getValue().toUpperCase().equals(value.toUpperCase())) {
                return kind;
            }
        }
        return null;
    }
}
