package jp.elvera.dao;

import java.util.Map;

import jp.elvera.ui.analysis.chromosome.SelectableChrom;

/**
 * Chromosome lists are keyed by biological table ID and read in dispSeq order, including dummy
 * entries.
 */
public interface BTChromosomesDao {

    // Connection Operation
    void open();

    void close();

    /**
     * dispSeq順のダミーも含めたChromoListをDBから取得します
     * @param boTable BioTableID
     * @return SelectableChrom Sequence
     */
    SelectableChrom[] selectChromOrderByDispSeq(String boTable);

    /**
     * chromosomeのリストでDBの値を更新します
     * @param boTable BioTableID
     * @param chromArr 更新するchromosomeのリスト
     */
    void updateBTChromValues(String boTable, SelectableChrom[] chromArr);

    // ////////////////////////////
    // Import/Export Operation
    //
    void exportDataToFile(String... parameters);

    /**
     * Import takes a single parameter map, unlike the two-map form in some other DAOs.
     */
    void importDataFromFile(Map<String, String> parameters);
}
