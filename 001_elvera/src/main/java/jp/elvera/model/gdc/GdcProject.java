package jp.elvera.model.gdc;

/**
 * Projects that can be chosen from the GDC. Each constant pairs the project id the API uses with a
 * readable disease name. Disease names repeat across programs (TCGA_LAML and TARGET_AML are both
 * Acute Myeloid Leukemia), so only the id tells them apart.
 */
public enum GdcProject {
    /**
     * Adrenocortical Carcinoma
     */
    TCGA_ACC("TCGA-ACC", "Adrenocortical Carcinoma"),
    /**
     * Bladder Urothelial Carcinoma
     */
    TCGA_BLCA("TCGA-BLCA", "Bladder Urothelial Carcinoma"),
    /**
     * Breast Invasive Carcinoma
     */
    TCGA_BRCA("TCGA-BRCA", "Breast Invasive Carcinoma"),
    /**
     * Cervical Squamous Cell Carcinoma and Endocervical Adenocarcinoma
     */
    TCGA_CESC("TCGA-CESC", "Cervical Squamous Cell Carcinoma and Endocervical Adenocarcinoma"),
    /**
     * Cholangiocarcinoma
     */
    TCGA_CHOL("TCGA-CHOL", "Cholangiocarcinoma"),
    /**
     * Colon Adenocarcinoma
     */
    TCGA_COAD("TCGA-COAD", "Colon Adenocarcinoma"),
    /**
     * Lymphoid Neoplasm Diffuse Large B-cell Lymphoma
     */
    TCGA_DLBC("TCGA-DLBC", "Lymphoid Neoplasm Diffuse Large B-cell Lymphoma"),
    /**
     * Esophageal Carcinoma
     */
    TCGA_ESCA("TCGA-ESCA", "Esophageal Carcinoma"),
    /**
     * Glioblastoma Multiforme
     */
    TCGA_GBM("TCGA-GBM", "Glioblastoma Multiforme"),
    /**
     * Head and Neck Squamous Cell Carcinoma
     */
    TCGA_HNSC("TCGA-HNSC", "Head and Neck Squamous Cell Carcinoma"),
    /**
     * Kidney Chromophobe
     */
    TCGA_KICH("TCGA-KICH", "Kidney Chromophobe"),
    /**
     * Kidney Renal Clear Cell Carcinoma
     */
    TCGA_KIRC("TCGA-KIRC", "Kidney Renal Clear Cell Carcinoma"),
    /**
     * Kidney Renal Papillary Cell Carcinoma
     */
    TCGA_KIRP("TCGA-KIRP", "Kidney Renal Papillary Cell Carcinoma"),
    /**
     * Acute Myeloid Leukemia
     */
    TCGA_LAML("TCGA-LAML", "Acute Myeloid Leukemia"),
    /**
     * Brain Lower Grade Glioma
     */
    TCGA_LGG("TCGA-LGG", "Brain Lower Grade Glioma"),
    /**
     * Liver Hepatocellular Carcinoma
     */
    TCGA_LIHC("TCGA-LIHC", "Liver Hepatocellular Carcinoma"),
    /**
     * Lung Adenocarcinoma
     */
    TCGA_LUAD("TCGA-LUAD", "Lung Adenocarcinoma"),
    /**
     * Lung Squamous Cell Carcinoma
     */
    TCGA_LUSC("TCGA-LUSC", "Lung Squamous Cell Carcinoma"),
    /**
     * Mesothelioma
     */
    TCGA_MESO("TCGA-MESO", "Mesothelioma"),
    /**
     * Ovarian Serous Cystadenocarcinoma
     */
    TCGA_OV("TCGA-OV", "Ovarian Serous Cystadenocarcinoma"),
    /**
     * Pancreatic Adenocarcinoma
     */
    TCGA_PAAD("TCGA-PAAD", "Pancreatic Adenocarcinoma"),
    /**
     * Pheochromocytoma and Paraganglioma
     */
    TCGA_PCPG("TCGA-PCPG", "Pheochromocytoma and Paraganglioma"),
    /**
     * Prostate Adenocarcinoma
     */
    TCGA_PRAD("TCGA-PRAD", "Prostate Adenocarcinoma"),
    /**
     * Rectum Adenocarcinoma
     */
    TCGA_READ("TCGA-READ", "Rectum Adenocarcinoma"),
    /**
     * Sarcoma
     */
    TCGA_SARC("TCGA-SARC", "Sarcoma"),
    /**
     * Skin Cutaneous Melanoma
     */
    TCGA_SKCM("TCGA-SKCM", "Skin Cutaneous Melanoma"),
    /**
     * Stomach Adenocarcinoma
     */
    TCGA_STAD("TCGA-STAD", "Stomach Adenocarcinoma"),
    /**
     * Testicular Germ Cell Tumors
     */
    TCGA_TGCT("TCGA-TGCT", "Testicular Germ Cell Tumors"),
    /**
     * Thyroid Carcinoma
     */
    TCGA_THCA("TCGA-THCA", "Thyroid Carcinoma"),
    /**
     * Thymoma
     */
    TCGA_THYM("TCGA-THYM", "Thymoma"),
    /**
     * Uterine Corpus Endometrial Carcinoma
     */
    TCGA_UCEC("TCGA-UCEC", "Uterine Corpus Endometrial Carcinoma"),
    /**
     * Uterine Carcinosarcoma
     */
    TCGA_UCS("TCGA-UCS", "Uterine Carcinosarcoma"),
    /**
     * Uveal Melanoma
     */
    TCGA_UVM("TCGA-UVM", "Uveal Melanoma"),

    /**
     * Acute Myeloid Leukemia
     */
    TARGET_AML("TARGET-AML", "Acute Myeloid Leukemia"),
    /**
     * Clear Cell Sarcoma of the Kidney
     */
    TARGET_CCSK("TARGET-CCSK", "Clear Cell Sarcoma of the Kidney"),
    /**
     * Neuroblastoma
     */
    TARGET_NBL("TARGET-NBL", "Neuroblastoma"),
    /**
     * Osteosarcoma
     */
    TARGET_OS("TARGET-OS", "Osteosarcoma"),
    /**
     * Rhabdoid Tumor
     */
    TARGET_RT("TARGET-RT", "Rhabdoid Tumor"),
    /**
     * High-Risk Wilms Tumor
     */
    TARGET_WT("TARGET-WT", "High-Risk Wilms Tumor")
    ;

    /**
     * Id spelled as the API expects, with a hyphen. The constant name uses an underscore because
     * Java identifiers cannot contain hyphens.
     */
    private final String projectId;
    private final String diseaseType;


    GdcProject(final String projectId, final String diseaseType) {
        this.projectId = projectId;
        this.diseaseType = diseaseType;
    }

    /**
     * Bare id, e.g. "TCGA-ACC", without the disease name. Use this rather than toString wherever
     * an id value is needed.
     */
    public String getProjectId() {
        return projectId;
    }

    /**
     * Display form only, e.g. "TCGA-ACC (Adrenocortical Carcinoma)". It is not an id, so it should
     * not be parsed or sent as one.
     */
    @Override
    public String toString() {
        return projectId + " (" + diseaseType + ")";
    }
}
