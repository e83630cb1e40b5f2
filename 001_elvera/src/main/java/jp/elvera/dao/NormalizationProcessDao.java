/*
 * Declares loading, adding and updating NormalizationProcess objects. The update takes the whole
 * list together with a separate int row count.
 */
package jp.elvera.dao;

import java.util.List;

import jp.elvera.ui.analysis.setup.NormalizationProcess;

public interface NormalizationProcessDao {
	public void open();
	public void close();
	public List<NormalizationProcess> selectNormalizationProcess();
	public void insertNormalizationProcess(NormalizationProcess np);
	public void updateNormalizationProcess(List<NormalizationProcess> list, int rowCount);
}
