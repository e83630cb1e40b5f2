/*
 * Chromosome position contract: chromosome name, start, end and a strand, with -1 as the
 * invalid-position value.
 */
package jp.elvera.framework.model;

public interface IChrom {
	public enum Strand { 
		PLUS("+"), MINUS("-"), UNKNOWN("");

		private final String name;

		Strand(String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
		/**
		 * Matches "+" and "-" only; any other text, including null, yields UNKNOWN.
		 */
		static public IChrom.Strand forName(String name) {
			if (PLUS.name.equals(name)) {
				return PLUS;
			} else if (MINUS.name.equals(name)) {
				return MINUS;
			} else {
				return UNKNOWN;
			}
		}
	}
	
	public static int INVALID_POSITION_VALUE = -1;
	
	public String getChrom();
	public int getStart();
	public int getEnd();
	public IChrom.Strand getStrand();
}
