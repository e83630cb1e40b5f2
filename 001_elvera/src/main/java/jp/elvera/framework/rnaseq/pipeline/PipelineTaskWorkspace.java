package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The private area of one task attempt: the task writes its outputs to staged paths in
 * root/.work/name, and publish moves them to their final paths, never overwriting. Staged files
 * keep their final file names, so tools that derive one output name from another (an index beside
 * its BAM) stay consistent.
 */
public final class PipelineTaskWorkspace {
	private final Path area;
	/** Staged path to final path, in staging order. */
	private final Map<Path, Path> staged = new LinkedHashMap<>();
	/** Final paths published by this workspace with their size and modification time. */
	private final Map<Path, String> published = new LinkedHashMap<>();

	public PipelineTaskWorkspace(Path root, String name) {
		this.area = root.resolve(".work").resolve(name);
	}

	/**
	 * The path the task writes instead of destination.
	 */
	public Path stage(Path destination) {
		Path target = area.resolve(destination.getFileName().toString());
		if (staged.containsKey(target)) {
			target = area.resolve(Integer.toString(staged.size())).resolve(destination.getFileName().toString());
		}
		staged.put(target, destination);
		return target;
	}

	public List<Path> stage(List<Path> destinations) {
		List<Path> result = new ArrayList<>();
		for (Path destination : destinations) {
			result.add(stage(destination));
		}
		return result;
	}

	/**
	 * Creates an empty private area; a leftover area of an earlier attempt is removed first.
	 */
	public void prepare() throws IOException {
		delete(area);
		for (Path path : staged.keySet()) {
			Files.createDirectories(path.getParent());
		}
		Files.createDirectories(area);
	}

	/**
	 * Moves every staged output to its final path. A missing output or an existing final path
	 * fails.
	 */
	public void publish() throws IOException {
		for (Map.Entry<Path, Path> entry : staged.entrySet()) {
			if (!Files.isRegularFile(entry.getKey(), LinkOption.NOFOLLOW_LINKS)) {
				throw new NoSuchFileException(entry.getKey().toString(), null, "The task did not write this output");
			}
			if (Files.exists(entry.getValue(), LinkOption.NOFOLLOW_LINKS)) {
				throw new FileAlreadyExistsException(entry.getValue().toString());
			}
		}
		for (Map.Entry<Path, Path> entry : staged.entrySet()) {
			Files.move(entry.getKey(), entry.getValue(), StandardCopyOption.ATOMIC_MOVE);
			published.put(entry.getValue(), PipelineRunLog.identity(entry.getValue()));
		}
	}

	/**
	 * The task result with staged paths replaced by their final paths, also inside lists and
	 * maps.
	 */
	public Map<String, Object> finalPaths(Map<String, Object> result) {
		Map<String, Object> copy = new LinkedHashMap<>();
		result.forEach((key, value) -> copy.put(key, replace(value)));
		return copy;
	}

	private Object replace(Object value) {
		if (value instanceof Path path) {
			return staged.getOrDefault(path, path);
		}
		if (value instanceof List<?> list) {
			List<Object> copy = new ArrayList<>();
			list.forEach(item -> copy.add(replace(item)));
			return copy;
		}
		if (value instanceof Map<?, ?> map) {
			Map<Object, Object> copy = new LinkedHashMap<>();
			map.forEach((key, item) -> copy.put(key, replace(item)));
			return copy;
		}
		return value;
	}

	/**
	 * The final paths, in staging order.
	 */
	public List<Path> destinations() {
		return new ArrayList<>(staged.values());
	}

	/**
	 * Removes the private area; published outputs stay.
	 */
	public boolean cleanupAfterSuccess() throws IOException {
		delete(area);
		return true;
	}

	/**
	 * Removes the private area and the outputs this workspace published, if they are still the
	 * files it published. False (all retained) when any of them changed since.
	 */
	public boolean cleanupIncomplete() throws IOException {
		for (Map.Entry<Path, String> entry : published.entrySet()) {
			if (Files.exists(entry.getKey(), LinkOption.NOFOLLOW_LINKS)
					&& !entry.getValue().equals(PipelineRunLog.identity(entry.getKey()))) {
				return false;
			}
		}
		for (Path path : published.keySet()) {
			Files.deleteIfExists(path);
		}
		published.clear();
		delete(area);
		return true;
	}

	private static void delete(Path directory) throws IOException {
		if (!Files.exists(directory, LinkOption.NOFOLLOW_LINKS)) {
			return;
		}
		Files.walkFileTree(directory, new SimpleFileVisitor<>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path folder, IOException error) throws IOException {
				if (error != null) {
					throw error;
				}
				Files.delete(folder);
				return FileVisitResult.CONTINUE;
			}
		});
	}
}
