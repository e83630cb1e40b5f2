/*
 * Holds fixed string names for reserved fields. These are upper-case IDs for BED-style genomic
 * fields and sample-table fields, display labels paired with several of those IDs, and the
 * camel-case column names of PL tables. IDS gathers 22 reserved IDs, from MEASUREMENT_ID through
 * SAMPLE_IMPORT_INFORMATION_ID; the display labels and the PL column-name constants are not in it.
 * The private constructor keeps the class a holder of constants only.
 */
package jp.elvera.dao.database;

/**
 * 予約フィールドで使用するスキーマ名のクラス
 */
public final class ReservedFields {

    private ReservedFields() {
    }

    public static final String MEASUREMENT_ID   = "MEASUREMENT_ID";
    /**
     * CHROM's PL-table counterpart is CHROM_COLUMN_NAME, "chrom"; the reserved ID and the column
     * name differ in case and form, so one cannot stand in for the other.
     */
    public static final String CHROM            = "CHROM";

    /**
     * 染色体内の配列の開始位置
     * （BED形式では<font color="red">0base</font>で表現）
     */
    public static final String CHROM_START      = "CHROM_START";

    /**
     * 染色体内の配列の終了位置
     * （BED形式では<font color="red">1base</font>で表現）
     */
    public static final String CHROM_END        = "CHROM_END";

    /**
     * ストランド情報（1文字）
     */
    public static final String STRAND           = "STRAND";

    /**
     * 名前
     */
    public static final String NAME             = "NAME";

    /**
     * スコア (integer v. Range [0,1000])
     * <br>Browserのグレースケールで処理する際にグレーの濃さに反映される
     */
    public static final String SCORE            = "SCORE";

    /**
     * THICK_START and THICK_END are reserved IDs with no PL column-name constant of their own,
     * unlike the chrom, strand, name, score and block fields.
     */
    public static final String THICK_START      = "THICK_START";
    public static final String THICK_END        = "THICK_END";

    /**
     * 色情報(RGB[0-256])のカンマ編集
     */
    public static final String ITEM_RGB         = "ITEM_RGB";

    /**
     * These three block IDs pair with the PL column names blockCount, blockSizes and blockStarts
     * below.
     */
    public static final String BLOCK_COUNT      = "BLOCK_COUNT";
    public static final String BLOCK_SIZES      = "BLOCK_SIZES";
    public static final String BLOCK_STARTS     = "BLOCK_STARTS";

    // サンプルテーブルで使用するフィールド
    public static final String SAMPLE_FILE_NAME_ID      = "FILENAME";
    /**
     * Display label for the ID "FILENAME"; that ID's text differs from its constant's name, and
     * only the ID is listed in IDS.
     */
    public static final String SAMPLE_FILE_NAME_NAME    = "File Name";

    public static final String SAMPLE_FILES_ID  = "FILES";
    /**
     * Label paired with the "FILES" ID; as with the other labels, it is not in IDS.
     */
    public static final String SAMPLE_FILES_NAME      = "Files";

    // サムネイル画像
    public static final String SAMPLE_IMAGE_ID  = "IMAGE";
    public static final String SAMPLE_IMAGE_NAME      = "Image";

    public static final String SAMPLE_DATE_CREATED_ID = "DATE_CREATED";
    /**
     * Labels "Created" and "Last Modified" pair with DATE_CREATED and DATE_MODIFIED; only those
     * IDs are reserved in IDS.
     */
    public static final String SAMPLE_DATE_CREATED_NAME = "Created";

    public static final String SAMPLE_DATE_MODIFIED_ID = "DATE_MODIFIED";
    /**
     * "ID" is listed in IDS as a reserved ID even though it sits among the sample date constants
     * and is named as a column name.
     */
    public static final String BIOLOGICAL_TABLE_ID_COLUMN_NAME = "ID";
    public static final String SAMPLE_DATE_MODIFIED_NAME      = "Last Modified";

    // プラットフォーム所属情報なし
    public static final String PLATFORM_ID_FORMAT_BELONG_NO_PLATFORM = "NOPLATFORM";

    /** PL表のchromカラム名（小文字）。（PLデータファイルのカラム名と合致） */
    public static final String CHROM_COLUMN_NAME = "chrom";
    /** PL表のchromStartカラム名。（PLデータファイルのカラム名と合致） */
    public static final String CHROM_START_COLUMN_NAME = "chromStart";
    /** PL表のchromEndカラム名。（PLデータファイルのカラム名と合致） */
    public static final String CHROM_END_COLUMN_NAME = "chromEnd";
    /** PL表のstrandカラム名。（PLデータファイルのカラム名と合致） */
    public static final String STRAND_COLUMN_NAME = "strand";
    /** PL表のnameカラム名。（PLデータファイルのカラム名と合致） */
    public static final String NAME_COLUMN_NAME = "name";
    /** PL表のscoreカラム名。（PLデータファイルのカラム名と合致） */
    public static final String SCORE_COLUMN_NAME = "score";
    /** PL表のblockCountカラム名。（PLデータファイルのカラム名と合致） */
    public static final String BLOCK_COUNT_COLUMN_NAME = "blockCount";
    /** PL表のblockSizesカラム名。（PLデータファイルのカラム名と合致） */
    public static final String BLOCK_SIZES_COLUMN_NAME = "blockSizes";
    /** PL表のblockStartsカラム名。（PLデータファイルのカラム名と合致） */
    public static final String BLOCK_STARTS_COLUMN_NAME = "blockStarts";
    
    /**
     * 文字列連結等のユーザーが追加し管理テーブルに影響を与えないカラムのID。
     * IDは他の予約カラムと重複しない値をとる。
     */
    public static final String FORMAT_INFORMATION_ID  = "FORMAT_INFORMATION";
    /**
     * Label for the FORMAT_INFORMATION ID; the ID, not this label, is the one listed in IDS.
     */
    public static final String FORMAT_INFORMATION_COLUMN_NAME      = "Format Info";

    /**
     * Mirrors the format-information pair: the ID is in IDS, while the "Import Info" label on the
     * next line is not.
     */
    public static final String SAMPLE_IMPORT_INFORMATION_ID  = "SAMPLE_IMPORT_INFORMATION";
    public static final String SAMPLE_IMPORT_INFORMATION_COLUMN_NAME      = "Import Info";

    // 各予約項目のID
    public static final String IDS[] = {
        MEASUREMENT_ID,
        CHROM,
        CHROM_START,
        CHROM_END,
        STRAND,
        NAME,
        SCORE,
        THICK_START,
        THICK_END,
        ITEM_RGB,
        BLOCK_COUNT,
        BLOCK_SIZES,
        BLOCK_STARTS,
        SAMPLE_FILE_NAME_ID,
        SAMPLE_FILES_ID,
        SAMPLE_IMAGE_ID,
        SAMPLE_DATE_CREATED_ID,
        SAMPLE_DATE_MODIFIED_ID,
        BIOLOGICAL_TABLE_ID_COLUMN_NAME,
        PLATFORM_ID_FORMAT_BELONG_NO_PLATFORM,
        FORMAT_INFORMATION_ID,
        SAMPLE_IMPORT_INFORMATION_ID
    };

}
