package jp.elvera.plugins.scatterplotofregions;

/**
 * Mode values defining how overlaps for regions are detected in the match.
 */
enum RegionOverlapMode {
    OVERLAPPING("Overlapping"),
    UPSTREAM("Upstream"),
    DOWNSTREAM("Downstream");

    public static RegionOverlapMode[] allValues() {
        // Each call returns a separate array, so callers can change it without affecting others.
        return values().clone();
    }

    /**
     * Value by name.
     *
     * @param name name
     * @return value
     */
    public static RegionOverlapMode parse(String name) {
        // This matches the constant name, such as "UPSTREAM", not the display name. Unknown names
        // throw IllegalArgumentException.
        return Enum.valueOf(RegionOverlapMode.class, name);
    }

    /**
     * The display name.
     */
    private String displayName;

    /**
     * Make an instance.
     *
     * @param displayName the display name
     */
    RegionOverlapMode(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        // toString gives the display name, so parse cannot read it back. Use findIgnoreCase
        // instead.
        return displayName;
    }

    /**
     * Find case insensitive.
     *
     * @param name the name of the element to be searched
     * @return the searched elements, null if no element is found
     */
    public static RegionOverlapMode findIgnoreCase(String name) {
        if (name == null) {
            return null;
        }

        for (RegionOverlapMode param : RegionOverlapMode.allValues()) {
            // A name that matches no display name, ignoring case, gives null.
            if (param.displayName.toUpperCase().equals(name.toUpperCase())) {
                return param;
            }
        }
        return null;
    }
}
