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
 * Job 45: the miRNA-gene pairs that Find miRNA Targets reads from the target database files the
 * user picks, combined by union or intersection.
 */
class TargetsDatabaseSettingTest {

	@TempDir
	Path dir;

	@Test
	void combinesTheSelectedValidationDatabases() throws Exception {
		Path miRecords = Files.writeString(dir.resolve("mirecords.txt"),
				"miRNA_mature_ID\tTarget gene_name\nhsa-miR-1\tPten\nHSA-MIR-2\tTP53\n");
		Path mirTarbase = Files.writeString(dir.resolve("mirtarbase.txt"),
				"miRNA\tTarget Gene\nhsa-mir-2\ttp53\nhsa-miR-3\tMYC\n");
		PluginConfigWrapper config = new PluginConfigWrapper(dir.resolve("settings.prefs").toString());
		config.setProperty("miRecords.selected", true);
		config.setProperty("miRecords.filePath", miRecords.toString());
		config.setProperty("mirTarbase.selected", true);
		config.setProperty("mirTarbase.filePath", mirTarbase.toString());
		FindMiRNATargetsConfigUtilities.setConfigWrapper(config);

		TargetsDatabaseSetting setting = new TargetsDatabaseSetting();
		assertEquals(pairs("hsa-mir-1", "PTEN", "hsa-mir-2", "TP53", "hsa-mir-3", "MYC"),
				new HashSet<>(Arrays.asList(setting.getMiRNAGenePairs())));
		setting.setValidatedTargetsCombination(TargetsCombination.INTERSECTION);
		assertEquals(pairs("hsa-mir-2", "TP53"), new HashSet<>(Arrays.asList(setting.getMiRNAGenePairs())));
	}

	@Test
	void readsTheColumnsAfterAnEmptyField() throws Exception {
		Path miRecords = Files.writeString(dir.resolve("mirecords.txt"),
				"miRNA_mature_ID\tSpecies\tTarget gene_name\tNote\nhsa-miR-1\t\tPTEN\tTP53\n");
		Path targetScan = Files.writeString(dir.resolve("targetscan.txt"),
				"Gene Symbol\tmiRNA\tSite\tcontext+ score\nMYC\thsa-miR-3\t\t-0.4\n");
		PluginConfigWrapper config = new PluginConfigWrapper(dir.resolve("settings.prefs").toString());
		config.setProperty("miRecords.selected", true);
		config.setProperty("miRecords.filePath", miRecords.toString());
		config.setProperty("targetScan.selected", true);
		config.setProperty("targetScan.filePath", targetScan.toString());
		FindMiRNATargetsConfigUtilities.setConfigWrapper(config);

		TargetsDatabaseSetting setting = new TargetsDatabaseSetting();
		assertEquals(pairs("hsa-mir-1", "PTEN"), new HashSet<>(Arrays.asList(setting.getValidationMiRNAGenePairs())));
		assertEquals(pairs("hsa-mir-3", "MYC"), new HashSet<>(Arrays.asList(setting.getPredictionMiRNAGenePairs())));
	}

	private static Set<MiRNAGenePair> pairs(String... names) {
		Set<MiRNAGenePair> pairs = new HashSet<>();
		for (int i = 0; i < names.length; i += 2) {
			pairs.add(new MiRNAGenePair(names[i], names[i + 1]));
		}
		return pairs;
	}
}
