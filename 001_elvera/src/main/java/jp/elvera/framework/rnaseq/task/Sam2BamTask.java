/*
 * Converts the SAM file of one sample into a coordinate-sorted, indexed BAM file with htsjdk. call
 * submits convert to an executor from newTaskExecutor, so the work runs on a thread the attempt's
 * resources can stop, and then waits for the result and rethrows the underlying exception. convert
 * loads every record into a SortingCollection that spills to disk in the BAM's folder, then writes
 * the records in sorted order as presorted input, checking for cancellation at each record. The
 * SAM file is deleted only after the BAM is written, and only when asked.
 */
package jp.elvera.framework.rnaseq.task;

import htsjdk.samtools.BAMRecordCodec;
import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMRecordCoordinateComparator;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;
import htsjdk.samtools.util.CloseableIterator;
import htsjdk.samtools.util.SortingCollection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Converts the SAM file of one sample into a coordinate-sorted BAM file (compression level 9)
 * with its BAI index, in Java with htsjdk. The records are sorted explicitly on a tracked task
 * thread and then written as presorted input.
 */
public class Sam2BamTask extends AlignmentTask {
	private static final int COMPRESSION_LEVEL = 9;
	/**
	 * The number of records held in memory before SortingCollection writes a sorted run to
	 * temporary files beside the BAM.
	 */
	private static final int MAX_RECORDS_IN_RAM = 500_000;

	private final Path sam;
	private final Path bam;
	private final boolean deleteSource;
	/**
	 * Used here only to switch asynchronous writing on when it is above 1, and it is reported in
	 * the result.
	 */
	private int compressionThreads = defaultCompressionThreads();
	private Future<Map<String, Object>> future;

	/**
	 * @param deleteSource delete the SAM file once the BAM is written
	 */
	public Sam2BamTask(String sampleName, Path sam, Path bam, boolean deleteSource) {
		super(sampleName);
		this.sam = sam;
		this.bam = bam;
		this.deleteSource = deleteSource;
	}

	/**
	 * Two writer threads (sorting and compressing, with an asynchronous writer) on a machine with
	 * more than one core, one otherwise.
	 */
	public static int defaultCompressionThreads() {
		// Counts cores with availableProcessors, not with the getCoreCount used by the other
		// tasks.
		return Runtime.getRuntime().availableProcessors() > 1 ? 2 : 1;
	}

	public int getCompressionThreads() {
		return compressionThreads;
	}

	public void setCompressionThreads(int threads) {
		if (threads < 1) {
			throw new IllegalArgumentException("Thread count must be positive");
		}
		compressionThreads = threads;
	}

	@Override
	public Map<String, Object> call() throws Exception {
		if (cancellationRequested()) {
			throw new InterruptedException("BAM conversion cancelled");
		}
		notifyTitlePublished(String.format("Sample: %s", sampleName));
		notifyPublished(String.format("Started converting %s into %s.", sam, bam));
		ExecutorService executor = newTaskExecutor();
		try {
			// The future is kept so that cleanup can cancel it.
			future = executor.submit(this::convert);
			return future.get();
		} catch (ExecutionException e) {
			// A failing convert surfaces as its own exception, e.g. InterruptedIOException on
			// cancel, instead of ExecutionException; a cause that is not an Exception stays
			// wrapped.
			if (e.getCause() instanceof Exception cause) {
				throw cause;
			}
			throw e;
		} finally {
			// shutdown lets the single thread end after its one task, without interrupting it.
			executor.shutdown();
		}
	}

	private Map<String, Object> convert() throws IOException {
		long records = 0;
		// SILENT validation keeps malformed records from stopping the read.
		SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT);
		try (SamReader reader = factory.open(sam)) {
			// The sort order is set on the copy, which becomes the BAM header and declares the
			// coordinate order the comparator produces.
			SAMFileHeader header = reader.getFileHeader().clone();
			header.setSortOrder(SAMFileHeader.SortOrder.coordinate);
			SortingCollection<SAMRecord> sorted = SortingCollection.newInstance(SAMRecord.class,
					new BAMRecordCodec(header), new SAMRecordCoordinateComparator(), MAX_RECORDS_IN_RAM,
					bam.toAbsolutePath().getParent());
			try {
				for (SAMRecord record : reader) {
					checkCancelled();
					sorted.add(record);
					++records;
				}
				// Must come before iterator(); no records can be added after it.
				sorted.doneAdding();
				SAMFileWriterFactory writers = new SAMFileWriterFactory()
						.setCreateIndex(true)
						.setUseAsyncIo(compressionThreads > 1);
				// true marks the input as presorted, so the writer does not sort again; the index
				// needs this coordinate order.
				try (SAMFileWriter writer = writers.makeBAMWriter(header, true, bam, COMPRESSION_LEVEL);
						CloseableIterator<SAMRecord> iterator = sorted.iterator()) {
					while (iterator.hasNext()) {
						checkCancelled();
						writer.addAlignment(iterator.next());
					}
				}
			} finally {
				// Removes the temporary spill files, also after a cancellation or a failure.
				sorted.cleanup();
			}
		}
		if (deleteSource) {
			// Reached only after the writer closed without error, so a failed conversion keeps the
			// SAM.
			Files.delete(sam);
		}
		notifyPublished(String.format("Finished converting %s (%,d records).", sam, records), "");
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("class", getClass());
		result.put("sampleName", sampleName);
		result.put("source", sam);
		result.put("destination", bam);
		result.put("records", records);
		result.put("compressionThreads", compressionThreads);
		return result;
	}

	private void checkCancelled() throws InterruptedIOException {
		if (cancellationRequested()) {
			throw new InterruptedIOException("BAM conversion cancelled");
		}
	}

	@Override
	public void cleanup() {
		if (future != null) {
			// cancel(true) interrupts the thread running convert; cancellationRequested sees the
			// interrupt at the next record. A partial BAM is not deleted here.
			future.cancel(true);
			future = null;
		}
	}
}
