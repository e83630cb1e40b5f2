/*
 * Declares list-based update, delete and fetch of Organism objects, and file export and import
 * with a single path each. belongsTo is a boolean check that takes an ID and a column name.
 */
package jp.elvera.dao;

import java.util.List;

import jp.elvera.model.Organism;

public interface OrganismDao {
	public void open();
	public void close();
	public void updateData(List<Organism> organisms);
	public void delete(List<Organism> organisms);
	public List<Organism> getOrganismList();
	public void exportDataToFile(final String filePath);
	public void importDataFromFile(final String filePath, final String existingOrganisms);
	public boolean belongsTo(String id, String columnName);
}
