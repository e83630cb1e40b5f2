/*
 * Central place where callers obtain data access objects: every static method constructs and
 * returns a new instance, with no caching and no state kept in the factory. Most methods return an
 * implementation from the database package under its interface, while the getFile… methods return
 * file-system package implementations. Because each call yields a separate object, a caller that
 * opens one must close that same object; two calls never share an instance. Several interfaces
 * have two entry points, such as createImportSamplesDao and getDBImportSamplesDao, which build the
 * same class.
 */
package jp.elvera.dao;

import jp.elvera.dao.database.DBAnnotationsDao;
import jp.elvera.dao.database.DBAssociativeSampleSeriesDao;
import jp.elvera.dao.database.DBBTChromosomesDao;
import jp.elvera.dao.database.DBBiologicalTableDao;
import jp.elvera.dao.database.DBCreateFormatDao;
import jp.elvera.dao.database.DBDatasetDao;
import jp.elvera.dao.database.DBDatasheetSelectedColumnsDao;
import jp.elvera.dao.database.DBEditBiologicalColumnDao;
import jp.elvera.dao.database.DBEditFlagColumnDao;
import jp.elvera.dao.database.DBEditParameterColumnHeaderDao;
import jp.elvera.dao.database.DBEditParameterDataDao;
import jp.elvera.dao.database.DBEditPlatformColumnDao;
import jp.elvera.dao.database.DBEditPlatformDao;
import jp.elvera.dao.database.DBEditSampleColumnDao;
import jp.elvera.dao.database.DBEditSampleInformationDao;
import jp.elvera.dao.database.DBFlagSetDao;
import jp.elvera.dao.database.DBImportSamplesDao;
import jp.elvera.dao.database.DBMeasurementListDao;
import jp.elvera.dao.database.DBMergePlatformDao;
import jp.elvera.dao.database.DBNewBiologicalDao;
import jp.elvera.dao.database.DBNewPlatformDao;
import jp.elvera.dao.database.DBNormalizationProcessDao;
import jp.elvera.dao.database.DBNormalizeParameterDao;
import jp.elvera.dao.database.DBOrganismDao;
import jp.elvera.dao.database.DBPLAnnotationColumnDao;
import jp.elvera.dao.database.DBPathwayDao;
import jp.elvera.dao.database.DBProcessedSignalDataDao;
import jp.elvera.dao.database.DBProfileDao;
import jp.elvera.dao.database.DBRawSampleDataDao;
import jp.elvera.dao.database.DBRegionDao;
import jp.elvera.dao.database.DBSamplePanelColumnDao;
import jp.elvera.dao.database.DBSamplePanelDao;
import jp.elvera.dao.database.DBSequenceDao;
import jp.elvera.dao.database.DBSeriesDao;
import jp.elvera.dao.database.DBSubioPlatformVersionDao;
import jp.elvera.dao.database.DBTrashCanDao;
import jp.elvera.dao.database.DBTreeDao;
import jp.elvera.dao.database.DBUpdateV1_10Dao;
import jp.elvera.dao.database.DBUpdateV1_17Dao;
import jp.elvera.dao.database.DBUpdateV1_6Dao;
import jp.elvera.dao.database.DBUpdateV1_7Dao;
import jp.elvera.dao.database.DBUpdateV1_9_Dao;
import jp.elvera.dao.filesystem.FileImportSamplesDaoImpl;
import jp.elvera.dao.filesystem.FileManageFormatDaoImpl;
import jp.elvera.dao.filesystem.FileNewBiologicalTableDaoImpl;
import jp.elvera.dao.filesystem.FileNewPlatformDaoImpl;
import jp.elvera.dao.filesystem.IFileImportSamplesDao;
import jp.elvera.dao.filesystem.IFileManageFormatDao;
import jp.elvera.dao.filesystem.IFileNewBiologicalTableDao;
import jp.elvera.dao.filesystem.IFileNewPlatformDao;

/**
 * Holds only static methods; the private constructor keeps the class from being instantiated.
 */
public class DaoFactory {

    /**
     * Private default constructor of this class.
     */
    private DaoFactory() {

    }

    /**
     * Returns DBCreateFormatDao typed as CreateFormatDao, so callers depend only on the interface.
     */
    public static CreateFormatDao createCreateFormatDao() {
        return new DBCreateFormatDao();
    }

    public static ImportSamplesDao createImportSamplesDao() {
        return new DBImportSamplesDao();
    }

    /**
     * Builds the same DBImportSamplesDao class as createImportSamplesDao; either may be used, and
     * each call gives its own instance.
     */
    public static ImportSamplesDao getDBImportSamplesDao() {
        return new DBImportSamplesDao();
    }

    /**
     * File-system counterpart for sample import, returned as IFileImportSamplesDao, a type
     * separate from ImportSamplesDao.
     */
    public static IFileImportSamplesDao getFileImportSamplesDao() {
        return new FileImportSamplesDaoImpl();
    }

    /**
     * File-system implementation for new biological tables; its database-side counterpart here is
     * createNewBiologicalDao.
     */
    public static IFileNewBiologicalTableDao getFileNewBiologicalTableDao() {
        return new FileNewBiologicalTableDaoImpl();
    }

    /**
     * MergePlatformDao has only this database-backed factory method.
     */
    public static MergePlatformDao createMergePlatformDao() {
        return new DBMergePlatformDao();
    }

    public static NewBiologicalDao createNewBiologicalDao() {
        return new DBNewBiologicalDao();
    }

    public static NewPlatformDao createNewPlatformDao() {
        return new DBNewPlatformDao();
    }

    /**
     * Same class as createNewPlatformDao, returned as a new instance on each call.
     */
    public static NewPlatformDao getDBNewPlatformDao() {
        return new DBNewPlatformDao();
    }

    /**
     * File-system platform access typed as IFileNewPlatformDao, separate from the database
     * NewPlatformDao above.
     */
    public static IFileNewPlatformDao getFileNewPlatformDao() {
        return new FileNewPlatformDaoImpl();
    }

    /**
     * The only implementation offered for format management files; database-side format creation
     * goes through createCreateFormatDao.
     */
    public static IFileManageFormatDao getFileManageFormatDao() {
        return new FileManageFormatDaoImpl();
    }

    /**
     * Each DAO obtained here declares its own open and close, so connection handling belongs to
     * each returned object.
     */
    public static EditSampleInformationDao createEditSampleInformationDao() {
        return new DBEditSampleInformationDao();
    }

    public static EditPlatformDao createEditPlatformDao() {
        return new DBEditPlatformDao();
    }

    public static EditPlatformColumnDao createEditPlatformColumnDao() {
        return new DBEditPlatformColumnDao();
    }

    public static EditBiologicalColumnDao createEditBiologicalColumnDao() {
        return new DBEditBiologicalColumnDao();
    }

    public static SamplePanelDao createSamplePanelDao() {
        return new DBSamplePanelDao();
    }

    public static SamplePanelColumnDao createSamplePanelColumnDao() {
        return new DBSamplePanelColumnDao();
    }

    public static SeriesDao createSeriesDao() {
        return new DBSeriesDao();
    }

    public static EditSampleColumnDao createEditSampleColumnDao() {
        return new DBEditSampleColumnDao();
    }

    public static EditParameterColumnHeaderDao createEditParameterColumnHeaderDao() {
        return new DBEditParameterColumnHeaderDao();
    }

    public static EditParameterDataDao createEditParameterDataDao() {
        return new DBEditParameterDataDao();
    }

    public static RawSampleDataDao createRawSampleDataDao() {
        return new DBRawSampleDataDao();
    }

    /**
     * Builds a class distinct from createSeriesDao's, for the link between samples and series.
     */
    public static AssociativeSampleSeriesDao createAssociativeSampleSeriesDao() {
        return new DBAssociativeSampleSeriesDao();
    }

    public static AnnotationsDao createAnnotationsDao() {
        return new DBAnnotationsDao();
    }

    public static DatasetDao createDatasetDao() {
        return new DBDatasetDao();
    }

    public static MeasurementListDao createMeasurementListDao() {
        return new DBMeasurementListDao();
    }

    /**
     * Each method in this block is a plain constructor call with no arguments, so any setup is
     * left to the returned object's own methods.
     */
    public static ProcessedSignalDataDao createProcessedSignalDataDao() {
        return new DBProcessedSignalDataDao();
    }

    public static SequenceDao createSequenceDao() {
        return new DBSequenceDao();
    }

    public static TreeDao createTreeDao() {
        return new DBTreeDao();
    }

    public static PLAnnotationColumnDao createPLAnnotationColumnDao() {
        return new DBPLAnnotationColumnDao();
    }

    public static ProfileDao createProfileDao() {
        return new DBProfileDao();
    }

    public static EditFlagColumnDao createEditFlagColumnDao() {
        return new DBEditFlagColumnDao();
    }

    public static NormalizationProcessDao createNormalizationProcessDao() {
        return new DBNormalizationProcessDao();
    }

    public static NormalizeParameterDao createNormalizeParameterDao() {
        return new DBNormalizeParameterDao();
    }

    public static TrashCanDao createTrashCanDao() {
        return new DBTrashCanDao();
    }

    public static DatasheetSelectedColumnsDao createDatasheetSelectedColumnsDao() {
        return new DBDatasheetSelectedColumnsDao();
    }

    public static OrganismDao createOrganismDao() {
        return new DBOrganismDao();
    }

    /**
     * BiologicalTableDao also offers open(String) and close(String) taking a table ID, besides the
     * no-argument forms.
     */
    public static BiologicalTableDao createBiologicalTableDao() {
        return new DBBiologicalTableDao();
    }

    public static BTChromosomesDao createBTChromosomesDao() {
        return new DBBTChromosomesDao();
    }

    public static RegionDao createRegionDao() {
        return new DBRegionDao();
    }

    public static IPathwayDao createPathwayDao() {
        return new DBPathwayDao();
    }

    /**
     * Same pattern for IFlagSetDao with DBFlagSetDao.
     */
    public static IFlagSetDao createFlagSetDao() {
        return new DBFlagSetDao();
    }

    /**
     * From here down, each method returns one DBUpdate… class for the matching UpdateV… interface.
     */
    public static UpdateV1_6Dao createUpdateV1_6Dao() {
        return new DBUpdateV1_6Dao();
    }

    public static SubioPlatformVersionDao createSubioPlatformVersionDao() {
        return new DBSubioPlatformVersionDao();
    }

    public static UpdateV1_7Dao createUpdateV1_7Dao() {
        return new DBUpdateV1_7Dao();
    }

    /**
     * The implementation class name DBUpdateV1_9_Dao carries an extra underscore compared with the
     * UpdateV1_9Dao interface it is returned as.
     */
    public static UpdateV1_9Dao createUpdateV1_9Dao() {
        return new DBUpdateV1_9_Dao();
    }

    public static UpdateV1_10Dao createUpdateV1_10Dao() {
        return new DBUpdateV1_10Dao();
    }

    /**
     * Adding a DAO means adding a method like these that returns the new implementation under its
     * interface.
     */
    public static UpdateV1_17Dao createUpdateV1_17Dao() {
        return new DBUpdateV1_17Dao();
    }

}
