package jp.elvera.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.elvera.dao.AssociativeSampleSeriesDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.DatasetDao;
import jp.elvera.dao.EditFlagColumnDao;
import jp.elvera.dao.EditParameterColumnHeaderDao;
import jp.elvera.dao.EditParameterDataDao;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.EditSampleColumnDao;
import jp.elvera.dao.EditSampleInformationDao;
import jp.elvera.dao.IPathwayDao;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.MeasurementListDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.NormalizeParameterDao;
import jp.elvera.dao.PLAnnotationColumnDao;
import jp.elvera.dao.ProfileDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.dao.TreeDao;
import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ISeries;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.io.FileUtils;

/**
 * Class that export series archive.
 *
 */
public class SeriesArchiveExporter extends PropertyChangeObservable {

    private static final Logger LOGGER = Logger.getLogger(SeriesArchiveExporter.class.getName());

    /**
     * Names of the id files written at the top level of the archive. Each holds one id per line,
     * and a file is absent when its list is empty.
     */
    public static final String COLUMN_ID_FILE = "columnID.txt";
    public static final String SAMPLE_ID_FILE = "sampleID.txt";
    public static final String DATA_SET_ID_FILE = "datasetID.txt";
    public static final String SAMPLE_GROUP_ID_FILE = "sampleGroupID.txt";
    public static final String TREE_ID_FILE = "treeID.txt";
    public static final String PROFILE_ID_FILE = "profileID.txt";
    public static final String MEASUREMENT_LIST_ID_FILE = "measurementListID.txt";
    public static final String PATHWAY_FILE = "Pathway.txt";

    public static final int VERSION_SUBIO_SERIES_ARCHIVE_EARLIER_SUBIO_1_10 = 2;
    private static final int VERSION_SUBIO_SERIES_ARCHIVE_EARLIER_SUBIO_1_11 = 3;
    private static final int VERSION_SUBIO_SERIES_ARCHIVE_EARLIER_SUBIO_1_15 = 4;
    private static final int VERSION_SUBIO_SERIES_ARCHIVE_EARLIER_SUBIO_1_21 = 5;
    /**
     * The current archive version, 6, one above the last listed value. createConfiguration writes
     * it into the archive's properties file.
     */
    public static final int VERSION_SUBIO_SERIES_ARCHIVE
            = VERSION_SUBIO_SERIES_ARCHIVE_EARLIER_SUBIO_1_21 + 1;

    public static final String VERSION_SUBIO_SERIES_ARCHIVE_PROPERTY = "jp.elvera.ssa.version";

    public static final String SUBIO_SERIES_ARCHIVE_PROPERTY_FILE = "ssa.properties";

    public static final String PROGRESS_PROPERTY = "progress";

    /**
     * Must equal the number of notifyProgress calls in exportTo, which is 34 (progress 0 to 33).
     * The last call then reports 97 to 100. Adding or removing a step without updating this leaves
     * the reported progress short of 100 or past it.
     */
    private static final float TOTAL_TASK_COUNT = 34.0F;

    /**
     * Only edit column ids starting with this prefix are written to COLUMN_ID_FILE.
     */
    private static final String COLUMN_ID_PREFIX = "COL";

    private final ISeries series;

    /**
     * Creates a new instance of this class with specified series id.
     *
     * @param seriesId the series id
     */
    public SeriesArchiveExporter(final String seriesId) {
        // The series is read once here. exportTo takes the series id and platform id from it.
        series = getSeries(seriesId);
    }

    /**
     * Export current series archive to a zip file.
     *
     * @param destination zip file path
     * @throws IOException if an I/O error occurs
     */
    public void exportTo(final Path destination)
            throws IOException {

        final String seriesId = series.getID();
        final String platformId = series.getPlatform().getID();

        int progress = 0;

        // clean the temporary working directory
        final Path root = Paths.get(IOUtils.FOLDER_TEMPORARY);
        // Cleaning first matters for two reasons. Every top-level entry of this folder is zipped,
        // so leftovers from an earlier run would end up in the archive. Also, the directory copies
        // below fail if their target already exists.
        FileUtils.cleanDirectory(root.toFile());

        try {
            // create a properties file with version property
            createConfiguration(root.resolve(SUBIO_SERIES_ARCHIVE_PROPERTY_FILE));
            notifyProgress(progress++);

            // get ids of edit columns that belong to the series or its platform
            final List<String> columnIdList = getColumnIdList(platformId, seriesId);
            writeIds(columnIdList, root.resolve(COLUMN_ID_FILE));
            notifyProgress(progress++);

            // get ids of associated samples
            final List<String> sampleIdList = getSampleIdList(seriesId);
            writeIds(sampleIdList, root.resolve(SAMPLE_ID_FILE));
            notifyProgress(progress++);

            final List<String> dataSetIdList = getDataSetIdList(seriesId);
            writeIds(dataSetIdList, root.resolve(DATA_SET_ID_FILE));
            notifyProgress(progress++);

            final List<String> sampleGroupIdList = getSampleGroupIdList(seriesId);
            writeIds(sampleGroupIdList, root.resolve(SAMPLE_GROUP_ID_FILE));
            notifyProgress(progress++);

            // Tree ids are looked up from the data set ids, so this step must stay after those are
            // read.
            final List<String> treeIdList = getTreeIdList(dataSetIdList);
            writeIds(treeIdList, root.resolve(TREE_ID_FILE));
            notifyProgress(progress++);

            final List<String> profileIdList = getProfileIdList(seriesId);
            writeIds(profileIdList, root.resolve(PROFILE_ID_FILE));
            notifyProgress(progress++);

            final List<String> measurementListIdList = getMeasurementListIdList(seriesId);
            writeIds(measurementListIdList, root.resolve(MEASUREMENT_LIST_ID_FILE));
            notifyProgress(progress++);

            // get Pathway ids
            final List<String> pathwayIdList = getPathwayIdList(seriesId);
            notifyProgress(progress++);

            // create dump files from database
            dumpSeriesToSampleRelation(seriesId);
            notifyProgress(progress++);

            dumpDataSets(dataSetIdList);
            notifyProgress(progress++);

            dumpFlagColumns(seriesId);
            notifyProgress(progress++);

            dumpParameterColumns(seriesId);
            notifyProgress(progress++);

            dumpParameterValues(seriesId);
            notifyProgress(progress++);

            dumpPlatformColumns(platformId);
            notifyProgress(progress++);

            dumpSampleColumns(platformId);
            notifyProgress(progress++);

            dumpSampleInformation(sampleIdList);
            notifyProgress(progress++);

            dumpSamples(sampleIdList);
            notifyProgress(progress++);

            dumpMeasurementList(measurementListIdList);
            notifyProgress(progress++);

            dumpPlatforms(platformId);
            notifyProgress(progress++);

            dumpNormalizeParameters(seriesId);
            notifyProgress(progress++);

            dumpPlatformAnnotationColumns(platformId);
            notifyProgress(progress++);

            dumpProfiles(profileIdList);
            notifyProgress(progress++);

            dumpTrees(treeIdList);
            notifyProgress(progress++);

            // The pathway list is written straight to PATHWAY_FILE in the temporary folder.
            // Pathway ids get no id file of their own; they only choose which pathway folders are
            // copied below.
            dumpPathways(seriesId, root.resolve(PATHWAY_FILE));
            notifyProgress(progress++);

            dumpSeries(seriesId);
            notifyProgress(progress++);

            // copy files from folders

            // platform folder
            copyRecursively(Paths.get(IOUtils.FOLDER_PLATFORM, platformId),
                    root.resolve(platformId));
            notifyProgress(progress++);

            // samples folder
            copySamples(Paths.get(IOUtils.FOLDER_SAMPLE), root, sampleIdList);
            notifyProgress(progress++);

            // series folder & files
            copySeries(Paths.get(IOUtils.FOLDER_SERIES, seriesId),
                    root.resolve(seriesId));
            notifyProgress(progress++);

            // measurement list folder
            copySeriesSubItems(Paths.get(IOUtils.FOLDER_SERIES, seriesId, IOUtils.FOLDER_MEASUREMENTLIST),
                    root.resolve(Paths.get(seriesId, IOUtils.FOLDER_MEASUREMENTLIST)),
                    measurementListIdList);
            notifyProgress(progress++);

            // tree folder
            copySeriesSubItems(Paths.get(IOUtils.FOLDER_SERIES, seriesId, IOUtils.FOLDER_TREE),
                    root.resolve(Paths.get(seriesId, IOUtils.FOLDER_TREE)), treeIdList);
            notifyProgress(progress++);

            // profile folder
            copySeriesSubItems(Paths.get(IOUtils.FOLDER_SERIES, seriesId, IOUtils.FOLDER_PROFILE),
                    root.resolve(Paths.get(seriesId, IOUtils.FOLDER_PROFILE)), profileIdList);
            notifyProgress(progress++);

            // pathway folder
            copySeriesSubItems(Paths.get(IOUtils.FOLDER_SERIES, seriesId, IOUtils.FOLDER_PATHWAY),
                    root.resolve(Paths.get(seriesId, IOUtils.FOLDER_PATHWAY)), pathwayIdList);
            notifyProgress(progress++);

            // create and export to zip file
            new ZipUtils().createZip(destination.toString(),
                    Arrays.stream(Objects.requireNonNull(root.toFile().listFiles()))
                            .map(File::getAbsolutePath).toArray(String[]::new));
            notifyProgress(progress++);
        } finally {
            // Runs even when a step throws, so the temporary folder is emptied after both success
            // and failure.
            FileUtils.cleanDirectory(root.toFile());
        }
    }

    /**
     * Get a series from database.
     *
     * @param id series id
     * @return the series
     */
    private ISeries getSeries(final String id) {
        final SeriesDao dao = DaoFactory.createSeriesDao();
        try {
            dao.open();
            return dao.selectByID(id);
        } finally {
            dao.close();
        }
    }

    /**
     * Create a PropertiesConfiguration containing the series archive version property.
     *
     * @param destination configuration file path
     */
    private void createConfiguration(final Path destination) {
        // The file-based builder loads from an existing file, so an empty one is created first.
        if (Files.notExists(destination)) {
            try {
                Files.createFile(destination);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to create file", e);
                // Checked failures are rethrown unchecked. exportTo still empties the temporary
                // folder in its finally block.
                throw new RuntimeException(e);
            }
        }

        final Configurations configs = new Configurations();
        final FileBasedConfigurationBuilder<PropertiesConfiguration> builder
                = configs.propertiesBuilder(destination.toString());

        try {
            final PropertiesConfiguration config = builder.getConfiguration();
            // addProperty appends a value. The folder was just cleaned, so the file ends up with a
            // single version entry.
            config.addProperty(VERSION_SUBIO_SERIES_ARCHIVE_PROPERTY, VERSION_SUBIO_SERIES_ARCHIVE);
            builder.save();
        } catch (ConfigurationException e) {
            LOGGER.log(Level.WARNING, "Failed to create a configuration", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Get ids of edit column headers including edit sample columns, edit platform
     * columns, or edit parameter columns that belong to the series.
     *
     * @param platformId the platform id
     * @param seriesId   the series id
     * @return list of edit column ids
     */
    private List<String> getColumnIdList(final String platformId, final String seriesId) {
        final EditParameterColumnHeaderDao columnHeaderDao = DaoFactory.createEditParameterColumnHeaderDao();
        final EditSampleColumnDao sampleColumnDao = DaoFactory.createEditSampleColumnDao();
        final EditPlatformColumnDao platformColumnDao = DaoFactory.createEditPlatformColumnDao();

        try {
            // get edit parameter column ids from database
            columnHeaderDao.open();
            // Built as an ArrayList because the sample and platform column ids are appended to it
            // afterwards. All three sources are filtered by the same prefix, and duplicates across
            // them are kept.
            final List<String> list = Arrays.stream(columnHeaderDao.selectColumnIDsBySeries(seriesId))
                    .filter(id -> id.startsWith(COLUMN_ID_PREFIX))
                    .collect(Collectors.toCollection(ArrayList::new));
            // get edit sample column ids from database
            sampleColumnDao.open();
            list.addAll(Arrays.stream(sampleColumnDao.selectColumnIDsByPL(platformId))
                    .filter(id -> id.startsWith(COLUMN_ID_PREFIX))
                    .collect(Collectors.toList()));
            // get edit platform column ids from database
            platformColumnDao.open();
            list.addAll(Arrays.stream(platformColumnDao.selectColumnIDsByPL(platformId))
                    .filter(id -> id.startsWith(COLUMN_ID_PREFIX))
                    .collect(Collectors.toList()));
            return list;
        } finally {
            columnHeaderDao.close();
            sampleColumnDao.close();
            platformColumnDao.close();
        }
    }

    /**
     * Get ids of associated samples.
     *
     * @param seriesId the series id
     * @return list of sample ids
     */
    private List<String> getSampleIdList(final String seriesId) {
        final AssociativeSampleSeriesDao dao = DaoFactory.createAssociativeSampleSeriesDao();
        try {
            dao.open();
            return Arrays.asList(dao.selectAssociativeSampleSeries(seriesId));
        } finally {
            dao.close();
        }
    }

    /**
     * Get ids of data sets that belong to the series.
     *
     * @param seriesId the series id
     * @return list of data set ids
     */
    private List<String> getDataSetIdList(final String seriesId) {
        final DatasetDao dao = DaoFactory.createDatasetDao();
        try {
            dao.open();
            return Arrays.asList(dao.selectDatasetIDsBySeries(seriesId));
        } finally {
            dao.close();
        }
    }

    /**
     * Get ids of sample groups that belong to the series.
     *
     * @param seriesId the series id
     * @return list of sample group ids
     */
    private List<String> getSampleGroupIdList(final String seriesId) {
        final DatasetDao dao = DaoFactory.createDatasetDao();
        try {
            dao.open();
            return Arrays.asList(dao.selectSampleGroupIDsBySeries(seriesId));
        } finally {
            dao.close();
        }
    }

    /**
     * Get ids of trees that associated with data sets in the series.
     *
     * @param dataSetIdList list of data set ids
     * @return list of tree ids
     */
    private List<String> getTreeIdList(final List<String> dataSetIdList) {
        final TreeDao dao = DaoFactory.createTreeDao();
        try {
            dao.open();
            return Arrays.asList(dao.selectTreeIDsByDatasets(dataSetIdList.toArray(new String[0])));
        } finally {
            dao.close();
        }
    }

    /**
     * Get ids of profiles that belong to the series.
     *
     * @param seriesId the series id
     * @return list of profile ids
     */
    private List<String> getProfileIdList(final String seriesId) {
        final ProfileDao dao = DaoFactory.createProfileDao();
        try {
            dao.open();
            return Arrays.asList(dao.selectProfileIDsBySeries(seriesId));
        } finally {
            dao.close();
        }
    }

    /**
     * Get ids of measurement lists that belong to the series.
     *
     * @param seriesId the series id
     * @return list of measurement list ids
     */
    private List<String> getMeasurementListIdList(final String seriesId) {
        final MeasurementListDao dao = DaoFactory.createMeasurementListDao();
        try {
            dao.open();
            return Arrays.asList(dao.selectMeasurementListIDsBySeries(seriesId));
        } finally {
            dao.close();
        }
    }

    /**
     * Get Pathway ids from database.
     *
     * @param seriesId the series id
     * @return list of Pathway ids
     */
    private List<String> getPathwayIdList(final String seriesId) {
        final IPathwayDao dao = DaoFactory.createPathwayDao();
        try {
            dao.open();
            return dao.getActiveIDListInSeries(seriesId);
        } finally {
            dao.close();
        }

    }

    /**
     * Write ids to dump files.
     *
     * @param idList      list of ids
     * @param destination dump file path
     * @throws IOException if an I/O error occurs
     */
    private void writeIds(final List<String> idList, final Path destination)
            throws IOException {
        // do nothing if list is empty
        if (idList.isEmpty()) {
            return;
        }

        // An empty list creates no file at all, so a missing id file means there were no ids.
        // FileWriter uses the default charset, and println ends each id with the platform line
        // separator.
        try (PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(destination.toFile())))) {
            idList.forEach(pw::println);
        }
    }

    private void dumpSeriesToSampleRelation(final String seriesId) {
        final AssociativeSampleSeriesDao dao = DaoFactory.createAssociativeSampleSeriesDao();
        try {
            dao.open();
            dao.exportDataToFile(seriesId);
        } finally {
            dao.close();
        }
    }

    private void dumpDataSets(final List<String> dataSetIdList) {
        // do nothing if data set list is empty
        if (dataSetIdList.isEmpty()) {
            return;
        }

        final String[] ids = dataSetIdList.toArray(new String[0]);
        final DatasetDao dao = DaoFactory.createDatasetDao();
        try {
            dao.open();
            dao.exportDatasetsToFile(ids);
            dao.exportDatasetParametersToFile(ids);
            dao.exportDatasetParameterValuesToFile(ids);
            dao.exportSampleGroupSeqsToFile(ids);
            dao.exportSampleGroupToSamplesToFile(ids);
        } finally {
            dao.close();
        }
    }

    private void dumpFlagColumns(final String seriesId) {
        final EditFlagColumnDao dao = DaoFactory.createEditFlagColumnDao();
        try {
            dao.open();
            dao.exportDataToFile(seriesId);
        } finally {
            dao.close();
        }
    }

    private void dumpParameterColumns(final String seriesId) {
        final EditParameterColumnHeaderDao dao = DaoFactory.createEditParameterColumnHeaderDao();
        try {
            dao.open();
            dao.exportDataToFile(seriesId);
        } finally {
            dao.close();
        }
    }

    private void dumpParameterValues(final String seriesId) {
        final EditParameterDataDao dao = DaoFactory.createEditParameterDataDao();
        try {
            dao.open();
            dao.exportDataToFile(seriesId);
        } finally {
            dao.close();
        }
    }

    private void dumpPlatformColumns(final String platformId) {
        final EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
        try {
            dao.open();
            dao.exportDataToFile(platformId);
        } finally {
            dao.close();
        }
    }

    private void dumpSampleColumns(final String platformId) {
        final EditSampleColumnDao dao = DaoFactory.createEditSampleColumnDao();
        try {
            dao.open();
            dao.exportDataToFile(platformId);
        } finally {
            dao.close();
        }
    }

    private void dumpSampleInformation(final List<String> sampleIdList) {
        // do nothing if sample id list is empty
        if (sampleIdList.isEmpty()) {
            return;
        }

        final EditSampleInformationDao dao = DaoFactory.createEditSampleInformationDao();
        try {
            dao.open();
            dao.exportDataToFile(sampleIdList.toArray(new String[0]));
        } finally {
            dao.close();
        }
    }

    private void dumpSamples(final List<String> sampleIdList) {
        // do nothing if list is empty
        if (sampleIdList.isEmpty()) {
            return;
        }

        final ImportSamplesDao dao = DaoFactory.createImportSamplesDao();
        try {
            dao.open();
            dao.exportDataToFile(sampleIdList.toArray(new String[0]));
        } finally {
            dao.close();
        }
    }

    private void dumpMeasurementList(final List<String> measurementListIdList) {
        // do nothing if measurement list id list is empty
        if (measurementListIdList.isEmpty()) {
            return;
        }

        final String[] ids = measurementListIdList.toArray(new String[0]);
        final MeasurementListDao dao = DaoFactory.createMeasurementListDao();
        try {
            dao.open();
            dao.exportMeasurementListToFile(ids);
            dao.exportMeasurementListDataToFile(ids);
        } finally {
            dao.close();
        }
    }

    private void dumpPlatforms(final String platformId) {
        final NewPlatformDao dao = DaoFactory.createNewPlatformDao();
        try {
            dao.open();
            dao.exportDataToFile(platformId);
        } finally {
            dao.close();
        }
    }

    private void dumpNormalizeParameters(final String seriesId) {
        final NormalizeParameterDao dao = DaoFactory.createNormalizeParameterDao();
        try {
            dao.open();
            dao.exportDataToFile(seriesId);
        } finally {
            dao.close();
        }
    }

    private void dumpPlatformAnnotationColumns(final String platformId) {
        final PLAnnotationColumnDao dao = DaoFactory.createPLAnnotationColumnDao();
        try {
            dao.open();
            dao.exportDataToFile(platformId);
        } finally {
            dao.close();
        }
    }

    private void dumpProfiles(final List<String> profileIdList) {
        // do nothing if profile id list is empty
        if (profileIdList.isEmpty()) {
            return;
        }

        final String[] ids = profileIdList.toArray(new String[0]);
        final ProfileDao dao = DaoFactory.createProfileDao();
        try {
            dao.open();
            dao.exportProfileToFile(ids);
            dao.exportProfileDataToFile(ids);
        } finally {
            dao.close();
        }
    }

    private void dumpTrees(final List<String> treeIdList) {
        // do nothing if tree id list is empty
        if (treeIdList.isEmpty()) {
            return;
        }

        final String[] ids = treeIdList.toArray(new String[0]);
        final TreeDao dao = DaoFactory.createTreeDao();
        try {
            dao.open();
            dao.exportMeasurementTreeToFile(ids);
            dao.exportSampleTreeToFile(ids);
            dao.exportTreeToFile(ids);
            dao.exportTreeLeafOrderToFile(ids);
        } finally {
            dao.close();
        }
    }

    private void dumpPathways(final String seriesId, final Path destination)
            throws FileNotFoundException {
        final IPathwayDao dao = DaoFactory.createPathwayDao();
        try {
            dao.open();
            try (FileOutputStream out = new FileOutputStream(destination.toFile())) {
                dao.exportListTo(out, DataFormat.TEXT_TAB_DELIMITED, seriesId);
            } catch (FileNotFoundException e) {
                throw e;
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to close file", e);
                throw new RuntimeException(e);
            }
        } finally {
            dao.close();
        }
    }

    private void dumpSeries(final String seriesId) {
        final SeriesDao dao = DaoFactory.createSeriesDao();
        try {
            dao.open();
            dao.exportDataToFile(seriesId);
        } finally {
            dao.close();
        }
    }

    /**
     * Recursively copy specified samples.
     *
     * @param source        source directory
     * @param destination   target directory
     * @param sampleIdList list of sample ids
     * @throws IOException if an I/O error occurs
     */
    private void copySamples(final Path source, final Path destination,
                             final List<String> sampleIdList)
            throws IOException {
        for (final String id : sampleIdList) {
            // A sample without a folder is skipped, because copyRecursively returns when its
            // source is missing.
            copyRecursively(source.resolve(id), destination.resolve(id));
        }
    }

    /**
     * Recursively copy a directory of the series with exception of specific directories.
     *
     * @param source      source directory
     * @param destination target directory
     * @throws IOException if an I/O error occurs
     */
    static void copySeries(final Path source, final Path destination)
            throws IOException {
        // do nothing if source directory does not exist
        if (!source.toFile().exists()) {
            return;
        }

        // The measurement list, tree, profile and pathway folders are skipped here.
        // copySeriesSubItems copies them afterwards, taking only the listed ids.
        Files.walkFileTree(source, new FileVisitor<Path>() {

            @Override
            public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs)
                    throws IOException {
                // exception directories
                if (Stream.of(IOUtils.FOLDER_MEASUREMENTLIST, IOUtils.FOLDER_TREE,
                        IOUtils.FOLDER_PROFILE, IOUtils.FOLDER_PATHWAY)
                        .anyMatch(name -> {
                            try {
                                // isSameFile throws when one of the named folders does not exist.
                                // That counts as no match, so the directory being visited is still
                                // copied.
                                return Files.isSameFile(source.resolve(name), dir);
                            } catch (final IOException e) {
                                return false;
                            }
                        })) {
                    return FileVisitResult.SKIP_SUBTREE;
                }

                // Copying a directory creates it empty. Directories are visited before their
                // contents, so the parent always exists by the time a file is copied. Without
                // REPLACE_EXISTING, this fails if the target already exists.
                Files.copy(dir, destination.resolve(source.relativize(dir)));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs)
                    throws IOException {
                // exception file
                if (file.getFileName().toString().equals("intermediate.signal")) {
                    return FileVisitResult.CONTINUE;
                }

                Files.copy(file, destination.resolve(source.relativize(file)));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(final Path file, final IOException exc) {
                // A file that cannot be read is left out of the archive and raises no error.
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) {
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Recursively copy a target directory.
     *
     * @param source      source directory
     * @param destination target directory
     * @throws IOException if an I/O error occurs
     */
    private void copyRecursively(final Path source, final Path destination)
            throws IOException {
        // do nothing if source directory does not exist
        if (!source.toFile().exists()) {
            return;
        }

        Files.walkFileTree(source, new FileVisitor<Path>() {

            @Override
            public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs)
                    throws IOException {
                // Creates the folder empty before its files are visited. If source is a plain
                // file, relativize yields an empty path and the file is copied to destination
                // itself.
                Files.copy(dir, destination.resolve(source.relativize(dir)));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs)
                    throws IOException {
                Files.copy(file, destination.resolve(source.relativize(file)));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(final Path file, final IOException exc) {
                // Unreadable entries are dropped silently, as in copySeries.
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) {
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Recursively copy the series sub items (e.g. measurement list, pathway,
     * profile, or tree) within the series.
     *
     * @param source      source directory
     * @param destination target directory
     * @param itemIdList  list of ids of items
     * @throws IOException if an I/O error occurs
     */
    private void copySeriesSubItems(final Path source, final Path destination,
                                    final List<String> itemIdList)
            throws IOException {
        // do nothing if source directory does not exist
        if (!source.toFile().exists()) {
            return;
        }

        // create the same directory as source in destination
        Files.copy(source, destination);

        // recursively copy all items directories
        for (final String id : itemIdList) {
            // The Files.copy above only creates an empty folder. Its parent, the series folder
            // under the temporary folder, must already have been made by copySeries. Items whose
            // ids are not in itemIdList are left out of the archive.
            copyRecursively(source.resolve(id), destination.resolve(id));
        }
    }

    /**
     * Notify progress to all observers.
     *
     * @param progress the progress
     */
    private void notifyProgress(final int progress) {
        // The division runs in float because TOTAL_TASK_COUNT is a float, and the result is then
        // truncated. Progress 0 reports 0 to 2, and progress 16 reports 47 to 50. Each step is
        // about 2.94 points, so the old and new values always differ.
        firePropertyChange(PROGRESS_PROPERTY,
                (int) (100 * progress / TOTAL_TASK_COUNT),
                (int) (100 * (progress + 1) / TOTAL_TASK_COUNT));
    }

}
