/*
 * Inverted index from text tokens to the IDs of the measurements whose value in one column
 * contains them. It is built once in the constructor and then used through the MultiMap interface.
 * Each cell is stringified, stripped of double quotes, split on a whole separator string and
 * trimmed, then lower-cased unless matching is case-sensitive; each non-empty token maps to a set
 * of IDs. The MultiMap methods delegate to the wrapped MultiValueMap, and the build settings are
 * kept for callers.
 */
package jp.elvera.plugins.enrichment;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;

import org.apache.commons.collections4.MapIterator;
import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.StringUtils;

class TokenIndex implements MultiMap {

	private final MultiValueMap index;
	private final boolean caseSensitive;
	private final String columnName;
	/**
	 * Number of entries in the column, including cells that yield no tokens.
	 */
	private final int dataSize;
	private final String separator;
	final EnrichmentAnalysis analysis;

	TokenIndex(final EnrichmentAnalysis analysis, final String columnName, final boolean caseSensitive, final String separator,
			final ColumnDataMap columns) {

		this.analysis = analysis;
		this.columnName = columnName;
		this.caseSensitive = caseSensitive;
		this.separator = separator;

		// Each token maps to a HashSet, so a token repeated within one cell is stored once:
		// "a;b;a" with separator ";" gives a -> {id} and b -> {id}.
		index = MultiValueMap.multiValueMap(new HashMap(), HashSet.class);
		ColumnData column = columns.get(columnName);
		dataSize = column.size();

		for (Map.Entry entry : (Set<Map.Entry>) (Set) column.entrySet()) {

			String measurementId = (String) entry.getKey();
			String value = String.valueOf(entry.getValue());
			// Quotes are removed anywhere in the text, not only at the ends, before splitting.
			value = value.replaceAll("\"", "");
			if (null == value || value.isEmpty()) {
				continue;
			}

			// The separator is matched as a whole string, not as a set of separate characters.
			String[] tokens = StringUtils.splitByWholeSeparator(value, separator);
			for (String token : tokens) {
				token = token.trim();
				// Unless case-sensitive matching is requested, tokens are lower-cased, so lookups
				// must use lower-case keys.
				if (!caseSensitive) {
					token = StringUtils.lowerCase(token);
				}
				// Checked after trimming, so "a; ;b" with separator ";" indexes only a and b.
				if (token.isEmpty()) {
					continue;
				}
				index.put(token, measurementId);
			}
		}
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getSeparator() {
		return separator;
	}

	public int getDataSize() {
		return dataSize;
	}

	public int getTokenCount() {
		// Counts distinct tokens, not token-ID pairs, because the map's size is its key count.
		return index.size();
	}


	public boolean isEmpty() {
		return index.isEmpty();
	}

	public boolean containsKey(Object key) {
		return index.containsKey(key);
	}

	public void putAll(Map map) {
		index.putAll(map);
	}

	public void clear() {
		index.clear();
	}


	public Set keySet() {
		return index.keySet();
	}

	public Set entrySet() {
		return index.entrySet();
	}

	public boolean containsValue(Object value) {
		return index.containsValue(value);
	}

	public Object get(Object key) {
		return index.get(key);
	}

	public Object put(Object key, Object value) {
		return index.put(key, value);
	}

	public Object remove(Object key) {
		return index.remove(key);
	}

	public boolean removeMapping(Object key, Object value) {
		return index.removeMapping(key, value);
	}

	public int size() {
		return index.size();
	}

	public Collection values() {
		return index.values();
	}

	public MapIterator mapIterator() {
		return index.mapIterator();
	}

}
