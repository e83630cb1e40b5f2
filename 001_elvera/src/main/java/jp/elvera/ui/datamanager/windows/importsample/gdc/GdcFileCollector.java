/*
 * Downloads GDC file hits from the GDC service in pages of IDs. Each file's name, size and MD5 are
 * checked against its hit, and the file is then passed to the subclass's postProcess. collect
 * emits one list of processed files per page. A page with several IDs is read as a gzip tar
 * archive, and a single ID as the raw file body. currentPage and fileCount advance only after a
 * page succeeds, so a retry resubscribes from the first unfinished page rather than from the
 * start.
 */
package jp.elvera.ui.datamanager.windows.importsample.gdc;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import jp.elvera.model.gdc.GdcServiceFactory;
import jp.elvera.model.gdc.response.Files;

import okhttp3.ResponseBody;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.math3.util.Pair;
import org.reactivestreams.Subscription;

import retrofit2.Response;

public abstract class GdcFileCollector {
	private static final Logger LOGGER = Logger.getLogger(GdcFileCollector.class.getName());
	private static final String MANIFEST_TXT = "MANIFEST.txt";
	/**
	 * Used both as the retry count for the whole pipeline and for each download call.
	 */
	public static final int RETRY_TIMES = 5;
	/**
	 * The number of samples to download at once.
	 */
	private static final int SAMPLES_TO_DOWNLOAD_AT_ONCE = 25;
	private final List<Files.Hit> hits;
	/**
	 * Index of the next page to request, read when the Flowable is subscribed. After completion it
	 * equals the page count, so a later collect emits nothing.
	 */
	private int currentPage = 0;
	private int retryCount = 0;
	/**
	 * Running total of processed files, reported against hits.size().
	 */
	private int fileCount = 0;

	GdcFileCollector(List<Files.Hit> hits) {
		this.hits = hits;
	}

	/**
	 * Each page flows from its ID set to the HTTP response, to the body stream, to the processed
	 * files. On any error the chain resubscribes up to RETRY_TIMES times, because the predicate
	 * always returns true.
	 */
	public Flowable<List<File>> collect() {
		return createFileIdSetFlowable().map(pageAndIds -> {
			Set<String> ids = pageAndIds.getSecond();
			return new Pair<>(getResponse(pageAndIds.getFirst(), ids), ids);
		}).map(responseAndIds -> new Pair<>(responseAndIds.getFirst().body().byteStream(), responseAndIds.getSecond()))
				.map(streamAndIds -> process(streamAndIds.getFirst(), streamAndIds.getSecond()))
				.retry(RETRY_TIMES, throwable -> {
					log(MessageFormat.format("[RETRY.{0}]", ++retryCount));
					return true;
				}).doOnSubscribe((Subscription subscription) -> {
					log("[SUBSCRIBE]");
					log(MessageFormat.format("current page is {0}", currentPage));
				}).doAfterNext(files -> {
					currentPage++;
					fileCount += files.size();
					log(MessageFormat.format("[SUCCESS] {0}", reportProgress()));
				}).doOnError(throwable -> {
					log("[ERROR]", throwable);
				}).doOnComplete(() -> log(MessageFormat.format("[COMPLETE] {0}", reportProgress())));
	}

	private Flowable<Pair<Integer, Set<String>>> createFileIdSetFlowable() {
		final int samplesToDownloadAtOnce = getSamplesToDownloadAtOnce();
		// For example, 51 hits at 25 per page gives ceil(2.04) = 3 pages.
		final long pages = (long) Math.ceil((double) hits.size() / samplesToDownloadAtOnce);
		// The sorted TreeSet makes skip and limit produce the same pages on every resubscription.
		// Duplicate file IDs collapse, which can leave trailing pages empty; the break handles
		// those.
		Set<String> allIdSet = new TreeSet<>(hits.stream().map(hit -> hit.file_id).collect(Collectors.toSet()));
		return Flowable.create(emitter -> {
			for (int page = currentPage; page < pages; page++) {
				Set<String> idSet = new TreeSet<>(allIdSet.stream().skip(page * samplesToDownloadAtOnce)
						.limit(samplesToDownloadAtOnce).collect(Collectors.toSet()));
				if (idSet.isEmpty()) {
					break;
				}
				emitter.onNext(new Pair<>(page, idSet));
			}
			emitter.onComplete();
		}, BackpressureStrategy.BUFFER);
	}

	/**
	 * Blocks until the download returns, with its own retries. An unsuccessful response becomes a
	 * GdcServiceException that carries the error body, or an empty string if the body cannot be
	 * read, which triggers the outer retry.
	 */
	private Response<ResponseBody> getResponse(int page, Set<String> ids) throws GdcServiceException {
		log(MessageFormat.format("--> REQUEST page={0}, ids={1}", page, ids));
		Response<ResponseBody> response = GdcServiceFactory.create().download(ids).retry(RETRY_TIMES).blockingGet();
		if (response == null) {
			throw new GdcServiceException("Failed to download.");
		}
		if (!response.isSuccessful()) {
			String errorBody;
			try (ResponseBody body = response.errorBody()) {
				errorBody = body.string();
			} catch (IOException e) {
				errorBody = "";
			}
			throw new GdcServiceException(
					MessageFormat.format("response={0}, errorBody={1}, headers={2}", response, errorBody,
							response.headers()));
		}
		log(MessageFormat.format("<-- {0} {1}", response.code(), response.message()));
		return response;
	}

	private List<File> process(InputStream in, Set<String> ids) throws IOException, BadContentException {
		// An empty ID set yields an empty list.
		if (1 < ids.size()) {
			return processMultiple(in, ids);
		}
		Optional<String> opt = ids.stream().findFirst();
		if (opt.isPresent()) {
			try (InputStream body = in) {
				return Collections.singletonList(processSingle(body, opt.get()));
			}
		}
		return Collections.emptyList();
	}

	private List<File> processMultiple(InputStream in, Set<String> ids) throws IOException, BadContentException {
		// Archive entries are matched only against this page's hits.
		Set<Files.Hit> currentHits = hits.stream().filter(hit -> ids.contains(hit.file_id)).collect(Collectors.toSet());
		ArchiveEntry entry;
		List<File> rawFiles = new ArrayList<>();
		List<File> files = new ArrayList<>();
		try (TarArchiveInputStream tais = new TarArchiveInputStream(
				new GzipCompressorInputStream(new BufferedInputStream(in)))) {
			while ((entry = tais.getNextEntry()) != null) {
				// anyway, skip the directory entry
				if (entry.isDirectory()) {
					continue;
				}
				if (MANIFEST_TXT.equals(entry.getName())) {
					continue;
				}
				// The entry name is resolved under the output directory and matched to a hit by
				// its last path component.
				File file = new File(getOutputDirectory(), entry.getName());
				Optional<Files.Hit> opt = currentHits.stream().filter(h -> Objects.equals(h.file_name, file.getName()))
						.findFirst();
				// An unknown name, or a path that resolves outside the output directory such as
				// "../x", aborts the whole batch.
				if (!opt.isPresent() || !isInside(getOutputDirectory(), file)) {
					log(MessageFormat.format("{0}...NG", file.getName()));
					throw new BadContentException("Invalid file");
				}
				// An existing file is left untouched and is not verified, post-processed or
				// returned.
				if (file.exists()) {
					log(MessageFormat.format("- {0}", file.getName()));
					continue;
				}
				FileUtils.forceMkdir(file.getParentFile());
				try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
					IOUtils.copyLarge(tais, bos);
				}
				// The file is recorded before verification, so a failed check still deletes its
				// folder in the catch.
				rawFiles.add(file);
				Files.Hit hit = opt.get();
				verify(file, hit);
				try {
					File processed = postProcess(file, hit);
					log(MessageFormat.format("{0}...OK", processed.getName()));
					files.add(processed);
				} catch (IOException e) {
					log(MessageFormat.format("{0}...NG", file.getName()), e);
					throw e;
				}
			}
			return files;
		} catch (IOException | BadContentException e) {
			// Each written or processed file's parent folder is removed before the error is
			// rethrown.
			rawFiles.forEach(f -> FileUtils.deleteQuietly(f.getParentFile()));
			files.forEach(f -> FileUtils.deleteQuietly(f.getParentFile()));
			throw e;
		}
	}

	private File processSingle(InputStream in, String id) throws IOException, BadContentException {
		Optional<Files.Hit> opt = hits.stream().filter(h -> Objects.equals(id, h.file_id)).findFirst();
		if (!opt.isPresent()) {
			log(MessageFormat.format("{0}...NG", id));
			throw new BadContentException(MessageFormat.format("{0}: id is not found", id));
		}
		Files.Hit hit = opt.get();
		// The file is stored as GDC/<file_id>/<file_name>.
		File file = new File(new File(getOutputDirectory(), hit.file_id), hit.file_name);
		if (!isInside(getOutputDirectory(), file)) {
			log(MessageFormat.format("{0}...NG", id));
			throw new BadContentException("Invalid file");
		}
		FileUtils.forceMkdir(file.getParentFile());
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			IOUtils.copyLarge(in, out);
		}
		verify(file, hit);
		try {
			file = postProcess(file, hit);
			log(MessageFormat.format("{0}...OK", file.getName()));
			return file;
		} catch (IOException e) {
			// The whole GDC/<file_id> folder is removed before the error is rethrown.
			FileUtils.deleteQuietly(file.getParentFile());
			log(MessageFormat.format("{0}...NG", file.getName()), e);
			throw e;
		}
	}

	/**
	 * Performs postprocess of the downloaded file.
	 */
	protected abstract File postProcess(File file, Files.Hit hit) throws IOException;

	private File getOutputDirectory() {
		return new File(jp.elvera.framework.io.IOUtils.FOLDER_TEMPORARY, "GDC");
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The base itself is rejected, so the file
	 * must lie strictly below it.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		java.nio.file.Path basePath = base.getCanonicalFile().toPath();
		java.nio.file.Path filePath = file.getCanonicalFile().toPath();
		return filePath.startsWith(basePath) && !filePath.equals(basePath);
	}

	/**
	 * Subclasses override this to change the page size.
	 */
	protected int getSamplesToDownloadAtOnce() {
		return SAMPLES_TO_DOWNLOAD_AT_ONCE;
	}

	/**
	 * The checks run in order of name, then size, then an MD5 of the whole file. A read failure
	 * while hashing also becomes a BadContentException, so every content problem surfaces as one
	 * type.
	 */
	private void verify(File file, Files.Hit hit) throws BadContentException {
		String fileName = file.getName();
		if (!Objects.equals(hit.file_name, fileName)) {
			String message = MessageFormat.format("{0}: filename doesn't match. expected={1}, actual={2}", hit.file_id,
					hit.file_name, fileName);
			log(message);
			throw new BadContentException(message);
		}
		long fileSize = file.length();
		if (hit.file_size != fileSize) {
			String message = MessageFormat.format("{0}: file size doesn't match. expected={1}, actual={2}", hit.file_id,
					hit.file_size, fileSize);
			log(message);
			throw new BadContentException(message);
		}
		try (InputStream stream = new BufferedInputStream(new FileInputStream(file))) {
			String md5sum = DigestUtils.md5Hex(stream);
			if (!Objects.equals(hit.md5sum, md5sum)) {
				String message = MessageFormat.format("{0}: md5sum doesn't match. expected={1}, actual={2}",
						hit.file_id, hit.md5sum, md5sum);
				log(message);
				throw new BadContentException(message);
			}
		} catch (IOException e) {
			String message = MessageFormat.format("{0}: failed to calculate md5 checksum.", hit.file_id);
			log(message);
			throw new BadContentException(message, e);
		}
	}

	protected void log(String message) {
		LOGGER.info(message);
	}

	protected void log(String message, Throwable throwable) {
		LOGGER.log(Level.INFO, message, throwable);
	}

	/**
	 * For example, this produces "30/51 file(s) are processed."
	 */
	private String reportProgress() {
		return MessageFormat.format("{0}/{1} file(s) are processed.", fileCount, hits.size());
	}
}
