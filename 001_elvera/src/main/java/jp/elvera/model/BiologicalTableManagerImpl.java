/*
 * Keeps at most one loaded biological table as the selected element. It loads that table through
 * the DAO and records its ID under "jp.elvera.lastLoadedBiologicalTable" in the application
 * configuration. load and unload are synchronized and share that selection. A listener registered
 * in the constructor unloads the current table whenever the organism selection changes.
 */
package jp.elvera.model;

import jp.elvera.Subio;
import jp.elvera.dao.BiologicalTableDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.event.OrganismSelectionEvent;
import jp.elvera.event.OrganismSelectionListener;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.model.DefaultBiologicalTableManager;
import jp.elvera.framework.model.IBiologicalTable;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.Validate;

/**
 * BiologicalTableを管理するクラス。
 *
 */
public class BiologicalTableManagerImpl extends DefaultBiologicalTableManager {

    /**
     * 新しいBiologicalTableManagerを作成する。
     */
    public BiologicalTableManagerImpl() {
        // 生物種が変更された時点でロードされているBiologicalTableをunloadする
        OrganismSelectionModel.INSTANCE.addListener(new OrganismSelectionListener() {
            @Override
            public void selectionChanged(OrganismSelectionEvent e) {
                // The currently selected table is unloaded by its own ID, so after an organism
                // change nothing stays selected.
                final IBiologicalTable selectedElement = getSelectedElement();
                if (selectedElement != null) {
                    BiologicalTableManagerImpl.this.unload(selectedElement.getID());
                }
            }
        });
    }

    public synchronized IBiologicalTable load(String biologicalTableID) throws OutOfMemoryError {
        Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
        {
            IBiologicalTable selectedElement = getSelectedElement();
            // Asking again for the table already selected returns it without touching the DAO.
            if (selectedElement != null && biologicalTableID.equals(selectedElement.getID())) {
                return selectedElement;
            }
        }

        BiologicalTableImpl biologicalTable = new BiologicalTableImpl();
        biologicalTable.setID(biologicalTableID);
        BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();
        dao.open(biologicalTableID);
        // close runs in finally, so a failing setData still releases the DAO, and the exception
        // leaves before the selection changes.
        try {
            dao.setData(biologicalTable, biologicalTableID);
        } finally {
            dao.close(biologicalTableID);
        }

        // 同じIDの表が選択されていれば解除する。
        if (biologicalTable != null) {
            // unload only acts when the selected table carries this same ID; otherwise it returns
            // null and leaves the selection as it is.
            unload(biologicalTable.getID());
        }

        // 新しい表を読み出した後でselectedElementに代入する。
        // 例外が発生した場合にselectedElementの値が変化しないようにするため。
        setSelectedElement(biologicalTable);
        // 読み込み成功時には読み込んだリストidを保存する。
        PropertiesConfiguration config = (PropertiesConfiguration) Subio.getConfiguration();
        // Clearing before adding leaves exactly one value for the key, since addProperty on an
        // existing key appends rather than replaces.
        config.clearProperty("jp.elvera.lastLoadedBiologicalTable");
        config.addProperty("jp.elvera.lastLoadedBiologicalTable", biologicalTableID);

        return biologicalTable;
    }

    public synchronized IBiologicalTable unload(String biologicalTableID) {
        Validate.notEmpty(biologicalTableID, "biologicalTableID is null or empty");
        IBiologicalTable selectedElement = getSelectedElement();
        // Returns null when nothing is selected or a different table is selected, so callers get
        // the unloaded table only on a real match.
        if (selectedElement == null) {
            return null;
        }
        if (!biologicalTableID.equals(selectedElement.getID())) {
            return null;
        }
        setSelectedElement(null);
        // 保存した最終読み込みidを削除する
        PropertiesConfiguration config = (PropertiesConfiguration) Subio.getConfiguration();
        // The saved last-loaded ID is removed along with the selection.
        config.clearProperty("jp.elvera.lastLoadedBiologicalTable");
        return selectedElement;
    }
}
