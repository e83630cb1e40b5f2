/*
 * Deletes folders directly under the region root whose names match no region ID in the database,
 * for installations whose stored version is not later than 1.22.5266. update() closes the version
 * DAO before any deleting starts. deleteUnnecessaryRegionFolders first gathers the region IDs of
 * every organism and then removes the directories that are not among them.
 */
package jp.elvera.update;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.OrganismDao;
import jp.elvera.dao.RegionDao;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.dto.RegionDTO;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.Organism;
import jp.elvera.model.SubioVersion;

import org.apache.commons.io.FileUtils;

public class UpdateV1_22_5266 {

    public void update() {
        SubioPlatformVersionDao dao = DaoFactory.createSubioPlatformVersionDao();
        try {
            dao.open();
            SubioVersion currentVersion = dao.getVersion();
            if (new SubioVersion(1, 22, 5266, SubioVersion.Stability.STABLE).compareTo(currentVersion) < 0) {
                return;
            }
        } finally {
            dao.close();
        }
        deleteUnnecessaryRegionFolders();
    }

    private void deleteUnnecessaryRegionFolders() {
        List<Organism> organismList = getOrganismList();

        Set<String> regionIDSet;
        RegionDao dao = DaoFactory.createRegionDao();
        try {
            dao.open();
            // The region IDs of all organisms are merged into one set, so a folder is kept if any
            // organism has a region with its name.
            regionIDSet = organismList.stream()
                                      .flatMap(organism -> dao.findAll(organism.getID()).stream())
                                      .map(RegionDTO::getRegionID)
                                      .collect(Collectors.toSet());
        } finally {
            dao.close();
        }

        Path regionRootPath = Paths.get(IOUtils.FOLDER_REGION);
        BiPredicate<Path, BasicFileAttributes> matcher = (path, attr) -> {
            if (regionRootPath == path) {
                return false;
            }
            if (!attr.isDirectory()) {
                return false;
            }
            return !regionIDSet.contains(path.getFileName().toString());
        };
        // Depth 1 limits matching to the root's direct children, and files are not matched. Each
        // unmatched directory is deleted with its contents, and deletion failures are skipped
        // quietly. An IOException from the search itself, for example a missing root, ends the
        // step with nothing reported.
        try (Stream<Path> found = Files.find(regionRootPath, 1, matcher)) {
            found.forEach(p -> FileUtils.deleteQuietly(p.toFile()));
        } catch (IOException ignored) {
        }
    }

    /**
     * Opens its own DAO and closes it before the list is returned.
     */
    private List<Organism> getOrganismList() {
        OrganismDao dao = DaoFactory.createOrganismDao();
        try {
            dao.open();
            return dao.getOrganismList();
        } finally {
            dao.close();
        }
    }
}
