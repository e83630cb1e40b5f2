/*
 * Two tests of genome tables. The first imports a BED file through
 * DataManagerTestData.createGenome and finds the genome among NewBiologicalDao's active genomes
 * for the organism. It then loads the table with BiologicalTableManagerImpl to check its
 * chromosomes and entries, unloads it, and renames it through the DAO. The second imports a
 * GFF-style file whose one grouped gene lies past row 100000 and checks that it loads as one entry
 * with two blocks. Each DAO use sits between open() and close() in try/finally.
 */
package jp.elvera.ui.datamanager.windows;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.dto.NewBiologicalDTO;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.model.BiologicalTableManagerImpl;
import jp.elvera.model.Organism;

/**
 * A BED annotation table imported as the New Genome wizard does is offered by the Genome
 * menu, loads and unloads, and is renamed as the genome window does.
 */
class GenomesTest {

	@TempDir
	Path dir;

	@Test
	void genomeIsImportedLoadedAndRenamed() throws Exception {
		Organism organism = DataManagerTestData.selectOrganism("dm-genome");
		String name = "dm-genome " + System.nanoTime();
		File bed = DataManagerTestData.write(dir, "genes.bed",
				"chr1\t100\t200\tgeneA\t0\t+", "chr1\t300\t400\tgeneB\t0\t-", "chr2\t50\t80\tgeneC\t0\t+");
		// Twelve BED columns are declared, and each line fills the first six.
		String id = DataManagerTestData.createGenome(name, bed, 12, organism.getID());

		NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
		List<NewBiologicalDTO> genomes;
		try {
			dao.open();
			// findActive lists the organism's genomes, which should now include this one.
			genomes = dao.findActive(organism.getID());
		} finally {
			dao.close();
		}
		assertTrue(genomes.stream().anyMatch(g -> id.equals(g.getBiologicalTableID()) && name.equals(g.getBiologicalTableName())));

		IBiologicalTableManager manager = new BiologicalTableManagerImpl();
		IBiologicalTable genome = manager.load(id);
		// The chromosomes come back as chr1 then chr2. chr1 holds geneA and geneB, which gives two
		// entries.
		assertArrayEquals(new String[] { "chr1", "chr2" }, genome.getChroms());
		assertEquals(2, genome.getEntries("chr1").length);
		// Unloading releases the table after the checks.
		manager.unload(id);

		try {
			dao.open();
			// The rename goes straight through the DAO call, followed by a fresh findActive to see
			// the new name.
			dao.updateBiologicalTableName(id, name + " renamed");
			genomes = dao.findActive(organism.getID());
		} finally {
			dao.close();
		}
		assertTrue(genomes.stream().anyMatch(g -> (name + " renamed").equals(g.getBiologicalTableName())));
	}

	@Test
	void gffGroupAcrossTheHundredThousandthRowIsOneRecord() throws Exception {
		Organism organism = DataManagerTestData.selectOrganism("dm-genome");
		// 99999 ungrouped rows on chr2, then the two exons of gene1 in rows 100000 and 100001
		String[] lines = new String[100001];
		// Row i spans i+1 to i+2 on chr2 and has no ninth field, so none of these rows joins a
		// group or touches chr1.
		for (int i = 0; i < 99999; i++) {
			lines[i] = "chr2\tsrc\texon\t" + (i + 1) + "\t" + (i + 2) + "\t0\t+\t.";
		}
		lines[99999] = "chr1\tsrc\texon\t100\t200\t0\t+\t.\tgene1";
		lines[100000] = "chr1\tsrc\texon\t300\t400\t0\t+\t.\tgene1";
		File gff = DataManagerTestData.write(dir, "genes.gff", lines);

		// The GFF columns with the IDs that the New Genome wizard gives them, and the block columns.
		List<NewBiologicalColumnModel> columnList = new ArrayList<>();
		// Nine IDs follow the GFF fields. The source, phase and group fields get null, and the
		// three block columns come after them.
		String[] ids = { "CHROM", null, "NAME", "CHROM_START", "CHROM_END", "SCORE", "STRAND", null, null, "BLOCK_COUNT", "BLOCK_SIZES",
				"BLOCK_STARTS" };
		for (String id : ids) {
			// Columns with a null ID are named "column".
			columnList.add(new NewBiologicalColumnModel(id, id == null ? "column" : id));
		}
		NewBiologicalTableFacade facade = new NewBiologicalTableFacade();
		String id = facade.getNewBiologicalTableID();
		facade.createBiologicalDirectory(id);
		// Passes 0 where createGenome passes 1. This file has no header line.
		facade.saveBiologicalData(id, "dm-gff " + System.nanoTime(), 0, 1, columnList, gff.getAbsolutePath(), organism.getID(), null);

		IBiologicalTableManager manager = new BiologicalTableManagerImpl();
		IBiologicalTable genome = manager.load(id);
		assertEquals(1, genome.getEntries("chr1").length);
		// The two gene1 rows, 100-200 and 300-400, become the two blocks of a single chr1 entry.
		assertEquals(2, genome.getEntries("chr1")[0].getBlocks().length);
		manager.unload(id);
	}
}
