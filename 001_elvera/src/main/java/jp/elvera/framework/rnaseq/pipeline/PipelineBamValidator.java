/*
 * Fingerprints files and checks that BAM files are complete and usable. fingerprint hashes a file
 * with SHA-256 between two attribute reads, so a file that changes during hashing is rejected.
 * validate counts the records of the source SAM, then has existing read the BAM through readBam,
 * fingerprint the BAM and its index, and requires equal counts. validateExisting leaves out the
 * SAM, and validateBamOnly leaves out the index too. Interruption is checked once per buffer or
 * record; the entry points that throw only IOException turn it into InterruptedIOException and set
 * the thread's interrupt flag again.
 */
package jp.elvera.framework.rnaseq.pipeline;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMRecordCoordinateComparator;
import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SamInputResource;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * File fingerprints (path, size, modification time, SHA-256) and the checks of BAM files: every
 * record readable, coordinate order, an index that opens, and as many records as the source SAM.
 */
public final class PipelineBamValidator {
	private PipelineBamValidator() {
	}

	/**
	 * path (absolute), size, modified (Instant text) and sha256 (lower-case hex) of a regular file.
	 */
	public static Map<String, Object> fingerprint(Path path) throws IOException, InterruptedException {
		Path absolute = path.toAbsolutePath().normalize();
		// With NOFOLLOW_LINKS a symbolic link is not a regular file, so a link is rejected instead
		// of being hashed through.
		BasicFileAttributes before = Files.readAttributes(absolute, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
		if (!before.isRegularFile()) {
			throw new IOException("Not a regular file: " + absolute);
		}
		MessageDigest digest = sha256();
		// The 1 MiB buffer means an interrupt takes effect within one buffer read.
		byte[] buffer = new byte[1 << 20];
		try (InputStream input = Files.newInputStream(absolute)) {
			for (int read; (read = input.read(buffer)) >= 0;) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException("Checksum interrupted: " + absolute);
				}
				digest.update(buffer, 0, read);
			}
		}
		BasicFileAttributes after = Files.readAttributes(absolute, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
		// If the file was written to during the read, the digest matches neither its old nor its
		// new content, so an unchanged size and time are required.
		if (after.size() != before.size() || !after.lastModifiedTime().equals(before.lastModifiedTime())) {
			throw new IOException("File changed while its checksum was computed: " + absolute);
		}
		Map<String, Object> fingerprint = new LinkedHashMap<>();
		fingerprint.put("path", absolute.toString());
		fingerprint.put("size", before.size());
		// Kept as text so that matchesFingerprint can compare it with equals against a saved
		// value.
		fingerprint.put("modified", before.lastModifiedTime().toInstant().toString());
		fingerprint.put("sha256", HexFormat.of().formatHex(digest.digest()));
		return fingerprint;
	}

	/**
	 * Whether the file still has the recorded size, modification time and checksum.
	 */
	public static boolean matchesFingerprint(Path path, Map<String, Object> expected)
			throws IOException, InterruptedException {
		// A missing file or a link gives false here instead of the IOException that fingerprint
		// would throw.
		if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
			return false;
		}
		Map<String, Object> actual = fingerprint(path);
		// Size is compared through Number, so a saved value read back as another numeric type
		// still matches; the path is not compared.
		return ((Number) actual.get("size")).longValue() == ((Number) expected.get("size")).longValue()
				&& actual.get("modified").equals(expected.get("modified"))
				&& actual.get("sha256").equals(expected.get("sha256"));
	}

	/**
	 * A freshly written BAM and index against the SAM they came from.
	 */
	public static Map<String, Object> validate(Path sam, Path bam, Path bai) throws IOException {
		try {
			return validateInterruptibly(sam, bam, bai);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("BAM validation interrupted");
		}
	}

	private static Map<String, Object> validateInterruptibly(Path sam, Path bam, Path bai)
			throws IOException, InterruptedException {
		// The SAM is counted first, so an unreadable SAM fails before the BAM is read.
		long samRecords = countSam(sam);
		Map<String, Object> validation = existing(bam, bai);
		long bamRecords = ((Number) validation.get("bam_records")).longValue();
		// Counts must be equal: 1000 SAM records against 999 BAM records fail.
		if (samRecords != bamRecords) {
			throw new IOException("BAM has " + bamRecords + " records but its SAM has " + samRecords + ": " + bam);
		}
		// Added to the map from existing, which already holds method, files and bam_records.
		validation.put("sam_records", samRecords);
		validation.put("source_sam", fingerprint(sam));
		return validation;
	}

	/**
	 * An existing BAM with its index: both fingerprinted, the BAM read in full.
	 */
	public static Map<String, Object> validateExisting(Path bam, Path bai) throws IOException {
		try {
			return existing(bam, bai);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("BAM validation interrupted");
		}
	}

	private static Map<String, Object> existing(Path bam, Path bai) throws IOException, InterruptedException {
		long records = readBam(bam, bai);
		Map<String, Object> validation = new LinkedHashMap<>();
		validation.put("method", "bam_bai_full_read_sha256_v1");
		// Both fingerprints are taken only after the full read has passed.
		validation.put("files", List.of(fingerprint(bam), fingerprint(bai)));
		validation.put("bam_records", records);
		return validation;
	}

	/**
	 * A BAM whose index is to be rebuilt.
	 */
	public static Map<String, Object> validateBamOnly(Path bam) throws IOException {
		try {
			// With a null index, readBam skips the index checks and only the BAM is fingerprinted.
			long records = readBam(bam, null);
			Map<String, Object> validation = new LinkedHashMap<>();
			validation.put("method", "bam_full_read_sha256_v1");
			validation.put("files", List.of(fingerprint(bam)));
			validation.put("bam_records", records);
			return validation;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("BAM validation interrupted");
		}
	}

	private static long countSam(Path sam) throws IOException, InterruptedException {
		long records = 0;
		try (SamReader reader = factory().open(sam)) {
			for (SAMRecord ignored : reader) {
				checkInterrupted();
				++records;
			}
		} catch (RuntimeException e) {
			// Reader errors are RuntimeExceptions, which are wrapped so callers see a single
			// checked type.
			throw new IOException("Unreadable SAM: " + sam, e);
		}
		return records;
	}

	private static long readBam(Path bam, Path bai) throws IOException, InterruptedException {
		SamInputResource input = SamInputResource.of(bam);
		if (bai != null) {
			input = input.index(bai);
		}
		long records = 0;
		try (SamReader reader = factory().open(input)) {
			// A SAM or other non-BAM file passed as the BAM fails here.
			if (reader.type() != SamReader.Type.BAM_TYPE) {
				throw new IOException("Not a BAM file: " + bam);
			}
			// The header must declare coordinate order, and each record is then checked against
			// that order below.
			if (reader.getFileHeader().getSortOrder() != SAMFileHeader.SortOrder.coordinate) {
				throw new IOException("BAM is not coordinate-sorted: " + bam);
			}
			SAMRecordCoordinateComparator order = new SAMRecordCoordinateComparator();
			SAMRecord previous = null;
			try (SAMRecordIterator iterator = reader.iterator()) {
				while (iterator.hasNext()) {
					checkInterrupted();
					SAMRecord record = iterator.next();
					// A positive result means the previous record sorts after this one; records at
					// equal positions are allowed.
					if (previous != null && order.fileOrderCompare(previous, record) > 0) {
						throw new IOException("BAM records are out of coordinate order: " + bam);
					}
					previous = record;
					++records;
				}
			}
			if (bai != null) {
				if (!reader.hasIndex()) {
					throw new IOException("BAM index cannot be opened: " + bai);
				}
				// Each reference is looked up once, so an index that does not match the BAM fails here.
				for (var sequence : reader.getFileHeader().getSequenceDictionary().getSequences()) {
					checkInterrupted();
					// Spans from 1 to the reference length, which is the whole reference in
					// 1-based coordinates.
					try (SAMRecordIterator query = reader.queryOverlapping(sequence.getSequenceName(), 1,
							sequence.getSequenceLength())) {
						query.hasNext();
					}
				}
			}
		} catch (RuntimeException e) {
			// Any reader error raised during the read, the order check or the index queries ends
			// up here.
			throw new IOException("Invalid BAM or index: " + bam + ": " + e.getMessage(), e);
		}
		return records;
	}

	private static SamReaderFactory factory() {
		// SILENT stringency turns off htsjdk's per-record validation reports, so only the checks
		// in this file decide.
		return SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT);
	}

	static MessageDigest sha256() {
		try {
			return MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 is an algorithm that every Java platform must provide, so this is not
			// expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The flag is read but not cleared, and callers that catch the exception set it again.
	 */
	private static void checkInterrupted() throws InterruptedException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException("BAM validation interrupted");
		}
	}
}
