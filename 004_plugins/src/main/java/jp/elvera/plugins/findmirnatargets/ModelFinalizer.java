/*
 * When the garbage collector finalizes this holder, it empties and drops the details model's
 * score-array and selection collections, then nulls the model's inner model, selection listener
 * and parameter references.
 */
package jp.elvera.plugins.findmirnatargets;

class ModelFinalizer {

	final FindMiRNATargetsDetailsModel model;

	ModelFinalizer(FindMiRNATargetsDetailsModel model) {
		this.model = model;
	}

	@Override
	protected void finalize() {
		FindMiRNATargetsDetailsModel.logger.finest(model + " is going to be finalized.");

		model.miRNAScoreArrays.clear();
		model.miRNAScoreArrays = null;
		model.geneScoreArrays.clear();
		model.geneScoreArrays = null;
		model.selectedCorrelations.clear();
		model.selectedCorrelations = null;

		model.model = null;
		model.selectionListener = null;
		model.parameter = null;

	}

}
