/*
 * Builds and starts a StringTie command that reads a source file against an annotation file and
 * writes the output to a destination path. The constructor checks every path before anything runs
 * and stores absolute paths. getCommand assembles the argument list and prefixes it with "wsl" on
 * Windows. start runs that list with the destination's parent as the working directory, the same
 * directory getWorkingDirectory reports.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq.external;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.rnaseq.external.IPipelineProcessBuilder;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.Validate;

public class StringTieProcessBuilder implements IPipelineProcessBuilder {

    private final Path executable;

    private final Path annotation;

    private final Path source;

    private final Path destination;

    private final boolean parallel;

    public StringTieProcessBuilder(
            Path executable,
            Path annotation,
            Path source,
            Path destination,
            boolean parallel
    ) {
        Validate.notNull(executable, "executable is null.");
        Validate.isTrue(PathUtils.isValidExecutableFile(executable.toString()), "Invalid executable: %s", executable);
        Validate.notNull(annotation, "annotation is null.");
        Validate.isTrue(Files.exists(annotation), "annotation doesn't exist.");
        Validate.isTrue(Files.isRegularFile(annotation), "annotation is not a file.");
        Validate.isTrue(Files.isReadable(annotation), "annotation can't be read.");
        Validate.notNull(source, "source is null.");
        Validate.isTrue(Files.exists(source), "source doesn't exist.");
        Validate.isTrue(Files.isRegularFile(source), "source is not a file.");
        Validate.isTrue(Files.isReadable(source), "source can't be read.");
        Validate.notNull(destination, "destination is null.");
        // The destination must not exist yet. Its parent must exist, because start and
        // getWorkingDirectory both use that parent as the process directory.
        Validate.isTrue(Files.notExists(destination), "destination already exists.");
        Validate.isTrue(Files.exists(destination.getParent()), "The parent of destination doesn't exist.");
        // Absolute paths keep the command correct even though the process runs from destination's
        // parent rather than the JVM's current directory.
        this.executable = executable.toAbsolutePath();
        this.annotation = annotation.toAbsolutePath();
        this.source = source.toAbsolutePath();
        this.destination = destination.toAbsolutePath();
        this.parallel = parallel;
    }

    public Process start() throws IOException {
        ProcessBuilder pb = new ProcessBuilder(getCommand());
        pb.directory(destination.getParent().toFile());
        return pb.start();
    }

    public List<String> getCommand() {
        List<String> command = new ArrayList<>();
        // On Windows the executable is launched through wsl. Each path goes through transformPath
        // before it is added.
        if (SystemUtils.IS_OS_WINDOWS) {
            command.add("wsl");
        }
        command.add(transformPath(executable));
        command.add("-G");
        command.add(transformPath(annotation));
        command.add("-o");
        command.add(transformPath(destination));
        command.add("-e");
        if (parallel) {
            int coreCount = IPipelineProcessBuilder.getCoreCount();
            // Parallelism is requested only with three or more cores, leaving one core free. For
            // example, 8 cores gives "-p 7", while 1 or 2 cores add no -p option at all.
            if (3 <= coreCount) {
                // Leave one core unused.
                command.add("-p");
                command.add(Integer.toString(coreCount - 1));
            }
        }
        // The source file is the last, positional argument, after all the options.
        command.add(transformPath(source));
        return command;
    }

    public Path getWorkingDirectory() {
        return destination.getParent();
    }

}
