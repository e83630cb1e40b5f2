package jp.elvera.framework.model;

/**
 * Looks up biological entries by name, by chromosome or by position. The getEntries overloads
 * differ only in argument type: a String array looks up entry names, while a single String selects
 * a whole chromosome, so a one-element array and a bare String are different queries.
 */
public interface IGenomeTable
{
	/**
	 * Returns the chromosome name list used in this region.
	 *
	 * @return Chromosome name list used.
	 */
	public String[] getChroms();
	/**
	 * Returns the <code>ChromPosition</code> containing the requested chromosome
	 * start and end position.
	 * Returns null if there is no information for the chromosome.
	 *
	 * @param chrom {@link INamed#getName()}
	 * @return The start and end position of the chromosome.
	 */
	public ChromPosition getStartEnd(String chrom);
	/**
	 * Returns the IBiologicalEntry with the requested name.
	 * Returns null if there is no matched entry.
	 *
	 * @param name {@link INamed#getName()}
	 * @return IBiologicalEntry
	 */
	public IBiologicalEntry getEntry(String name);
	/**
	 * Returns the IBiologicalEntries with the requested names.
	 * Returns null if there is no matched entry.
	 *
	 * @param names array of {@link INamed#getName()}
	 * @return IBiologicalEntry list
	 */
	public IBiologicalEntry[] getEntries(String names[]);
	/**
	 * Returns the IBiologicalEntry list of the requested chromosome
	 * from the region.
	 *
	 * @param chrom Chromosome name {@link INamed#getName()}
	 * @return IBiologicalEntry list in the chromosomes.
	 */
	public IBiologicalEntry[] getEntries(String chrom);
	/**
	 * Returns the IBiologicalEntry list of the requested chromosome
	 * and position from the region.
	 *
	 * @param chrom ChromPosition
	 * @return IBiologicalEntry list
	 */
	public IBiologicalEntry[] getEntries(ChromPosition chrom);
	/**
	 * Returns all entry in this model.
	 *
	 * @return all entry in this.
	 */
	public IBiologicalEntry[] getEntries();
}
