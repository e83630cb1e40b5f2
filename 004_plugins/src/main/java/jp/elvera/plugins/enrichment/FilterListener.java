/*
 * Callback for when a column filter's operator or threshold changes.
 */
package jp.elvera.plugins.enrichment;

interface FilterListener {

	public void filterChanged();

}
