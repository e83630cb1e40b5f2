/*
 * Checks how TargetsDatabaseSetting reads and combines miRNA-gene pairs from tab-delimited
 * database files. Each test goes through setting(), which writes a miRecords file and one other
 * database file into a temporary directory and selects both in a fresh PluginConfigWrapper. It
 * installs that wrapper through FindMiRNATargetsConfigUtilities.setConfigWrapper before it builds
 * the setting, so the setting reads that test's files. Expected pairs are compared as sets built
 * by pairs().
 */
package jp.elvera.plugins.findmirnatargets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.elvera.plugins.common.PluginConfigWrapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The miRNA-gene pairs that Find miRNA Targets reads from the target database files the
 * user picks, combined by union or intersection.
 */
class TargetsDatabaseSettingTest {

	@TempDir
	Path dir;

	@Test
	void combinesTheSelectedValidationDatabases() throws Exception {
		// Mixed case is expected to fold to lower-case miRNA names and upper-case genes, so
		// HSA-MIR-2/TP53 and hsa-mir-2/tp53 count as one pair. The default combination is expected
		// to be the union.
		TargetsDatabaseSetting setting = setting("miRNA_mature_ID\tTarget gene_name\nhsa-miR-1\tPten\nHSA-MIR-2\tTP53\n",
				"mirTarbase", "miRNA\tTarget Gene\nhsa-mir-2\ttp53\nhsa-miR-3\tMYC\n");
		assertEquals(pairs("hsa-mir-1", "PTEN", "hsa-mir-2", "TP53", "hsa-mir-3", "MYC"),
				new HashSet<>(Arrays.asList(setting.getMiRNAGenePairs())));
		setting.setValidatedTargetsCombination(TargetsCombination.INTERSECTION);
		// Intersection keeps only the pair that both files hold.
		assertEquals(pairs("hsa-mir-2", "TP53"), new HashSet<>(Arrays.asList(setting.getMiRNAGenePairs())));
	}

	@Test
	void readsTheColumnsAfterAnEmptyField() throws Exception {
		// The empty Species field must not shift the columns, so PTEN is the target and not the
		// Note value TP53.
		TargetsDatabaseSetting setting = setting("miRNA_mature_ID\tSpecies\tTarget gene_name\tNote\nhsa-miR-1\t\tPTEN\tTP53\n",
				"targetScan", "Gene Symbol\tmiRNA\tSite\tcontext+ score\nMYC\thsa-miR-3\t\t-0.4\n");
		assertEquals(pairs("hsa-mir-1", "PTEN"), new HashSet<>(Arrays.asList(setting.getValidationMiRNAGenePairs())));
		assertEquals(pairs("hsa-mir-3", "MYC"), new HashSet<>(Arrays.asList(setting.getPredictionMiRNAGenePairs())));
	}

	@Test
	void refiltersThePredictionScoresAfterACopyIsFinalized() throws Exception {
		TargetsDatabaseSetting setting = setting("miRNA_mature_ID\tTarget gene_name\nhsa-miR-1\tPTEN\n",
				"targetScan", "Gene Symbol\tmiRNA\tSite\tcontext+ score\nMYC\thsa-miR-3\t\t-0.4\nTP53\thsa-miR-2\t\t-0.1\n");
		// Throws NoSuchElementException if no prediction database is named targetScan.
		PredictionDatabase database = Arrays.stream(setting.getPredictionDatabases())
				.filter(d -> d.getName().equals("targetScan")).findFirst().get();
		new PredictionDatabaseFinalizer(new PredictionDatabase(database)).finalize();
		// The threshold is set on the original after the copy is finalized. At -0.2 the -0.4 row
		// (MYC) must stay and the -0.1 row (TP53) must go.
		database.setScoreThreshold(-0.2f);
		assertEquals(pairs("hsa-mir-3", "MYC"), new HashSet<>(Arrays.asList(database.getMiRNAGenePairs())));
	}

	/**
	 * Writes the miRecords file and the file of another database (in &lt;database in lower case&gt;.txt),
	 * selects both in the settings and returns the setting that reads them.
	 */
	private TargetsDatabaseSetting setting(String miRecordsText, String database, String databaseText) throws Exception {
		Path miRecords = Files.writeString(dir.resolve("mirecords.txt"), miRecordsText);
		// Only the file name is lower-cased; the config keys keep the database name as passed.
		Path other = Files.writeString(dir.resolve(database.toLowerCase() + ".txt"), databaseText);
		PluginConfigWrapper config = new PluginConfigWrapper(dir.resolve("settings.prefs").toString());
		config.setProperty("miRecords.selected", true);
		config.setProperty("miRecords.filePath", miRecords.toString());
		config.setProperty(database + ".selected", true);
		config.setProperty(database + ".filePath", other.toString());
		FindMiRNATargetsConfigUtilities.setConfigWrapper(config);

		return new TargetsDatabaseSetting();
	}

	private static Set<MiRNAGenePair> pairs(String... names) {
		Set<MiRNAGenePair> pairs = new HashSet<>();
		// Names come in miRNA, gene order; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < names.length; i += 2) {
			pairs.add(new MiRNAGenePair(names[i], names[i + 1]));
		}
		return pairs;
	}
}
