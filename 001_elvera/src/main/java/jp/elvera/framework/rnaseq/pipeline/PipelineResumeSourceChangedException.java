package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.nio.file.Path;

/**
 * An input that planning accepted (by its checksum) changed before the task that reads it ran.
 */
public class PipelineResumeSourceChangedException extends IOException {
	private static final long serialVersionUID = 1L;

	/** The changed file. */
	public final transient Path path;

	public PipelineResumeSourceChangedException(Path path, String reason) {
		super("Accepted input changed: " + path + " (" + reason + ")");
		this.path = path;
	}
}
