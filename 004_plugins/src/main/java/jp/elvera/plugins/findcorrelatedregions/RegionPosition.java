/*
 * Lists the three placements of a region relative to another, each with a display label. toString
 * returns the label, so stored settings hold labels. findByLabel reads them back
 * case-insensitively, while parse expects the constant name such as "UPSTREAM".
 */
package jp.elvera.plugins.findcorrelatedregions;

enum RegionPosition {
    OVERLAPPING("Overlapping"), UPSTREAM("Upstream"), DOWNSTREAM("Downstream");
    
    private String label;

    public static RegionPosition[] copyValues() {
        return RegionPosition.values().clone();
    }
    
    public static RegionPosition parse(String value) {
        return Enum.valueOf(RegionPosition.class, value);
    }
    
    RegionPosition(String s) {
        label = s;
    }
    
    public String getLabel() {
        return label;
    }
    
    @Override
    public String toString() {
        return label;
    }

    public static RegionPosition findByLabel(String label) {
        if(label == null) {
            return null;
        }
        for(RegionPosition position:RegionPosition.copyValues()) {
            // Both sides are upper-cased, so "upstream" and "UPSTREAM" both match the "Upstream"
            // label; no match or a null label gives null.
            if(position.getLabel().toUpperCase().equals(label.toUpperCase())) {
                return position;
            }
        }
        return null;
    }
}
