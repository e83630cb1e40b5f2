/*
 * Trash-can tab for the measurement lists of one series. It lists the removed lists, drops those
 * whose names already exist in the series, and recovers or permanently deletes the selected ones
 * through TrashCanFacade. The four-argument constructor sets the inherited column indices, dialog
 * title and trash type before it calls initialize. The overridden hooks then read the inherited
 * seriesID, objectIDs, objectNames and platformIDs. After a successful recovery, each restored
 * list is added back to the series tree under the measurement-list root.
 */
package jp.elvera.ui.trashcan;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;

import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang.ArrayUtils;

public class TrashCanMeasurementListTab extends TrashCanTab implements
        TrashCanEventListener {
    private static final Logger LOGGER = Logger
            .getLogger(TrashCanMeasurementListTab.class.getName());

    static {
        // Level.ALL makes this logger pass every record itself, FINER included; attached handlers
        // still apply their own levels.
        LOGGER.setLevel(Level.ALL);
        LOGGER.config("logger is initialized");
    }

    public TrashCanMeasurementListTab() {
        super();
    }

    public TrashCanMeasurementListTab(String platformID, String platformName,
            String seriesID, String seriesName) {
        super(platformID, platformName, seriesID, seriesName);
        // A value of -1 marks the biological-table and platform columns as absent; the series ID,
        // object ID and name come from columns 0, 2 and 3 of the facade's table.
        COLUMN_BIOLOGICALTABLE_ID = -1;
        COLUMN_PLATFORM_ID = -1;
        COLUMN_SERIES_ID = 0;
        COLUMN_OBJECT_ID = 2;
        COLUMN_OBJECT_NAME = 3;
        DIALOG_TITLE = "Recover MeasurementList";
        type = TrashObject.Type.MeasurementList;
        trashType.add(type);
        super.initialize();
    }

    @Override
    protected boolean createTable() {
        LOGGER.finer("in");
        tableModel = trashCanFacade.selectRemovedMaesurementLists(seriesID);
        if (tableModel != null) {
            trashCanTable.setModel(tableModel);
            // Hides columns 0 and 2, the series ID and object ID columns named by the constants
            // set in the constructor; they stay in the model, where those constants still index
            // them.
            trashCanTable.hideColumn(0);
            trashCanTable.hideColumn(2);
            LOGGER.fine("got removed MeasurementLists data");
        } else {
            LOGGER.fine("couldn't get removed MeasurementLists data");
        }
        // Reports true even when the facade returned no model, which leaves the previous table
        // model in place.
        return true;
    }

    @Override
    protected boolean checkRecoveringObjects() {
        // skip measurement lists whose names already exist
        Map<String, String> existingTreeMap = getExistingObjectMap(SeriesItemTreeNode.Kind.MEASUREMENT_LIST);
        if (existingTreeMap != null && !existingTreeMap.isEmpty()) {
            skipObjectList.clear();
            // Walks backward so that ArrayUtils.remove at index i never shifts an index still to
            // be checked. For example, IDs {A, B, C} where only B's name exists: i=2 keeps C, i=1
            // drops B and gives {A, C}, and i=0 keeps A. Names are matched against the map's
            // values, not its keys.
            for (int i = objectIDs.length - 1; 0 <= i; i--) {
                LOGGER.finer("id=" + objectIDs[i] + " name=" + objectNames[i]);
                if (existingTreeMap.containsValue(objectNames[i])) {
                    skipObjectList.add(objectNames[i]);
                    platformIDs = ArrayUtils.remove(platformIDs, i);
                    objectIDs = ArrayUtils.remove(objectIDs, i);
                }
            }
            showMessageDialog();
        }
        LOGGER.finer("oid=" + Arrays.deepToString(objectIDs) + " pid="
                + Arrays.deepToString(platformIDs));

        // False tells the caller that nothing is left to recover after filtering.
        if (objectIDs.length == 0) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean recover() {
        boolean rslt = trashCanFacade.recoverMeasurementLists(seriesID,
                objectIDs);

        if (!rslt) {
            LOGGER.warning("failed to recover MeasurementList");
            return false;
        }
        // Each recovered ID is fetched again from the series with true as the second argument and
        // added under the measurement-list root; an ID that is not a String throws
        // ClassCastException.
        ISeries series = series();
        for (Object id : objectIDs) {
            series.add(series.getMeasurementList((String) id, true), SeriesItemTreeNode.MEASUREMENT_LIST_ROOT_NAME);
        }

        return true;
    }

    @Override
    protected boolean delete() {
        return delete(objectIDs);
    }

    private boolean delete(Object[] MeasurementListIDs) {
        LOGGER.finer("in");
        boolean rslt = trashCanFacade.deleteMeasurementLists(seriesID,
                MeasurementListIDs);

        if (!rslt) {
            LOGGER.warning("failed to delete MeasurementList");
            return false;
        }

        return true;
    }

    /**
     * Opens a frame holding a default-constructed tab and a button that sends a MEASUREMENT_LIST
     * node to TrashCanFacade.removeObjects for series SE1.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        frame.setTitle(TrashCanMeasurementListTab.class.getName());
        frame.setLayout(new BorderLayout());
        TrashCanMeasurementListTab panel = new TrashCanMeasurementListTab();
        frame.getContentPane().add(panel);

        JButton button = new JButton("Test");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("in");
                TrashCanFacade facard = new TrashCanFacade();
                SeriesItemTreeNode node = new SeriesItemTreeNode(
                        SeriesItemTreeNode.Kind.MEASUREMENT_LIST, "hoge", "ML32");
                facard.removeObjects("SE1", node);
            }
        });
        frame.add(button, BorderLayout.SOUTH);

        frame.setSize(600, 400);
        frame.setVisible(true);
    }
}
