/*
 * Fixed defaults for one prediction database: display name, website, a tab separator, and the
 * gene, miRNA and score header names.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.HashMap;

final class TargetScanDefaults extends HashMap {

	TargetScanDefaults() {
		put("displayName", "TargetScan");
		put("website", "http://www.targetscan.org/");
		put("separator", "\t");
		put("geneNameColumn", "Gene Symbol");
		put("miRNAColumn", "miRNA");
		put("scoreColumn", "context+ score");
	}

}
