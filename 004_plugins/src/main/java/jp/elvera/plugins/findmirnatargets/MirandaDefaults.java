/*
 * Fixed defaults for one prediction database: display name, website, a tab separator, and the
 * gene, miRNA and score column headers.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.HashMap;

final class MirandaDefaults extends HashMap {

	MirandaDefaults() {
		put("displayName", "miRanda");
		put("website", "http://www.microrna.org");
		put("separator", "\t");
		put("geneNameColumn", "gene_symbol");
		put("miRNAColumn", "mirna_name");
		put("scoreColumn", "mirsvr_score");
	}

}
