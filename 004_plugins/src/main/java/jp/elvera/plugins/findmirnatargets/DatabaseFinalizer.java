/*
 * On finalization, logs at FINEST and nulls the name, display, file, column, separator and pair
 * fields of the database it holds, so their contents can be collected even while the database is
 * still referenced elsewhere.
 */
package jp.elvera.plugins.findmirnatargets;

/** データベースをガベージコレクトする際にメモリの占有面積を減らすためのクラスです。 */
class DatabaseFinalizer {

	final MiRNADatabase database;

	DatabaseFinalizer(MiRNADatabase database) {
		this.database = database;
	}

	@Override
	protected void finalize() {
		database.logger.finest(database +" is going to be finalized.");
		database.name = null;
		database.displayName = null;
		database.website = null;
		database.separator = null;
		database.geneNameColumn = null;
		database.miRNAColumn = null;
		database.filePath = null;
		database.miRNAGenePairs = null;
	}
}
