/*
 * Puts a BAM file in place as a hard link to the source and rebuilds its BAI index from that link
 * with htsjdk. Cancellation is checked before the link and after indexing, and nothing is undone
 * when cancelled.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import htsjdk.samtools.BAMIndexer;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import jp.elvera.framework.rnaseq.task.SampleTask;

/** Hard-links a BAM file into place and rebuilds its index. */
final class PipelineReindexTask extends SampleTask {
    private final Path source;
    private final Path bam;
    private final Path bai;

    PipelineReindexTask(String sample, Path source, Path bam, Path bai) {
        super(sample);
        this.source = source;
        this.bam = bam;
        this.bai = bai;
    }

    @Override
    public Map<String, Object> call() throws Exception {
        if (cancellationRequested()) {
            throw new InterruptedException("Index recovery cancelled");
        }
        // The link is created at bam and points to source. It fails if bam already exists, and
        // both paths must be on one filesystem.
        Files.createLink(bam, source);
        notifyPublished("Rebuilding BAM index: " + source);
        // BAMIndexer needs each record's source file position, which INCLUDE_SOURCE_IN_RECORDS
        // attaches.
        try (SamReader reader = SamReaderFactory.makeDefault()
                .enable(SamReaderFactory.Option.INCLUDE_SOURCE_IN_RECORDS)
                .open(bam)) {
            BAMIndexer.createIndex(reader, bai.toFile());
        }
        // A cancellation noticed here still leaves the link and the finished index on disk.
        if (cancellationRequested()) {
            throw new InterruptedException("Index recovery cancelled");
        }
        return Map.of("source", source, "destination", bam,
                "sampleName", getSampleName());
    }

    @Override
    public void cleanup() {
        // Nothing to release.
    }
}
