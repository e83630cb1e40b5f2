package jp.elvera.ui.datamanager.windows;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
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
		String id = DataManagerTestData.createGenome(name, bed, 12, organism.getID());

		NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
		List<NewBiologicalDTO> genomes;
		try {
			dao.open();
			genomes = dao.findActive(organism.getID());
		} finally {
			dao.close();
		}
		assertTrue(genomes.stream().anyMatch(g -> id.equals(g.getBiologicalTableID()) && name.equals(g.getBiologicalTableName())));

		IBiologicalTableManager manager = new BiologicalTableManagerImpl();
		IBiologicalTable genome = manager.load(id);
		assertArrayEquals(new String[] { "chr1", "chr2" }, genome.getChroms());
		assertEquals(2, genome.getEntries("chr1").length);
		manager.unload(id);

		try {
			dao.open();
			dao.updateBiologicalTableName(id, name + " renamed");
			genomes = dao.findActive(organism.getID());
		} finally {
			dao.close();
		}
		assertTrue(genomes.stream().anyMatch(g -> (name + " renamed").equals(g.getBiologicalTableName())));
	}
}
