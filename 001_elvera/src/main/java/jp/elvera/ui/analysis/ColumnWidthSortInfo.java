package jp.elvera.ui.analysis;

import javax.swing.SortOrder;

/**
 * Column Width Information.
 * 
 * 
 */
public class ColumnWidthSortInfo {
    // カラムの幅情報
    /** width. */
    private final Integer width;
    
    /** Sort Order.  */
    private final SortOrder sortOrder;
    
    /**
     * Constructor.
     * @param width width
     * @param sortOrder Sort Order
     */
    public ColumnWidthSortInfo(Integer width, SortOrder sortOrder) {
        // Both values are stored exactly as given. Width is an Integer, so null is accepted, and
        // neither value is checked.
        this.width  = width;
        this.sortOrder = sortOrder;
    }

    /**
     * Get Width.
     * @return the width
     */
    public Integer getWidth() {
        return width;
    }

    /**
     * Get Sort Order.
     * @return the sortOrder
     */
    public SortOrder getSortOrder() {
        return sortOrder;
    }
    
   
}
