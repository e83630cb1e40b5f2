/*
 * Holds, without change, a symbol column name and a map from measurement ID to symbol. Map.copyOf
 * makes an unmodifiable copy and rejects null keys or values.
 */
package jp.elvera.dto;

import java.util.Map;
import java.util.Set;

public final class MergePlatformMeasurementData {
	private final String symbolColumnName;
	// key: measurementID, value: Symbol
	private final Map<String, String> symbols;

	public MergePlatformMeasurementData(String symbolColumnName,
			Map<String, String> symbols) {
		this.symbolColumnName = symbolColumnName;
		this.symbols = Map.copyOf(symbols);
	}

	public String getSymbolColumnName() {
		return this.symbolColumnName;
	}

	public Map<String, String> getSymbols() {
		return this.symbols;
	}

	public Set<String> getMeasurementIDs() {
		// The returned key set is a view of the unmodifiable map, so it cannot be changed either.
		return this.symbols.keySet();
	}
}
