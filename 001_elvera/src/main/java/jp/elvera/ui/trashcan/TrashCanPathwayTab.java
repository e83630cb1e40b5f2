/*
 * Trash-can tab for the removed pathways of one series, using the same hooks as the
 * measurement-list tab. createTable loads the table built by TrashCanFacade.selectRemovedPathways,
 * and checkRecoveringObjects drops pathways whose names already exist. recover and delete copy
 * objectIDs into a String array for the facade's pathway methods. A nested renderer shows Date
 * cells as date-time text.
 */
package jp.elvera.ui.trashcan;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang.ArrayUtils;

class TrashCanPathwayTab extends TrashCanTab implements TrashCanEventListener {

    public TrashCanPathwayTab() {
        super();
    }

    public TrashCanPathwayTab(String platformID, String platformName,
            String seriesID, String seriesName) {
        super(platformID, platformName, seriesID, seriesName);
        COLUMN_BIOLOGICALTABLE_ID = -1;
        COLUMN_PLATFORM_ID = -1;
        COLUMN_SERIES_ID = 0;
        COLUMN_OBJECT_ID = 2;
        COLUMN_OBJECT_NAME = 3;
        DIALOG_TITLE = "Recover Pathway";
        type = TrashObject.Type.PATHWAY;
        trashType.add(type);
        initialize();

        // Registers the wrapper for Date-class cells; it formats the value and then hands
        // rendering back to the table's existing Object renderer.
        trashCanTable.setDefaultRenderer(Date.class, new DateRenderer(
                trashCanTable.getDefaultRenderer(Object.class)));
    }

    @Override
    protected boolean createTable() {
        tableModel = trashCanFacade.selectRemovedPathways(seriesID);
        if (tableModel != null) {
            trashCanTable.setModel(tableModel);
            // Columns 0 and 2 hold the series ID and pathway ID in the layout from
            // selectRemovedPathways; they stay in the model for the column constants but are
            // hidden from view.
            trashCanTable.hideColumn(0);
            trashCanTable.hideColumn(2);
        }

        return true;
    }

    @Override
    protected boolean checkRecoveringObjects() {
        // TODO 同名の経路情報は復帰できない。問題ないか確認する。
        Map<String, String> existingPathwayMap = getExistingObjectMap(SeriesItemTreeNode.Kind.PATHWAY);
        if (existingPathwayMap != null && !existingPathwayMap.isEmpty()) {
            skipObjectList.clear();
            // Iterates backward so each removal leaves the indices still to be visited unchanged;
            // names are matched against the map's values.
            for (int i = objectIDs.length - 1; 0 <= i; i--) {
                LOGGER.finer("id=" + objectIDs[i] + " name=" + objectNames[i]);
                if (existingPathwayMap.containsValue(objectNames[i])) {
                    skipObjectList.add(objectNames[i]);
                    platformIDs = ArrayUtils.remove(platformIDs, i);
                    objectIDs = ArrayUtils.remove(objectIDs, i);
                }
            }
            showMessageDialog();
        }
        LOGGER.finer("oid=" + Arrays.deepToString(objectIDs) + " pid="
                + Arrays.deepToString(platformIDs));

        if (objectIDs.length == 0) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean recover() {
        // Returning false for a null or empty array avoids the facade's Validate.notEmpty, which
        // would throw IllegalArgumentException instead.
        if (ArrayUtils.isEmpty(objectIDs)) {
            return false;
        }

        String[] pathwayIDs = new String[objectIDs.length];

        int l = objectIDs.length;
        for (int i = 0; i < l; i++) {
            // Each element must be a String; any other type throws ClassCastException here.
            pathwayIDs[i] = (String) objectIDs[i];
        }

        return trashCanFacade.recoverPathways(pathwayIDs);
    }

    @Override
    protected boolean delete() {
        // Same empty guard as recover, so the facade's validation never sees an empty array from
        // this tab.
        if (ArrayUtils.isEmpty(objectIDs)) {
            return false;
        }

        String[] pathwayIDs = new String[objectIDs.length];

        int l = objectIDs.length;
        for (int i = 0; i < l; i++) {
            pathwayIDs[i] = (String) objectIDs[i];
        }

        return trashCanFacade.deletePathways(pathwayIDs);
    }

    private static class DateRenderer implements TableCellRenderer {
        private final TableCellRenderer original;

        public DateRenderer(TableCellRenderer original) {
            this.original = original;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            if (value instanceof Date) {
                Date date = (Date) value;
                // Uses DateFormat's default date-time style and default locale; values that are
                // not Dates pass through unchanged, and the wrapped renderer still draws selection
                // and focus.
                value = DateFormat.getDateTimeInstance().format(date);
            }
            return original.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
        }
    }
}
