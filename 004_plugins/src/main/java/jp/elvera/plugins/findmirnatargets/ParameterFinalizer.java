/*
 * On finalization, logs at FINEST, clears sampleGroupRegionPairs before nulling it, and nulls the
 * other parameter fields without clearing them. Only that collection is emptied for other holders.
 */
package jp.elvera.plugins.findmirnatargets;

/** パラメーターをガベージコレクトする際にメモリの占有面積を減らすためのクラスです。 */
class ParameterFinalizer {

	final FindMiRNATargetsParameter parameter;

	ParameterFinalizer(FindMiRNATargetsParameter parameter) {
		this.parameter = parameter;
	}

	@Override
	protected void finalize() {
		parameter.logger.finest(parameter +" is going to be finalized.");
		parameter.measurementList = null;
		parameter.dataset = null;
		parameter.sampleGroupRegionPairs.clear();
		parameter.sampleGroupRegionPairs = null;
		parameter.platformRepresents = null;
		parameter.signalType = null;
		parameter.correlationsMethod = null;
		parameter.miRNAGenePairs = null;
	}
}
