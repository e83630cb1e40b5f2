/*
 * Builds the fixed list of built-in normalisation plugins, with a new instance of each on every
 * call, so each caller gets its own panels and parameter state.
 */
package jp.elvera.normalize;

import jp.elvera.framework.plugin.INormalizePlugin;

public class EmbeddedNormalizePluginManager {
	public static INormalizePlugin[] getPlugins() {
		return new INormalizePlugin[] { new Centering(),
				new GlobalNormalization(), new LogTransformation(),
				new LowSignalCutoff(), new LowSignalCutoffTwoColor(),
				new RatioToControlSamples(), new ImportLogRatioData(),
				new RatioCh1ByCh2(), new QuantileNormalization(),
				new TransformSignals(), new Lowess(), new FillMissingValues() };
	}
}
