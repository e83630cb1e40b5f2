/*
 * Fixed defaults for one validation database: display name, website, a tab separator, and the gene
 * and miRNA column headers.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.HashMap;

final class MiRecordsDefaults extends HashMap {

	MiRecordsDefaults() {
		put("displayName", "miRecords");
		put("website", "http://c1.accurascience.com/miRecords/");
		put("separator", "\t");
		put("geneNameColumn", "Target gene_name");
		put("miRNAColumn", "miRNA_mature_ID");
	}

}
