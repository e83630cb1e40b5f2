/*
 * Builds the POST body for the GDC files search and models its JSON reply for Gson.
 * buildRequestBody fixes the sort, expansion and page size, and it ANDs an open-access clause with
 * the caller's filters; the caller supplies the from offset of each page. A reply parses into
 * Data, which holds Hit file records with their nested cases, samples and analyses, plus a
 * Pagination. Callers check isFilled before reading and use Pagination.isLastPage to stop asking
 * for further pages.
 */
package jp.elvera.model.gdc.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.elvera.model.gdc.request.Filter;

import org.apache.commons.lang.StringUtils;

public class Files {
    /**
     * Field paths to use as the field of a Filter passed to buildRequestBody; the VALUE_ strings
     * below are values callers match against such fields.
     */
    public static final String FIELD_PROJECT_ID = "files.cases.project.project_id";
    public static final String FIELD_DATA_TYPE = "files.data_type";
    public static final String FIELD_WORKFLOW_TYPE = "files.analysis.workflow_type";
    public static final String FIELD_EXPERIMENTAL_STRATEGY = "files.experimental_strategy";
    public static final String FIELD_PLATFORM = "files.platform";
    public static final String VALUE_GENE_EXPRESSION_QUANTIFICATION = "Gene Expression Quantification";
    public static final String VALUE_MIRNA_EXPRESSION_QUANTIFICATION = "miRNA Expression Quantification";
    public static final String VALUE_ISOFORM_EXPRESSION_QUANTIFICATION = "Isoform Expression Quantification";
    public static final String VALUE_METHYLATION_ARRAY = "Methylation Array";
    /**
     * Joined with commas into the expand parameter. Each path names a nested part of a file record
     * that the Hit classes model; for example, cases.samples.portions.analytes.aliquots fills the
     * Aliquot lists.
     */
    private static final String[] EXPAND_FIELDS = {
            "analysis",
            "analysis.input_files",
            "associated_entities",
            "cases",
            "cases.demographic",
            "cases.diagnoses",
            "cases.diagnoses.treatments",
            "cases.exposures",
            "cases.project",
            "cases.project.program",
            "cases.samples",
            "cases.samples.portions.analytes",
            "cases.samples.portions.analytes.aliquots",
            "cases.samples.portions.analytes.aliquots.center",
            "cases.samples.portions.slides",
            "cases.tissue_source_site"
    };
    /**
     * Hits per request. With size 100, a request whose from is 200 starts 200 hits after one whose
     * from is 0.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Stays null when the reply has no data object, so check isFilled before reading it.
     */
    public Data data;

    /**
     * Returns a map that the Gson converter turns into the JSON body. The map holds a sort, an
     * expand list, a size, the caller's from, and a filters tree whose root ANDs the open-access
     * clause with each given Filter. For example, one project Filter gives a content list of two
     * clauses, and an empty set gives only the open-access clause.
     */
    public static Map<String, Object> buildRequestBody(final Set<Filter> filters, final int from) {
        Map<String, Object> requestBody = new HashMap<>();
        // A fixed sort by case submitter id keeps successive pages in one order, so stepping from
        // does not skip or repeat hits between requests.
        requestBody.put("sort", "cases.submitter_id:asc");
        requestBody.put("expand", StringUtils.join(EXPAND_FIELDS, ","));
        requestBody.put("size", PAGE_SIZE);
        requestBody.put("from", from);
        Map<String, Object> rootFilterMap = new HashMap<>();
        // The map is stored before it is filled; because it is the same object, the entries added
        // below still appear in the body.
        requestBody.put("filters", rootFilterMap);
        rootFilterMap.put("op", "and");
        List<Object> filterContents = new ArrayList<>();
        rootFilterMap.put("content", filterContents);
        // This clause always comes first, so even an empty filters set limits results to open
        // files. A caller Filter on files.access is ANDed with it and does not replace it.
        filterContents.add(new Filter("files.access", "open"));
        // A null filters set throws NullPointerException here.
        filterContents.addAll(filters);
        return requestBody;
    }

    /**
     * True only when data, hits and pagination are all present. A JSON null overrides the
     * empty-list default of hits, so that list is checked as well.
     */
    public boolean isFilled() {
        return null != data && null != data.hits && null != data.pagination;
    }

    public static class Data {
        public List<Hit> hits = new ArrayList<>();
        public Pagination pagination;
    }

    /**
     * One file record. Gson matches JSON keys to these field names exactly, so renaming a field in
     * this class or its nested classes drops that value without an error.
     */
    public static class Hit {
        public Analysis analysis;
        /**
         * The empty-list defaults in these nested classes stay in place when a record omits the
         * array, so callers can loop over them without null checks.
         */
        public List<AssociatedEntity> associated_entities = new ArrayList<>();
        public List<Case> cases = new ArrayList<>();
        public String data_category;
        public String data_type;
        public String experimental_strategy;
        public String file_id;
        public String file_name;
        public int file_size;
        public String md5sum;
        public String platform;

        public static class Analysis {
            public String workflow_type;
            public String workflow_version;

            public List<InputFile> input_files = new ArrayList<>();

            public static class InputFile {
                public String data_category;
                public String data_format;
                public String data_type;
                public String platform;
                public String state;
            }
        }

        public static class AssociatedEntity {
            public String entity_submitter_id;
        }

        /**
         * One case linked to the file. The demographic, project and tissue_source_site fields stay
         * null when the record lacks them, unlike the list fields, which default to empty.
         */
        public static class Case {
            public String case_id;
            public Demographic demographic;
            public List<Diagnosis> diagnoses = new ArrayList<>();
            public List<Exposure> exposures = new ArrayList<>();
            public Project project;
            public List<Sample> samples = new ArrayList<>();
            public String submitter_id;
            public TissueSourceSite tissue_source_site;

            /**
             * Every value is kept as a String, including numeric-looking ones such as
             * age_at_diagnosis or days_to_death, because Gson's string adapter reads JSON numbers
             * as their text.
             */
            public static class Diagnosis {
                public String age_at_diagnosis;
                public String classification_of_tumor;
                public String days_to_death;
                public String days_to_last_follow_up;
                public String days_to_recurrence;
                public String last_known_disease_status;
                public String morphology;
                public String primary_diagnosis;
                public String prior_malignancy;
                public String progression_or_recurrence;
                public String site_of_resection_or_biopsy;
                public String state;
                public String tissue_or_organ_of_origin;

                public List<Treatment> treatments = new ArrayList<>();

                public String tumor_grade;
                public String tumor_stage;
                public String vital_status;

                public static class Treatment {
                    public String days_to_treatment;
                    public String therapeutic_agents;
                    public String treatment_intent_type;
                    public String treatment_or_therapy;
                }
            }

            public static class Demographic {
                public String ethnicity;
                public String gender;
                public String race;
                public String state;
                public String year_of_birth;
                public String year_of_death;
            }

            public static class Exposure {
                public String alcohol_history;
                public String alcohol_intensity;
                public String bmi;
                public String cigarettes_per_day;
                public String height;
                public String weight;
                public String years_smoked;
            }

            public static class Project {
                public String disease_type;
                public String name;
                public String primary_site;
                public Program program;
                public String project_id;
                public String state;

                public static class Program {
                    public String dbgap_accession_number;
                    public String name;
                }
            }

            /**
             * Samples nest portions, analytes and aliquots, mirroring the expand paths under
             * cases.samples.
             */
            public static class Sample {
                public String initial_weight;
                public String is_ffpe;
                public String oct_embedded;
                public List<Portion> portions = new ArrayList<>();
                public String sample_type;

                public static class Portion {
                    public List<Analyte> analytes = new ArrayList<>();
                    public List<Slide> slides = new ArrayList<>();

                    public static class Analyte {
                        public List<Aliquot> aliquots = new ArrayList<>();
                        public String a260_a280_ratio;
                        public String analyte_type;
                        public String concentration;
                        public String spectrophotometer_method;
                        public String submitter_id;

                        public static class Aliquot {
                            public Center center;
                            public String concentration;

                            public static class Center {
                                public String center_type;
                                public String name;
                                public String short_name;
                            }
                        }
                    }

                    public static class Slide {
                        public String number_proliferating_cells;
                        public String percent_eosinophil_infiltration;
                        public String percent_granulocyte_infiltration;
                        public String percent_inflam_infiltration;
                        public String percent_lymphocyte_infiltration;
                        public String percent_monocyte_infiltration;
                        public String percent_necrosis;
                        public String percent_neutrophil_infiltration;
                        public String percent_normal_cells;
                        public String percent_stromal_cells;
                        public String percent_tumor_cells;
                        public String percent_tumor_nuclei;
                        public String section_location;
                    }
                }
            }

            public static class TissueSourceSite {
                public String bcr_id;
                public String code;
                public String name;
                public String project;
            }
        }
    }

    /**
     * Paging state of one reply. The caller reads it to decide whether to request the next page
     * with a larger from.
     */
    public static class Pagination {
        public int count;
        public String sort;
        public int from;
        public int page;
        public int total;
        public int pages;
        public int size;

        /**
         * True when page equals pages; if the server reports pages 3, the reply with page 3 ends
         * the loop.
         */
        public boolean isLastPage() {
            return page == pages;
        }
    }
}
