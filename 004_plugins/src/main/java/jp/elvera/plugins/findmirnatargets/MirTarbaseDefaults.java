/*
 * Fixed defaults for one validation database: display name, website, a tab separator, and the gene
 * and miRNA header names.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.HashMap;

final class MirTarbaseDefaults extends HashMap {

	MirTarbaseDefaults() {
		put("displayName", "mirTarbase");
		put("website", "http://mirtarbase.mbc.nctu.edu.tw/");
		put("separator", "\t");
		put("geneNameColumn", "Target Gene");
		put("miRNAColumn", "miRNA");
	}

}
