/*
 * Creates a working directory plus four fixed subdirectories and returns their paths, keyed by
 * folder name and by "destination" for the top level. A non-resumable task, or the first call of a
 * resumable one, requires the destination to be absent. A later call on the same resumable
 * instance reuses the directory it made, after checking that the file key and an owner marker file
 * are unchanged. The marker holds this instance's random UUID.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq.task;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.elvera.framework.rnaseq.task.PublishableTask;

import org.apache.commons.lang3.Validate;

public class CreateWorkingDirectoryTask extends PublishableTask {

    public static final String GZIP_DIRECTORY = "gzip";

    public static final String PRE_ALIGNMENT_DIRECTORY = "pre-alignment";

    public static final String ALIGNMENT_DIRECTORY = "alignment";

    public static final String POST_ALIGNMENT_DIRECTORY = "post-alignment";

    private final Path destination;

    private final boolean resumable;

    /**
     * Recorded on first creation and compared on resume. It may be null when the file system
     * offers no file key.
     */
    private Object createdDirectoryKey;

    private boolean createdByThisTask;

    /**
     * A random value per instance, written to the marker file, so a directory created by another
     * instance never passes the ownership check.
     */
    private final String directoryOwner = UUID.randomUUID().toString();

    public CreateWorkingDirectoryTask(Path destination) {
        this(destination, false);
    }

    public CreateWorkingDirectoryTask(Path destination, boolean resumable) {
        Validate.notNull(destination, "destination is null.");
        this.destination = destination;
        this.resumable = resumable;
    }

    @Override
    public Map<String, Object> call() {
        // Resuming needs both the flag and a successful earlier call. For example, on the first
        // call createdByThisTask is false, so the destination must not exist.
        boolean resume = resumable && createdByThisTask;
        Validate.validState(resume || Files.notExists(destination), "destination already exists: %s",
            destination);
        Validate.validState(Files.exists(destination.getParent()), "The parent of destination doesn't exist: %s",
            destination.getParent());
        Map<String, Object> result = new HashMap<>();

        notifyTitlePublished("Creating Working Directory");

        notifyPublished(String.format("Started creating %s.", destination));
        try {
            if (resume) {
                Object key = Files.readAttributes(destination, BasicFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS).fileKey();
                Path owner = destination.resolve(".subio-directory-owner");
                // The key comparison is skipped when no key was recorded. The destination must be
                // a real directory rather than a symlink, and the marker must contain exactly this
                // instance's UUID.
                if ((createdDirectoryKey != null && !createdDirectoryKey.equals(key))
                    || !Files.isDirectory(destination, LinkOption.NOFOLLOW_LINKS)
                    || !Files.isRegularFile(owner, LinkOption.NOFOLLOW_LINKS)
                    || !directoryOwner.equals(Files.readString(owner))) {
                    throw new IOException("Working directory changed externally: " + destination);
                }
            } else {
                // createDirectory throws if the name appeared after the earlier existence check,
                // so another creator cannot be silently shared.
                Files.createDirectory(destination);
                createdDirectoryKey = Files.readAttributes(destination, BasicFileAttributes.class).fileKey();
                if (resumable) {
                    // CREATE_NEW makes writing the marker fail if a file of that name is already
                    // there.
                    Files.writeString(destination.resolve(".subio-directory-owner"), directoryOwner,
                        StandardOpenOption.CREATE_NEW);
                }
                // Set only after the directory, and the marker if needed, exist, so a failed first
                // call is never treated as resumable.
                createdByThisTask = true;
            }
        } catch (IOException e) {
            // I/O failures are rethrown unchecked because call declares no checked exceptions.
            throw new RuntimeException(String.format("Cannot create directory: %s.", destination), e);
        }
        notifyPublished(String.format("Finished creating %s.", destination));
        result.put("destination", destination);

        for (var folder : List.of(GZIP_DIRECTORY, PRE_ALIGNMENT_DIRECTORY,
            ALIGNMENT_DIRECTORY, POST_ALIGNMENT_DIRECTORY)) {
            Path sub = Paths.get(destination.toString(), folder);
            notifyPublished(String.format("Started creating %s.", sub));
            try {
                // On resume, subdirectories that are real directories are kept and missing ones
                // are created. A name taken by a symlink or file makes createDirectory throw.
                if (!resume || !Files.isDirectory(sub, LinkOption.NOFOLLOW_LINKS)) {
                    Files.createDirectory(sub);
                }
            } catch (IOException e) {
                throw new RuntimeException(String.format("Cannot create directory: %s.", sub), e);
            }
            notifyPublished(String.format("Finished creating %s.", sub));
            result.put(folder, sub);
        }

        return result;
    }

    /**
     * Nothing is released here. Created directories stay on disk.
     */
    public void cleanup() {
    }

}
