/*
 * Moves the last loaded genome ID in the application configuration from an old property key to a
 * new one, for installations whose stored version is not later than 1.22.5188. update() checks the
 * version through the DAO, calls rewriteSubioSettings, and closes the DAO in finally.
 */
package jp.elvera.update;

import jp.elvera.Subio;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.model.SubioVersion;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.PropertiesConfigurationLayout;
import org.apache.commons.lang3.StringUtils;

public class UpdateV1_22_5188 {

    public void update() {
        SubioPlatformVersionDao dao = DaoFactory.createSubioPlatformVersionDao();
        try {
            dao.open();
            SubioVersion currentVersion = dao.getVersion();
            if (new SubioVersion(1, 22, 5188, SubioVersion.Stability.STABLE).compareTo(currentVersion) < 0) {
                return;
            }
            rewriteSubioSettings();
        } finally {
            dao.close();
        }
    }

    /**
     * Renames {@code jp.elvera.lastLoadedBiologicalTable} to {@code jp.elvera.lastLoadedGenome}.
     */
    private void rewriteSubioSettings() {
        PropertiesConfiguration config = (PropertiesConfiguration) Subio.getConfiguration();
        String oldKey = "jp.elvera.lastLoadedBiologicalTable";
        String newKey = "jp.elvera.lastLoadedGenome";
        String genomeId = config.getString(oldKey);
        // A missing or empty old value leaves the configuration untouched, so the new key is never
        // created empty.
        if (StringUtils.isEmpty(genomeId)) {
            return;
        }
        config.clearProperty(oldKey);
        PropertiesConfigurationLayout layout = config.getLayout();
        // The comment and the single blank line before the new key only affect the layout of the
        // properties when they are written out.
        layout.setComment(newKey, String.join(System.lineSeparator(),
                                              "Last loaded genome's ID.",
                                              "If this property is set, it is loaded on startup."));
        layout.setBlancLinesBefore(newKey, 1);
        config.setProperty(newKey, genomeId);
    }

}
