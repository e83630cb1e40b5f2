/*
 * A HashSet of strings with an optional name that only the String constructor or setName assigns;
 * the other constructors leave it null. The name plays no part in equals or hashCode, which come
 * from the set contents.
 */
package jp.elvera.ui.analysis.chart;

import java.util.Collection;
import java.util.HashSet;

/**
 * A set of sample names that carries a name of its own.
 */
public class SampleGroupSet extends HashSet<String> {
	private static final long serialVersionUID = -8739860272810418335L;

	private String name;

	public SampleGroupSet() {
		super();
	}

	public SampleGroupSet(Collection<? extends String> c) {
		super(c);
	}

	public SampleGroupSet(int initialCapacity) {
		super(initialCapacity);
	}

	public SampleGroupSet(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public SampleGroupSet(String name) {
		super();
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
