package jp.elvera.framework.model;

import java.util.LinkedHashMap;

/**
 * The elements of a DefaultPathway by ID, in the order they were added.
 */
final class PathwayElementMap extends LinkedHashMap<String, IPathwayElement> {

	private static final long serialVersionUID = 1L;
}
