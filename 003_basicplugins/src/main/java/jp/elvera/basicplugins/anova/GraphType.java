package jp.elvera.basicplugins.anova;

/**
 * The graphs a comparison window can show.
 */
public enum GraphType {
	VOLCANO_PLOT, HISTOGRAM;
}
