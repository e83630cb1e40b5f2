package jp.elvera.ui.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * Column Width Sort Info shared queue.
 */
public class ColumnWidthSortInfoQueue {
    /** Column Info List. */
    private final List<ColumnWidthSortInfo> columnInfoList = new ArrayList<ColumnWidthSortInfo>();
    
    /**
     * Add Column Info.
     * @param columnInfo Column Info.
     */
    public void add(ColumnWidthSortInfo columnInfo) {
        columnInfoList.add(columnInfo);
    }
    
    /**
     * Get Column Info.
     * @return Column Width Sort Info
     */
    public ColumnWidthSortInfo get() {
        // Entries come out in the order they were added. Null is returned when the queue is empty.
        ColumnWidthSortInfo columnInfo = null;
        if (columnInfoList.size() > 0) {
            columnInfo = columnInfoList.get(0);
            // Removing index 0 shifts the remaining entries forward by one.
            columnInfoList.remove(0);
        }
        
        return columnInfo; 
    }
}
