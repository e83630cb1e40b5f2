package jp.elvera.framework.rnaseq.external;

import java.util.Map;

/**
 * Runs tools in the C locale, so numbers and messages come out in the form the pipeline parses.
 */
public final class PipelineProcessLocale {
	private PipelineProcessLocale() {
	}

	public static ProcessBuilder configure(ProcessBuilder builder) {
		Map<String, String> environment = builder.environment();
		environment.put("LC_ALL", "C");
		environment.put("LANG", "C");
		environment.remove("LANGUAGE");
		return builder;
	}
}
