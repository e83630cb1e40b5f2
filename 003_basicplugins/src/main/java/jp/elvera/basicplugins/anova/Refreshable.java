package jp.elvera.basicplugins.anova;

/**
 * Observer of a {@link ParameterPanel}: recomputes on every parameter change and shows the graph
 * the panel selects.
 */
interface Refreshable extends Refreshable2 {

	/**
	 * Shows the given graph.
	 *
	 * @param type the graph to show
	 */
	void setGraphType(GraphType type);
}
