/*
 * On finalization, logs at FINEST, then clears each of the model's five collections before nulling
 * it, and nulls platform. Clearing first empties each collection even for any other holder that
 * still references it.
 */
package jp.elvera.plugins.findmirnatargets;

/** モデルをガベージコレクトする際にメモリの占有面積を減らすためのクラスです。 */
class ModelFinalizer2 {

	final FindMiRNATargetsModel model;

	ModelFinalizer2(FindMiRNATargetsModel model) {
		this.model = model;
	}

	@Override
	protected void finalize() {
		model.logger.finest(model +" is going to be finalized.");
		model.correlationResults.clear();
		model.correlationResults = null;
		model.geneNameMeasurements.clear();
		model.geneNameMeasurements = null;
		model.geneScores.clear();
		model.geneScores = null;
		model.miRNAScores.clear();
		model.miRNAScores = null;
		model.selectionSet.clear();
		model.selectionSet = null;
		model.platform = null;
	}
}
