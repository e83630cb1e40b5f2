package jp.elvera.ui.analysis.chart;

import java.util.Arrays;

/**
 * Key of {@link ImageCacheStore}: equal when all its parts are equal, in the same order.
 */
public final class UniqueKey {

	private final Object[] parts;

	/**
	 * @param parts the inputs that decide the cached image; null parts are allowed
	 */
	public UniqueKey(final Object... parts) {
		this.parts = parts.clone();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof UniqueKey && Arrays.equals(this.parts, ((UniqueKey) obj).parts);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.parts);
	}

	@Override
	public String toString() {
		return "UniqueKey" + Arrays.toString(this.parts);
	}
}
