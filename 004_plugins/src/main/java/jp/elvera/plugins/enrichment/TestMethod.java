/*
 * Lists the two tests the enrichment task can run, each shown by its label; all() returns a copy
 * so callers cannot alter the shared values array.
 */
package jp.elvera.plugins.enrichment;

enum TestMethod {
	FISHER("Fisher's Exact Test"),
	CHI_SQUARE("Chi-Square Test");
	
	private final String label;
	
	public static TestMethod[] all() {
		return TestMethod.values().clone();
	}
	
	public static TestMethod parse(String name) {
		return TestMethod.valueOf(TestMethod.class, name);
	}
	
	TestMethod(String label) {
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
