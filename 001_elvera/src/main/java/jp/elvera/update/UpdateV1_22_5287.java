/*
 * Swaps the column IDs of the feature and group columns in every GFF-shaped biological table, for
 * installations whose stored version is not later than 1.22.5287. update() checks the version and
 * closes its DAO, then calls replaceColumnIDFeatureAndGroup. That method walks every organism's
 * biological tables. For each one it reads the header and raw data through
 * EditBiologicalTableFacade, changes the two IDs and writes the table back. The two helper methods
 * each open and close their own DAO to build their ID streams.
 */
package jp.elvera.update;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.dao.OrganismDao;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.dto.NewBiologicalDTO;
import jp.elvera.framework.IIdentified;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.model.SubioVersion;
import jp.elvera.ui.biologicaltables.EditBiologicalTableFacade;

import org.apache.commons.lang3.ArrayUtils;

public class UpdateV1_22_5287 {

    public void update() {
        SubioPlatformVersionDao dao = DaoFactory.createSubioPlatformVersionDao();
        try {
            dao.open();
            SubioVersion currentVersion = dao.getVersion();
            if (new SubioVersion(1, 22, 5287, SubioVersion.Stability.STABLE).compareTo(currentVersion) < 0) {
                return;
            }
        } finally {
            dao.close();
        }
        replaceColumnIDFeatureAndGroup();
    }

    /**
     * In GFF tables, swaps the column ID of the "feature" column (ID=NAME) with the ID of the "group" column,
     * so that the "group" column gets the ID NAME.
     */
    private void replaceColumnIDFeatureAndGroup() {
        EditBiologicalTableFacade facade = new EditBiologicalTableFacade();
        getOrganismIDStream()
                .forEach(organismID ->
                                 getBiologicalTableIDStream(organismID)
                                         .forEach(biologicalTableID -> {
                                             // A table counts as GFF only when some column has the
                                             // ID NAME and the name feature. Any other table is
                                             // returned from unchanged.
                                             var columns = facade.getHeaderColumn(biologicalTableID);
                                             // Filtering GFF tables
                                             boolean isGff = Arrays.stream(columns)
                                                                   .anyMatch(col -> Objects.equals(col.getID(), "NAME") &&
                                                                                    Objects.equals(col.getName(), "feature"));
                                             if (!isGff) {
                                                 return;
                                             }
                                             // Getting group column and feature column
                                             String[] columnIDs = Arrays.stream(columns).map(ColumnModel::getID).toArray(String[]::new);
                                             // featureIndex is the first column with ID NAME, and
                                             // the group column is the first whose name is group.
                                             // If either is missing, the table is skipped.
                                             int featureIndex = ArrayUtils.indexOf(columnIDs, "NAME");
                                             Optional<SelectableColumnModel> groupColumnOptional = Arrays.stream(columns)
                                                                                                         .filter(col -> Objects.equals(col.getName(), "group"))
                                                                                                         .findFirst();
                                             if (featureIndex == -1 || groupColumnOptional.isEmpty()) {
                                                 return;
                                             }
                                             // The raw data is read while the columns still carry
                                             // their old IDs. The same array is then passed back
                                             // for the write.
                                             Object[][] data = facade.getRawData(biologicalTableID, Arrays.asList(columns));
                                             SelectableColumnModel featureColumn = columns[featureIndex];
                                             SelectableColumnModel groupColumn = groupColumnOptional.get();

                                             // Replacing feature column ID with group column ID
                                             featureColumn.setID(groupColumn.getID());
                                             groupColumn.setID("NAME");

                                             // The columns array has been changed in place, so the
                                             // write pairs the swapped IDs with the data read
                                             // earlier.
                                             facade.updateTableData(biologicalTableID, data, Arrays.asList(columns));

                                         }));
    }

    private Stream<String> getOrganismIDStream() {
        OrganismDao dao = DaoFactory.createOrganismDao();
        try {
            dao.open();
            // The list is fetched while the DAO is open. The returned stream is consumed by the
            // caller after finally has closed the DAO.
            return dao.getOrganismList().stream()
                      .map(IIdentified::getID);
        } finally {
            dao.close();
        }
    }

    private Stream<String> getBiologicalTableIDStream(String organismID) {
        NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
        try {
            dao.open();
            // Called once per organism, so a separate DAO is opened and closed for each one.
            return dao.findAll(organismID).stream()
                      .map(NewBiologicalDTO::getBiologicalTableID);
        } finally {
            dao.close();
        }
    }
}
