package jp.elvera.basicplugins;

import javax.swing.ImageIcon;

import jp.elvera.framework.ui.text.FloatFormat;

/**
 * Icons of the Basic Plug-in package and the number format its plug-ins use in list names.
 */
public final class PluginIcons {

	/** Loaded once; the loader, the plug-ins and their frames share it. */
	private static final ImageIcon ICON = load("icons/Icon_BasicPlugin_16.png");

	private static final ImageIcon TREE_CLUSTERING_ICON = load("icons/Icon_TreeClustering_16.png");

	private static final ImageIcon SIMILAR_PATTERNS_ICON = load("icons/Icon_FindSimilarPatterns_16.png");

	private PluginIcons() {
	}

	private static ImageIcon load(String path) {
		return new ImageIcon(PluginIcons.class.getClassLoader().getResource(path));
	}

	/**
	 * @return the icon of the package and of most of its plug-ins
	 */
	public static ImageIcon getIcon() {
		return ICON;
	}

	/**
	 * @return the icon of Tree Clustering
	 */
	public static ImageIcon treeClusteringIcon() {
		return TREE_CLUSTERING_ICON;
	}

	/**
	 * @return the icon of Find Similar Patterns
	 */
	public static ImageIcon similarPatternsIcon() {
		return SIMILAR_PATTERNS_ICON;
	}

	/**
	 * Formats a value for a list name: up to four decimals with grouping, e.g. 2.0 gives "2" and
	 * 0.05 gives "0.05"; very small or large magnitudes in scientific form.
	 *
	 * @param value the value
	 * @return the text
	 */
	public static String formatNumber(float value) {
		// DecimalFormat is not thread-safe, so each call has its own.
		return new FloatFormat().format(value);
	}
}
