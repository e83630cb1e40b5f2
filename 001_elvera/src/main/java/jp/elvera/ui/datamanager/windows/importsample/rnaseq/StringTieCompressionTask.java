/*
 * Binds PipelineNativeCompressionTask to StringTie by passing the fixed tool name "stringtie" and
 * null as the last argument, forwarding sample, log, source and destination unchanged.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.nio.file.Path;

import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;

final class StringTieCompressionTask extends PipelineNativeCompressionTask {

    StringTieCompressionTask(
            String sample,
            PipelineRunLog journal,
            Path source,
            Path destination
    ) {
        super(sample, journal, "stringtie", source, destination, null);
    }

}
