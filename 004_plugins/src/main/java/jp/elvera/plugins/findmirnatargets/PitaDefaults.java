/*
 * Fixed defaults for one prediction database: display name, website, a tab separator, and the
 * gene, miRNA and score column header names.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.HashMap;

final class PitaDefaults extends HashMap {

	PitaDefaults() {
		put("displayName", "PITA");
		put("website", "http://genie.weizmann.ac.il/pubs/mir07/mir07_data.html");
		put("separator", "\t");
		put("geneNameColumn", "Name");
		put("miRNAColumn", "microRNA");
		put("scoreColumn", "Score");
	}

}
