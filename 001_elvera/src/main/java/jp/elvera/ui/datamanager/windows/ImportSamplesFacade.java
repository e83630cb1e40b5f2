/*
 * Backs the sample-import window. It reads sample header rows through the file DAO, or takes a
 * parsed search hit, and registers any column names the platform lacks. It also reactivates
 * inactive columns and stores one value row per column for the sample. Each DAO-backed method gets
 * a fresh DAO from DaoFactory, opens it and closes it in a finally block, so no DAO stays open
 * past the call that opened it. Building the facade creates the import folders, and importFinalize
 * later empties the temporary one.
 */
package jp.elvera.ui.datamanager.windows;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.AnnotationsDao;
import jp.elvera.dao.CreateFormatDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditSampleColumnDao;
import jp.elvera.dao.EditSampleInformationDao;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.SequenceDao;
import jp.elvera.dao.filesystem.IFileImportSamplesDao;
import jp.elvera.exception.ExceptionHandler;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.model.FormatModel;
import jp.elvera.model.gdc.response.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * インポートウィンドウのファサードクラス.
 */
public class ImportSamplesFacade {
    /**
     * Used for the FINE dump of search hits and for SEVERE reports when the temporary folder
     * cannot be cleaned.
     */
    private static final Logger LOGGER = Logger.getLogger(ImportSamplesFacade.class.getName());

    private final IFileImportSamplesDao fileDao;

    public ImportSamplesFacade() {
        this.fileDao = DaoFactory.getFileImportSamplesDao();
        // Runs in the constructor, the only caller of folderExistCheck in this class, so the
        // folders exist before any import method on this instance runs.
        this.folderExistCheck();
    }

    /**
     * soft, ssm, csvファイルの改行までの情報を抽出する.
     * @param filePath 対象ファイル
     * @return サンプルごとの情報
     * @throws Exception 例外
     */
    private Object[][] getSampleInformation(String filePath) throws Exception {
        // Returns an empty array when the read fails with an IOException, because the exception is
        // passed to the handler and not rethrown.
        Object[][] data = null;
        // A local DAO shadows the field, so each call opens and closes its own reader. close runs
        // even when setData or open throw. Exceptions other than IOException propagate to the
        // caller.
        IFileImportSamplesDao fileDao = DaoFactory.getFileImportSamplesDao();
        try {
            fileDao.setData(filePath);
            fileDao.open();
            data = fileDao.getSampleInformation();
        } catch (IOException e) {
            ExceptionHandler.dispatchException(e);
            data = new Object[0][];
        } finally {
            fileDao.close();
        }
        return data;
    }

    /**
     * ソフトファイルの場合こちらのメソッドへ通す.
     *
     * @param filePath ソフトファイル
     * @return ファイルパス
     */
    public String[] splitSoftFile(String filePath) throws Exception {
        // Stays null when the path ends with neither "soft" nor "ssm" or when reading fails, so
        // callers must expect null rather than an empty array. The suffix test is case-sensitive,
        // so a name ending in ".SOFT" is not split.
        String[] fileName = null;
        IFileImportSamplesDao fileDao = DaoFactory.getFileImportSamplesDao();
        try {
            fileDao.setData(filePath);
            fileDao.open();
            // Both suffixes lead to the same split call; the suffix only decides whether the file
            // is split at all.
            if (filePath.endsWith("soft")) {
                fileName = fileDao.splitSoftFile();
            }
            if (filePath.endsWith("ssm")) {
                fileName = fileDao.splitSoftFile();
            }
        } catch (IOException e) {
            // The exception goes to the handler and is not rethrown, so the method then returns
            // null.
            ExceptionHandler.dispatchException(e);
        } finally {
            fileDao.close();
        }
        return fileName;
    }

    /**
     * サンプル情報カラムを取得して追加.
     *
     * @param platformID プラットフォームID
     * @param fileName ファイル名
     * @param filePath サンプルファイルヘッダー情報抽出させる
     * @param sampleID サンプルID
     */
    public void generateSampleInformationColumn(String platformID, String fileName, String filePath, String sampleID)
            throws Exception {
        // Offset that turns a file row index into a column position: row i gets position i + 7, so
        // the first header row gets 7 and the fourth gets 10.
        final int FIXED_COLUMN = 6;
        Set<Object> existEditSampleColumnList = new HashSet<>();
        Set<Object> nonActiveEditSampleColumnList = new HashSet<>();
        String prechomp = null;
        // The same DAO object is opened twice: once to read the existing columns before the file
        // is parsed, and again to write the new columns and read their IDs.
        EditSampleColumnDao dao = DaoFactory.createEditSampleColumnDao();
        //EditSampleColumnで条件一致したカラム情報取得
        Object[][] columns = null;
        try {
            dao.open();
            columns = dao.getColumnsInPL(platformID);
        } finally {
            dao.close();
        }
        // Each row from getColumnsInPL has the column name at index 2 and the active flag at index
        // 5. The cast to int needs the flag to arrive as an Integer, or a ClassCastException ends
        // the import before anything is written.
        for (int i = 0; i < columns.length; i++) {
            //サンプルカラム名リスト(含まれる全部。isActive切ってるものも)
            existEditSampleColumnList.add(columns[i][2]);
            //isActiveが0のリスト
            if ((int) columns[i][5] == 0) {
                nonActiveEditSampleColumnList.add(columns[i][2]);
            }
        }
        //サンプルの初めから改行までを取得(soft)
        Object[][] data = this.getSampleInformation(filePath);
        // Each header row's first cell holds a name prefixed by '!'. StringUtils.substringAfter
        // keeps the text after the first '!', so "!Sample_title" becomes "Sample_title", and a
        // cell with no '!' becomes an empty string.
        List<Object[]> list = new ArrayList<>();
        List<String> updateActivelist = new ArrayList<>();
        //取得したサンプル情報の個数をループ
        for (int i = 0; i < data.length; i++) {
            //!を取り除く
            prechomp = StringUtils.substringAfter((String) data[i][0], "!");
            //EditSampleColumnに存在しなかったら新しいカラムを追加　さらに存在するカラムの場合は手持ちのリストとつき合わせし、IsActiveが非活性の場合アクティブにさせる
            if (!existEditSampleColumnList.contains(prechomp)) {
                // The name joins the set at once, so a name repeated in the file is inserted as a
                // column only on its first row; later rows with that name fall to the else branch.
                existEditSampleColumnList.add(prechomp);
                Object[] record = new Object[4];
                record[0] = platformID;
                record[1] = prechomp;
                // The position comes from the row index in the file, not from the count of new
                // columns. With ten rows where only row 4 is new, that column gets position 11.
                record[2] = (i + FIXED_COLUMN) + 1;
                // Record layout for a new column: platform ID, name, position, and "0" as the
                // initial flag.
                record[3] = "0";
                list.add(record);
            } else {
                if (nonActiveEditSampleColumnList.contains(prechomp)) {
                    updateActivelist.add(prechomp);
                }
            }
        }
        Object[][] sampleColumn = list.toArray(new Object[list.size()][]);
        list = null;
        Map<String, String> columnNameIDMap = null;
        try {
            // The inserts, the activation update and the ID lookup share one open session, in that
            // order. getColumnNameIDMap therefore already sees the columns just added and can map
            // every name from the file to its ID.
            dao.open();
            for (int i = 0; i < sampleColumn.length; i++) {
                dao.insertData(sampleColumn[i]);
            }
            // Flag 1 marks the listed existing columns active again; the array is empty when none
            // of the file's names were inactive.
            dao.updateActiveFlagByColumnID(platformID, updateActivelist.toArray(new String[]{}), 1);
            //ロードしてくるカラムidを取得
            columnNameIDMap = dao.getColumnNameIDMap(platformID);

        } finally {
            dao.close();
        }
        String nextchomp = null;
        list = new ArrayList<>();
        StringBuilder buff = new StringBuilder();
        // Builds one value record per run of consecutive rows sharing a name. Each row except the
        // last in a run appends its value to buff, and the run's last row emits the record.
        // Example: rows !A x, !A y, !B z give A = "x///y" at position 8 (the index of the run's
        // last row plus 7) and B = "z" at position 9. A name that reappears after a different name
        // starts a new run and gets a second record.
        for (int i = 0; i < data.length; i++) {
            //!を取り除く
            prechomp = StringUtils.substringAfter((String) data[i][0], "!");
            if (i < data.length - 1) {
                //!を取り除く
                nextchomp = StringUtils.substringAfter((String) data[i + 1][0], "!");
                // The first pass added every name from the file to this set, so this test holds
                // for each row and no row is skipped.
                if (existEditSampleColumnList.contains(prechomp)) {
                    //次のデータをとってきて同じデータがある場合、///をつけてbuffに追加
                    if (!nextchomp.equals(prechomp)) {
                        Object[] record = new Object[5];
                        record[0] = platformID;
                        record[1] = sampleID;
                        record[2] = columnNameIDMap.get(prechomp);
                        record[3] = (i + FIXED_COLUMN) + 1;
                        // A row with only a name cell adds no value of its own; the record then
                        // carries what buff collected, which is an empty string for a lone bare
                        // row.
                        if (data[i].length > 1) {
                            if (buff != null) {
                                record[4] = buff.toString() + data[i][1];
                            } else {
                                record[4] = data[i][1];
                            }
                        } else {
                            if (buff != null) {
                                record[4] = buff.toString();
                            } else {
                                record[4] = null;
                            }
                        }
                        list.add(record);
                        // A fresh builder starts the next run so values never leak across names.
                        buff = new StringBuilder();
                    } else {
                        if (data[i].length > 1) {
                            // The separator follows each buffered value, and the run's last value
                            // is appended when the record is built, so the joined text has no
                            // trailing "///". Bare rows inside a run add nothing.
                            buff.append(data[i][1] + "///");
                        }
                    }
                }
            } else {
                // The final row always closes its run because there is no next row to compare. Its
                // value is joined to anything buffered from preceding rows with the same name.
                if (existEditSampleColumnList.contains(prechomp)) {
                    Object[] record = new Object[5];
                    record[0] = platformID;
                    record[1] = sampleID;
                    record[2] = columnNameIDMap.get(prechomp);
                    record[3] = (i + FIXED_COLUMN) + 1;
                    if (data[i].length > 1) {
                        if (buff != null) {
                            record[4] = buff.toString() + data[i][1];
                        } else {
                            record[4] = data[i][1];
                        }
                    } else {
                        if (buff != null) {
                            record[4] = buff.toString();
                        } else {
                            record[4] = null;
                        }
                    }
                    list.add(record);
                    buff = null;
                }
            }
        }
        // All value records go to the information table in one insertData call; if the file gave
        // no rows, the array is empty.
        Object[][] sampleData = list.toArray(new Object[list.size()][]);
        EditSampleInformationDao dao2 = DaoFactory.createEditSampleInformationDao();
        try {
            dao2.open();
            dao2.insertData(sampleData);
        } finally {
            dao2.close();
        }
    }

    /**
     * サンプル情報カラムを取得して追加。
     * @param platformID Specify the platform ID.
     * @param hit A search hit.
     * @param sampleID Sample ID.
     */
    public void generateSampleInformationColumn(String platformID, Files.Hit hit, String sampleID) {
        // Here the offset is 7, so positions start at 8: the entry at zero-based index n gets
        // position n + 8.
        final int FIXED_COLUMN = 7;
        
        // The whole hit is serialized to indented JSON with Gson and logged at FINE level.
        LOGGER.log(Level.FINE, new GsonBuilder().setPrettyPrinting().create().toJson(hit));

        /** サンプル情報テーブル用カラムマップ */
        Map<String, String> data = new LinkedHashMap<String, String>() {
            {
                // Each nested object is the first element of its list, or a newly built blank
                // instance when the list is empty or the reference is null. This lets the puts
                // read fields without null checks at every level. hit.analysis and every list used
                // here must be non-null, since isEmpty is called on them directly.
                jp.elvera.model.gdc.response.Files.Hit.Analysis analysis = hit.analysis;

                // Only the first element counts: a case with three samples contributes only the
                // first sample's fields, and the same holds at every level below.
                Files.Hit.Analysis.InputFile inputFile = analysis.input_files.isEmpty()
                        ? new Files.Hit.Analysis.InputFile() : analysis.input_files.get(0);

                Files.Hit.Case kase = hit.cases.isEmpty()
                        ? new Files.Hit.Case() : hit.cases.get(0);

                Files.Hit.Case.Demographic demographic = kase.demographic == null
                        ? new Files.Hit.Case.Demographic() : kase.demographic;

                Files.Hit.Case.Diagnosis diagnosis = kase.diagnoses.isEmpty()
                        ? new Files.Hit.Case.Diagnosis() : kase.diagnoses.get(0);

                Files.Hit.Case.Diagnosis.Treatment treatment = diagnosis.treatments.isEmpty()
                        ? new Files.Hit.Case.Diagnosis.Treatment() : diagnosis.treatments.get(0);

                Files.Hit.Case.Exposure exposure = kase.exposures.isEmpty()
                        ? new Files.Hit.Case.Exposure() : kase.exposures.get(0);

                Files.Hit.Case.Project project = kase.project == null
                        ? new Files.Hit.Case.Project() : kase.project;

                Files.Hit.Case.Project.Program program = project.program == null
                        ? new Files.Hit.Case.Project.Program() : project.program;

                Files.Hit.Case.Sample sample = kase.samples.isEmpty()
                        ? new Files.Hit.Case.Sample() : kase.samples.get(0);

                Files.Hit.Case.Sample.Portion portion = sample.portions.isEmpty()
                        ? new Files.Hit.Case.Sample.Portion() : sample.portions.get(0);

                Files.Hit.Case.Sample.Portion.Analyte analyte = portion.analytes.isEmpty()
                        ? new Files.Hit.Case.Sample.Portion.Analyte() : portion.analytes.get(0);

                Files.Hit.Case.Sample.Portion.Analyte.Aliquot aliquot = analyte.aliquots.isEmpty()
                        ? new Files.Hit.Case.Sample.Portion.Analyte.Aliquot() : analyte.aliquots.get(0);

                Files.Hit.Case.Sample.Portion.Analyte.Aliquot.Center center = aliquot.center == null
                        ? new Files.Hit.Case.Sample.Portion.Analyte.Aliquot.Center() : aliquot.center;

                Files.Hit.Case.Sample.Portion.Slide slide = portion.slides.isEmpty()
                        ? new Files.Hit.Case.Sample.Portion.Slide() : portion.slides.get(0);

                Files.Hit.Case.TissueSourceSite tissueSourceSite = kase.tissue_source_site == null
                        ? new Files.Hit.Case.TissueSourceSite() : kase.tissue_source_site;

                // Keys are dotted paths into the hit and become the column names. Values are
                // stored as they are, null included, so every key gets an entry even when the hit
                // lacks that field.
                put("data_type", hit.data_type);
                put("experimental_strategy", hit.experimental_strategy);
                put("file_id", hit.file_id);
                put("file_name", hit.file_name);
                put("platform", hit.platform);

                put("analysis.workflow_type", analysis.workflow_type);
                put("analysis.workflow_version", analysis.workflow_version);

                put("analysis.input_files.data_category", inputFile.data_category);
                put("analysis.input_files.data_format", inputFile.data_format);
                put("analysis.input_files.data_type", inputFile.data_type);
                put("analysis.input_files.platform", inputFile.platform);
                put("analysis.input_files.state", inputFile.state);

                // An empty associated_entities list gives a null value.
                put("associated_entities.entity_submitter_id", hit.associated_entities.isEmpty()
                        ? null : hit.associated_entities.get(0).entity_submitter_id);

                put("cases.case_id", kase.case_id);
                put("cases.submitter_id", kase.submitter_id);

                put("cases.demographic.ethnicity", demographic.ethnicity);
                put("cases.demographic.gender", demographic.gender);
                put("cases.demographic.race", demographic.race);
                put("cases.demographic.state", demographic.state);
                put("cases.demographic.year_of_birth", demographic.year_of_birth);
                put("cases.demographic.year_of_death", demographic.year_of_death);

                put("cases.diagnoses.age_at_diagnosis", diagnosis.age_at_diagnosis);
                put("cases.diagnoses.classification_of_tumor", diagnosis.classification_of_tumor);
                put("cases.diagnoses.days_to_death", diagnosis.days_to_death);
                put("cases.diagnoses.days_to_last_follow_up", diagnosis.days_to_last_follow_up);
                put("cases.diagnoses.days_to_recurrence", diagnosis.days_to_recurrence);
                put("cases.diagnoses.last_known_disease_status", diagnosis.last_known_disease_status);
                put("cases.diagnoses.morphology", diagnosis.morphology);
                put("cases.diagnoses.primary_diagnosis", diagnosis.primary_diagnosis);
                put("cases.diagnoses.prior_malignancy", diagnosis.prior_malignancy);
                put("cases.diagnoses.progression_or_recurrence", diagnosis.progression_or_recurrence);
                put("cases.diagnoses.site_of_resection_or_biopsy", diagnosis.site_of_resection_or_biopsy);
                put("cases.diagnoses.state", diagnosis.state);
                put("cases.diagnoses.tissue_or_organ_of_origin", diagnosis.tissue_or_organ_of_origin);
                put("cases.diagnoses.tumor_grade", diagnosis.tumor_grade);
                put("cases.diagnoses.tumor_stage", diagnosis.tumor_stage);
                put("cases.diagnoses.vital_status", diagnosis.vital_status);

                put("cases.diagnoses.treatments.days_to_treatment", treatment.days_to_treatment);
                put("cases.diagnoses.treatments.therapeutic_agents", treatment.therapeutic_agents);
                put("cases.diagnoses.treatments.treatment_intent_type", treatment.treatment_intent_type);
                put("cases.diagnoses.treatments.treatment_or_therapy", treatment.treatment_or_therapy);

                put("cases.exposures.alcohol_history", exposure.alcohol_history);
                put("cases.exposures.alcohol_intensity", exposure.alcohol_intensity);
                put("cases.exposures.bmi", exposure.bmi);
                put("cases.exposures.cigarettes_per_day", exposure.cigarettes_per_day);
                put("cases.exposures.height", exposure.height);
                put("cases.exposures.weight", exposure.weight);
                put("cases.exposures.years_smoked", exposure.years_smoked);

                put("cases.project.disease_type", project.disease_type);
                put("cases.project.name", project.name);
                put("cases.project.primary_site", project.primary_site);
                put("cases.project.program.dbgap_accession_number", program.dbgap_accession_number);
                put("cases.project.project_id", project.project_id);
                put("cases.project.state", project.state);

                put("cases.samples.initial_weight", sample.initial_weight);
                put("cases.samples.is_ffpe", sample.is_ffpe);
                put("cases.samples.oct_embedded", sample.oct_embedded);
                put("cases.samples.sample_type", sample.sample_type);

                put("cases.samples.portions.analytes.a260_a280_ratio", analyte.a260_a280_ratio);
                put("cases.samples.portions.analytes.analyte_type", analyte.analyte_type);
                put("cases.samples.portions.analytes.concentration", analyte.concentration);
                put("cases.samples.portions.analytes.spectrophotometer_method", analyte.spectrophotometer_method);
                put("cases.samples.portions.analytes.submitter_id", analyte.submitter_id);

                put("cases.samples.portions.analytes.aliquots.concentration", aliquot.concentration);

                put("cases.samples.portions.analytes.aliquots.center.center_type", center.center_type);
                put("cases.samples.portions.analytes.aliquots.center.name", center.name);
                put("cases.samples.portions.analytes.aliquots.center.short_name", center.short_name);

                put("cases.samples.portions.slides.number_proliferating_cells", slide.number_proliferating_cells);
                put("cases.samples.portions.slides.percent_eosinophil_infiltration", slide.percent_eosinophil_infiltration);
                put("cases.samples.portions.slides.percent_granulocyte_infiltration", slide.percent_granulocyte_infiltration);
                put("cases.samples.portions.slides.percent_inflam_infiltration", slide.percent_inflam_infiltration);
                put("cases.samples.portions.slides.percent_lymphocyte_infiltration", slide.percent_lymphocyte_infiltration);
                put("cases.samples.portions.slides.percent_monocyte_infiltration", slide.percent_monocyte_infiltration);
                put("cases.samples.portions.slides.percent_necrosis", slide.percent_necrosis);
                put("cases.samples.portions.slides.percent_neutrophil_infiltration", slide.percent_neutrophil_infiltration);
                put("cases.samples.portions.slides.percent_normal_cells", slide.percent_normal_cells);
                put("cases.samples.portions.slides.percent_stromal_cells", slide.percent_stromal_cells);
                put("cases.samples.portions.slides.percent_tumor_cells", slide.percent_tumor_cells);
                put("cases.samples.portions.slides.percent_tumor_nuclei", slide.percent_tumor_nuclei);
                put("cases.samples.portions.slides.section_location", slide.section_location);

                put("cases.tissue_source_site.bcr_id", tissueSourceSite.bcr_id);
                put("cases.tissue_source_site.code", tissueSourceSite.code);
                put("cases.tissue_source_site.name", tissueSourceSite.name);
                put("cases.tissue_source_site.project", tissueSourceSite.project);
            }
        };

        /** 既存のサンプルカラムID。 */
        Set<String> existingEditSampleColumnSet = new HashSet<String>();

        /** 非アクティブなサンプル情報カラムID。 */
        Set<String> inactiveEditSampleColumnSet = new HashSet<String>();

        // 既存のサンプル情報カラムIDを取得。
        EditSampleColumnDao dao1 = DaoFactory.createEditSampleColumnDao();
        // Declared without a value and assigned once inside the try, so it stays effectively final
        // and the lambda further down can capture it.
        Map<String, String> columnNameIDMap;
        try {
            dao1.open();

            // Same row layout as the file variant: index 2 is the column name, and index 5 is the
            // active flag, which must be an Integer for the cast.
            for (Object[] column : dao1.getColumnsInPL(platformID)) {
                String columnName = (String) column[2];
                int isActive = (int) column[5];

                existingEditSampleColumnSet.add(columnName);

                if (0 == isActive) {
                    inactiveEditSampleColumnSet.add(columnName);
                }
            }

            // サンプル情報テーブルにデータを追加。
            List<Object[]> records = new ArrayList<Object[]>();
            List<String> activeList = new ArrayList<String>();

            // Walks the map in insertion order. New names get position records.size() + 8, so only
            // new columns are counted. If only "file_id" and "cases.case_id" are new, they get 8
            // and 9, whatever their place among the other keys.
            data.forEach((key, value) -> {
                // サンプルカラムがなければレコード追加。
                if (!existingEditSampleColumnSet.contains(key)) {
                    existingEditSampleColumnSet.add(key);
                    // Adding the key to the set keeps the new-column check consistent, although
                    // map keys are already unique.
                    records.add(new Object[]{platformID, key, records.size() + FIXED_COLUMN + 1, "0"});
                }
                // 非アクティブなサンプルカラムであればアクティブ化。
                else if (inactiveEditSampleColumnSet.contains(key)) {
                    activeList.add(key);
                }
            });

            // Each new column is inserted on its own call while the same session is open, before
            // the activation update and the ID lookup that depend on it.
            records.forEach(dao1::insertData);

            // アクティブ化を実行。
            dao1.updateActiveFlagByColumnID(platformID, activeList.toArray(new String[]{}), 1);

            // ロードしてくるカラム ID を取得。
            columnNameIDMap = dao1.getColumnNameIDMap(platformID);
        } finally {
            // Closing here ends the column session before the value inserts open a separate DAO.
            dao1.close();
        }

        // サンプル情報テーブルにデータを追加。
        EditSampleInformationDao dao2 = DaoFactory.createEditSampleInformationDao();

        try {
            dao2.open();

            List<Object[]> records = new ArrayList<Object[]>();

            // One record per map entry, nulls included. The position is records.size() + 8, taken
            // before the add, so map order gives 8, 9, 10 and so on. The column ID comes from the
            // map read after the inserts, so new columns resolve too.
            data.forEach((key, value) -> records.add(new Object[]{
                platformID, sampleID, columnNameIDMap.get(key), records.size() + FIXED_COLUMN + 1, value
            }));

            // All value rows are written in one insertData call.
            dao2.insertData(records.toArray(new Object[][]{}));
        } finally {
            dao2.close();
        }
    }

    /**
     * インポート時に必要なフォルダが存在するかチェックする. なければ作成
     */
    private void folderExistCheck() {

        // Each folder is created only when absent. File.mkdir makes just the last path element and
        // returns false rather than throwing when it cannot. Creating the parent folder first lets
        // any of the later folders that sit inside it be made.
        String dirPath = null;
        File dir = null;

        dirPath = IOUtils.FOLDER_PARENT;
        dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        dirPath = IOUtils.FOLDER_DOWNLOAD;
        dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        dirPath = IOUtils.FOLDER_TEMPORARY;
        dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        dirPath = IOUtils.FOLDER_SAMPLE;
        dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        dirPath = IOUtils.FOLDER_SERIES;
        dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    /**
     * decompression and temporary folder files is delete
     *
     * @param files are unzip file
     */
    public void importFinalize(ArrayList<File> files) {

        // The list is only tested for null and its entries are never read, so any non-null list,
        // even an empty one, triggers the cleanup.
        try {
            if (files != null) {
                File dir = new File(IOUtils.FOLDER_TEMPORARY);
                // FileUtils.cleanDirectory deletes everything inside the temporary folder but
                // keeps the folder itself; an IOException is logged at SEVERE and not thrown.
                FileUtils.cleanDirectory(dir);
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "cleanDirectory error.", e);
        }
    }

    /**
     * プラットフォーム情報のサンプル数更新
     *
     * @param platformID プラットフォームID
     * @param samples サンプル数
     */
    public void updatePlatformInfo(String platformID, int samples) {
        ImportSamplesDao dao = DaoFactory.getDBImportSamplesDao();
        String[] updateData = new String[1];
        String[] whereClause = new String[2];

        // Passed as an SQL expression, so the count grows inside the database itself. samples = 3
        // turns 10 into 13, and a negative value lowers it.
        updateData[0] = "Samples = Samples + " + samples;
        // シングルクォートをエスケープして条件文に埋め込む
        whereClause[0] = "PlatformID = '" + StringUtils.replace(platformID, "'", "''") + "'";
        // Only rows whose ActiveFlag is 1 match. With the quote doubling above, an ID like x'1
        // appears in the condition as 'x''1'.
        whereClause[1] = "ActiveFlag = 1";
        try {
            dao.open();
            dao.updatePlatformData(updateData, whereClause);
        } finally {
            dao.close();
        }
    }

    /**
     * Reports whether the platform already has a sample for this file name, as answered by the
     * DAO. A DAO exception propagates, so false comes back only when sampleExists itself returns
     * false.
     */
    public boolean isSampleExist(String platformID, String fileName) {
        boolean result = false;
        ImportSamplesDao dao = DaoFactory.getDBImportSamplesDao();
        try {
            dao.open();
            result = dao.sampleExists(platformID, fileName);
        } finally {
            dao.close();
        }
        return result;
    }

    /**
     * プラットフォーム指定のフォーマット情報取得
     * @param platformID プラットフォームID
     * @return フォーマットデータのリスト
     */
    public List<FormatModel> getFormatInformation(String platformID) {
        // Returns the list exactly as the DAO builds it for this platform.
        List<FormatModel> formatList = null;
        CreateFormatDao dao = DaoFactory.createCreateFormatDao();

        try {
            dao.open();
            formatList = dao.selectFormatInformation(platformID);
        } finally {
            dao.close();
        }
        return formatList;
    }

    /**
     * Retrieve and get a measurement ID by specifying the platform ID.
     * @param platformID Specify the platform ID. Can be null.
     * @return measurement ID.
     */
    public Set<String> getMeasurementIDbyID(String platformID) {
        // A null ID returns a new empty set without opening the DAO.
        if (platformID == null) {
            return new HashSet<>();
        }

        Set<String> measurementIDSet = null;
        NewPlatformDao dao = DaoFactory.createNewPlatformDao();
        try {
            dao.open();
            measurementIDSet = dao.getMeasurementIDSetByID(platformID);
        } finally {
            dao.close();
        }
        return measurementIDSet;
    }

    /**
     * 新しく作成するプラットフォームにユニークIDを割り振る.
     *
     * @return プラットフォームID
     */
    public String getNewPlatformID() {
        String platformID = null;
        SequenceDao seqDao = DaoFactory.createSequenceDao();

        try {
            seqDao.open();
            // The ID is the next value of the platform sequence, read in its own open and close
            // session.
            platformID = seqDao.getNextID(SequenceDao.Sequence.PLATFORM);
        } finally {
            seqDao.close();
        }
        return platformID;
    }

    /**
     * プラットフォームの共通フォルダを作成
     * @param platformID プラットフォームID
     */
    public void createPlatformDirectory(String platformID) {
        // The ID is appended to FOLDER_PLATFORM with no separator added, so that constant must end
        // in one for the folder to sit inside it. mkdir makes only this last element.
        String platformDirectory = IOUtils.FOLDER_PLATFORM + platformID;
        File dirt = new File(platformDirectory);
        dirt.mkdir();
    }

    /**
     * プラットフォームのカラムマップを取得
     * @param platformID プラットフォームID
     * @return 取得したデータ
     */
    public ColumnDataMap getPlatformColumnMap(String platformID) {

        AnnotationsDao annotationsDao = DaoFactory.createAnnotationsDao();
        ColumnDataMap columnDataMap = null;

        try {
            annotationsDao.open();
            // Requests the nine listed annotation columns in this order; the returned map is
            // whatever the DAO builds for them, and close runs even if the lookup throws.
            columnDataMap = annotationsDao.getAnnotations(platformID, new String[]{
                "MEASUREMENT_ID", "CHROM", "CHROM_START", "CHROM_END", "STRAND", "NAME", "SCORE", "BLOCK_SIZES", "BLOCK_STARTS"
            });
        } finally {
            annotationsDao.close();
        }
        
        return columnDataMap;
    }

}
