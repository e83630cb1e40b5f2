/*
 * Maps each of five database names to its fixed defaults map, so a database's display, website and
 * column settings can be looked up by name.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.HashMap;

final class DatabaseKeyMap extends HashMap {

	DatabaseKeyMap() {
		put("miRecords", FindMiRNATargetsConfigUtilities.miRecordsDefaults);
		put("mirTarbase", FindMiRNATargetsConfigUtilities.mirTarbaseDefaults);
		put("targetScan", FindMiRNATargetsConfigUtilities.targetScanDefaults);
		put("pita", FindMiRNATargetsConfigUtilities.pitaDefaults);
		put("miRanda", FindMiRNATargetsConfigUtilities.miRandaDefaults);
	}

}
