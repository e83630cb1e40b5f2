/*
 * Holds the samples chosen during setup and the parameters for them as two lists; the getters
 * return the lists themselves, so callers fill them in place.
 */
package jp.elvera.ui.analysis.setup;

import java.util.ArrayList;
import java.util.List;

import jp.elvera.model.SampleImpl;
import jp.elvera.model.SetupParameterImpl;

public class SetupSampleData {

	/**
	 * 設定されたSampleのリスト
	 */
	List<SampleImpl> sampleList = new ArrayList<SampleImpl>();

	/**
	 * Sampleに対するParameterのリスト
	 */
	List<SetupParameterImpl> parameterList = new ArrayList<SetupParameterImpl>();

	public List<SampleImpl> getSampleList() {
		return sampleList;
	}

	public List<SetupParameterImpl> getParameterList() {
		return parameterList;
	}

}
