/*
 * A serializable pair of a miRNA name and a gene name with final fields, compared and hashed by
 * both names, so it can be kept in sets and maps.
 */
package jp.elvera.plugins.findmirnatargets;

import java.io.Serializable;

/**
 * A miRNA and a gene it targets. Two pairs are equal when both names are equal.
 */
public class MiRNAGenePair implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String miRNAName;
	private final String geneName;

	public MiRNAGenePair(String miRNAName, String geneName) {
		this.miRNAName = miRNAName;
		this.geneName = geneName;
	}

	public String getMiRNAName() {
		return miRNAName;
	}

	public String getGeneName() {
		return geneName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MiRNAGenePair)) {
			return false;
		}
		MiRNAGenePair other = (MiRNAGenePair) obj;
		// The names are compared case-sensitively, and a null name equals only another null name.
		return java.util.Objects.equals(miRNAName, other.miRNAName) && java.util.Objects.equals(geneName, other.geneName);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(miRNAName, geneName);
	}
}
