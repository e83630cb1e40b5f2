/*
 * On finalization, logs at FINEST and nulls the score column and threshold of the prediction
 * database. It clears scoreMap before nulling it, so the map is emptied for any other holder.
 */
package jp.elvera.plugins.findmirnatargets;

/** PredictionDatabaseをガベージコレクトする際にメモリの占有面積を減らすためのクラスです。 */
class PredictionDatabaseFinalizer {

	final PredictionDatabase database;

	PredictionDatabaseFinalizer(PredictionDatabase database) {
		this.database = database;
	}

	@Override
	protected void finalize() {
		database.logger.finest(database +" is going to be finalized.");
		database.scoreColumn = null;
		database.scoreThreshold = null;
		database.scoreMap.clear();
		database.scoreMap = null;
	}
}
