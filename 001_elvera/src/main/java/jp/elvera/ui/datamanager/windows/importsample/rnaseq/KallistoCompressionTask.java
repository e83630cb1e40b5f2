/*
 * Passes the sample, the run log, the tool label "kallisto" and the root, output and FASTQ paths
 * unchanged to the superclass, which does all the work.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.nio.file.Path;

import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;

final class KallistoCompressionTask extends PipelineNativeCompressionTask {
	KallistoCompressionTask(String sample, PipelineRunLog journal, Path root, Path output, Path fastq) {
		super(sample, journal, "kallisto", root, output, fastq);
	}
}
