/*
 * Callback told when a correlation selection model's selection changes.
 */
package jp.elvera.framework.model;

public interface ICorrelatioinSelectionListener {

	public void selectionChanged(ICorrelationSelectionModel selectionModel);

}
