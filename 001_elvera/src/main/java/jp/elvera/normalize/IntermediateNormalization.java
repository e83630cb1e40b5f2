package jp.elvera.normalize;

import java.util.List;
import java.util.logging.Logger;

import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.io.filesystem.IntermediateSignalStore;
import jp.elvera.model.SampleSignalMapImpl;

/**
 * Executes the normalize chain with a pinned block and captures the in-memory
 * signal produced immediately after that block runs.
 */
public final class IntermediateNormalization
{
	private static final Logger LOGGER = Logger.getLogger(IntermediateNormalization.class.getName());

	private IntermediateNormalization()
	{}

	/**
	 * Runs the normalize chain in memory on {@code working} and captures the
	 * intermediate signal produced immediately after the pinned block runs.
	 *
	 * @param working     pre-normalize working signal
	 * @param blocks      ordered normalize blocks to execute
	 * @param pinnedIndex index of the block whose output becomes the Intermediate Signal,
	 *                    or -1 when no block is pinned
	 * @return the normalize recipe up to the pinned block as a label/parameter pair per line,
	 *         or {@code ""} when no Intermediate Signal was captured
	 * @throws IllegalArgumentException if {@code pinnedIndex} is out of range
	 */
	public static String execute(
			final SampleSignalMapImpl working,
			final List<INormalizePlugin> blocks,
			final int pinnedIndex)
	{
		// -1 is the only negative value accepted, meaning "nothing pinned"; every other negative
		// index is rejected.
		if (pinnedIndex < 0 && pinnedIndex != -1) {
			throw new IllegalArgumentException("Invalid pinned block");
		}
		// A pinned index must lie in 0..blocks.size()-1, so with an empty block list every value
		// except -1 is rejected.
		if (pinnedIndex != -1 && pinnedIndex >= blocks.size()) {
			throw new IllegalArgumentException("Invalid pinned block");
		}

		int effectivePinnedIndex = pinnedIndex;

		if (effectivePinnedIndex != -1) {
			// the output of the final block is the Processed Signal, not an intermediate one
			if (effectivePinnedIndex == blocks.size() - 1) {
				LOGGER.info("Intermediate Signal not created: pinned block is the final block (Processed Signal)");
				// Pinning the last block becomes "nothing pinned": all blocks still run, nothing
				// is captured, and "" is returned. With 3 blocks, pinnedIndex 2 ends up here.
				effectivePinnedIndex = -1;
			}
		} else {
			LOGGER.info("Intermediate Signal not created: no block is pinned for this run");
		}

		// Clear before running so that a capture from an earlier run never survives a run that
		// captures nothing.
		IntermediateSignalStore.clear(working);

		final StringBuilder recipe = new StringBuilder();
		String capturedRecipe = "";
		for (int i = 0; i < blocks.size(); ++i) {
			final INormalizePlugin plugin = blocks.get(i);
			LOGGER.info("Normalize block " + (i + 1) + "/" + blocks.size() + ": " + plugin.getLabel());

			plugin.execute(working);
			recipe.append(plugin.getLabel()).append(": ")
					.append(plugin.getParameter()).append("\n");

			// The capture comes after the block has run and its line was appended, so the recipe
			// includes the pinned block. Later blocks still modify working. With blocks A, B, C
			// and pinnedIndex 1, the result is "A: p\nB: q\n" and C still runs.
			if (i == effectivePinnedIndex) {
				IntermediateSignalStore.capture(working);
				capturedRecipe = recipe.toString();
				LOGGER.info("Intermediate Signal captured: block=" + plugin.getLabel()
						+ ", logBase=" + working.getLogBase()
						+ ", samples=" + working.getSampleIDList().size()
						+ ", measurements=" + working.getMeasurementIDList().size());
			}
		}
		return capturedRecipe;
	}
}
