/*
 * Finds the loaded series that belong to the given platforms, asks the caller to confirm closing
 * them, closes each one, then checks the loaded list again. The result is true only when no
 * matching series remain. A declined confirmation returns false and closes nothing.
 */
package jp.elvera.ui.datamanager.windows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import jp.elvera.framework.model.ISeries;

final class MergePlatformSeriesGate {
	private MergePlatformSeriesGate() {
	}

	static boolean ensureClosed(Collection<String> platformIDs, Supplier<List<ISeries>> loaded,
			Predicate<List<ISeries>> confirm, Consumer<ISeries> close) {
		List<ISeries> blocking = find(platformIDs, loaded.get());
		if (blocking.isEmpty()) {
			return true;
		}
		// The confirm callback receives an unmodifiable copy, so it cannot change the list that is
		// closed afterwards.
		if (!confirm.test(List.copyOf(blocking))) {
			return false;
		}
		for (ISeries series : blocking) {
			close.accept(series);
		}
		// The list is read again rather than assumed empty, so a close that leaves a series open
		// makes the result false.
		return find(platformIDs, loaded.get()).isEmpty();
	}

	private static List<ISeries> find(Collection<String> platformIDs, List<ISeries> loaded) {
		List<ISeries> result = new ArrayList<>();
		for (ISeries series : loaded) {
			if (platformIDs.contains(series.getPlatform().getID())) {
				result.add(series);
			}
		}
		return result;
	}
}
