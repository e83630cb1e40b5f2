/*
 * Keeps the journal and state files of one trial folder, which sits inside an input folder next to
 * other trial folders. event is the single entry point for state changes: apply updates the
 * in-memory state tree, then write appends the JSON line to run.log.gz and rewrites state.json,
 * adding run.json once a configuration is known. Task methods (describe, plan, started, succeeded,
 * failed and so on) keep an in-memory TaskRecord per task object and report through event. The
 * ownership checks read other trials' files to decide whether a path belongs to a trial or is
 * still used by another. A file lock in the input folder keeps two analyses from running there at
 * once.
 */
package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.framework.rnaseq.task.PublishableTask;
import jp.elvera.framework.rnaseq.task.SampleTask;

/**
 * The journal and management files of one trial directory. Every event and task message is
 * appended to run.log.gz (one JSON object a line); run.json keeps the run configuration and
 * state.json the state that resume planning and cleanup read back: execution status, input
 * identities, task attempts, validated sample checkpoints and artifacts. Events raised before the
 * trial directory exists are kept and written once it does.
 */
public final class PipelineRunLog {
	/**
	 * managedArtifactPath treats a trial folder as owned only when this file exists in it as a
	 * regular file.
	 */
	private static final String OWNER_MARKER = ".subio-directory-owner";
	/**
	 * Paths and classes are written as plain strings, and throwables as their toString text, so
	 * task results and details can hold them. NaN or infinite numbers in details are written as-is
	 * instead of failing serialization.
	 */
	private static final Gson GSON = new GsonBuilder()
			.disableHtmlEscaping()
			.serializeSpecialFloatingPointValues()
			.registerTypeHierarchyAdapter(Path.class, (JsonSerializer<Path>) (path, type, context) ->
					new JsonPrimitive(path.toString()))
			.registerTypeHierarchyAdapter(Class.class, (JsonSerializer<Class<?>>) (value, type, context) ->
					new JsonPrimitive(value.getName()))
			.registerTypeHierarchyAdapter(Throwable.class, (JsonSerializer<Throwable>) (value, type, context) ->
					new JsonPrimitive(value.toString()))
			.create();

	/**
	 * The outputs a native tool returned before they were validated.
	 */
	public record GeneratedOutputs(Map<String, Object> result, List<Map<String, Object>> fingerprints) {
	}

	/**
	 * Starts a process on behalf of a task (its startLogged).
	 */
	@FunctionalInterface
	public interface ProcessStarter {
		Process start(ProcessBuilder builder) throws IOException;
	}

	/**
	 * Per-task memory used while the program runs; only the parts copied into the state's tasks
	 * entries reach state.json.
	 */
	private static final class TaskRecord {
		final String id;
		String sample = "";
		String stage;
		List<Path> inputs = List.of();
		List<Path> outputs = List.of();
		List<Path> deletions = List.of();
		PipelineTaskWorkspace workspace;
		List<JsonObject> expected = List.of();
		/**
		 * Identities (see identity) taken by verifyExpectedInputs and compared again by
		 * verifyExpectedInputStates.
		 */
		final Map<Path, String> observed = new LinkedHashMap<>();
		/**
		 * Zero until started is first called; each started increments it, and attemptState keys
		 * attempts by this number.
		 */
		int attempt;
		GeneratedOutputs generated;
		JsonObject validation;

		TaskRecord(String id) {
			this.id = id;
		}
	}

	/**
	 * Absolute and normalized, so its parent is the input folder and path comparisons against it
	 * are exact.
	 */
	private final Path directory;
	private final String runId = UUID.randomUUID().toString();
	private final JsonObject state = new JsonObject();
	private JsonObject configuration = new JsonObject();
	private boolean runWritten;
	/**
	 * Serialized journal lines not yet written, held until the trial folder exists or a failed
	 * write can be retried.
	 */
	private final List<String> pending = new ArrayList<>();
	/**
	 * Keyed by object identity, so two task objects that are equal still get separate records and
	 * ids.
	 */
	private final Map<PublishableTask, TaskRecord> tasks = new IdentityHashMap<>();
	/**
	 * Opened on the first write after the folder exists; it is null again after finish().
	 */
	private Writer journal;
	private FileChannel leaseChannel;
	private FileLock lease;
	private boolean finished;

	/**
	 * The constructor creates no files; state starts at revision 0 with empty sample_stages, tasks
	 * and artifacts.
	 */
	public PipelineRunLog(Path directory) {
		this.directory = directory.toAbsolutePath().normalize();
		state.addProperty("schema_version", 1);
		state.addProperty("run_id", runId);
		state.addProperty("run_folder", this.directory.getFileName().toString());
		state.addProperty("revision", 0);
		state.addProperty("execution_status", "preparing");
		state.add("sample_stages", new JsonObject());
		state.add("tasks", new JsonObject());
		state.add("artifacts", new JsonObject());
	}

	/**
	 * path (absolute), exists, and for an existing file its size and modification time.
	 */
	public static Map<String, Object> file(Path path) {
		// Any read failure, such as a missing file, gives exists false with no size or modified
		// time.
		Path absolute = path.toAbsolutePath().normalize();
		Map<String, Object> file = new LinkedHashMap<>();
		file.put("path", absolute.toString());
		try {
			BasicFileAttributes attributes = Files.readAttributes(absolute, BasicFileAttributes.class);
			file.put("exists", true);
			file.put("size", attributes.size());
			file.put("modified", attributes.lastModifiedTime().toInstant().toString());
		} catch (IOException e) {
			file.put("exists", false);
		}
		return file;
	}

	/**
	 * file(path) of every path, as a JSON array (the read identities of a sample).
	 */
	static JsonArray files(List<Path> paths) {
		JsonArray files = new JsonArray();
		for (Path path : paths) {
			files.add(tree(file(path)));
		}
		return files;
	}

	/**
	 * The build of the running program, as far as the class path tells it.
	 */
	public static Map<String, Object> buildInformation() {
		Map<String, Object> build = new LinkedHashMap<>();
		Package source = PipelineRunLog.class.getPackage();
		// The manifest's implementation version, or "development" when the classes were not loaded
		// from a versioned archive.
		build.put("implementation_version", Optional.ofNullable(source.getImplementationVersion()).orElse("development"));
		try {
			// Any failure, such as a missing code source or a location that is not a file URI,
			// records "unknown" instead.
			build.put("code_source", Path.of(PipelineRunLog.class.getProtectionDomain().getCodeSource().getLocation().toURI())
					.getFileName().toString());
		} catch (Exception e) {
			build.put("code_source", "unknown");
		}
		return build;
	}

	// ---------------------------------------------------------------------------------------------
	// Task descriptions

	/**
	 * Records a task whose outputs are staged in a workspace.
	 */
	public synchronized <T extends PublishableTask> T describe(T task, String sample, List<Path> inputs,
			PipelineTaskWorkspace workspace) {
		// The outputs are the workspace's destinations. Deletions are left as they were, which is
		// empty unless an earlier describe set them.
		TaskRecord record = record(task);
		record.sample = sample;
		record.inputs = List.copyOf(inputs);
		record.workspace = workspace;
		record.outputs = workspace == null ? List.of() : workspace.destinations();
		return task;
	}

	/**
	 * Records a task that writes or deletes the given paths itself.
	 */
	public synchronized <T extends PublishableTask> T describe(T task, String sample, List<Path> inputs,
			List<Path> outputs, List<Path> deletions) {
		TaskRecord record = record(task);
		record.sample = sample;
		record.inputs = List.copyOf(inputs);
		record.outputs = List.copyOf(outputs);
		record.deletions = List.copyOf(deletions);
		record.workspace = null;
		return task;
	}

	/**
	 * Adds the tasks to the trial's plan.
	 */
	public synchronized void plan(Collection<? extends PublishableTask> planned) {
		// plan should follow describe; a task never described appears with an empty sample (unless
		// it is a SampleTask) and empty path lists.
		for (PublishableTask task : planned) {
			TaskRecord record = record(task);
			JsonObject entry = taskState(record, task);
			entry.addProperty("execution_status", "planned");
			JsonObject definition = new JsonObject();
			definition.addProperty("sample", record.sample);
			definition.add("inputs", GSON.toJsonTree(record.inputs.stream().map(Path::toString).toList()));
			definition.add("outputs", GSON.toJsonTree(record.outputs.stream().map(Path::toString).toList()));
			definition.add("deletions", GSON.toJsonTree(record.deletions.stream().map(Path::toString).toList()));
			entry.add("plan", definition);
		}
		// A single TASKS_PLANNED event covers all tasks, so state.json is rewritten once per plan
		// call.
		event("TASKS_PLANNED", null, Map.of("tasks", planned.size()));
	}

	public synchronized List<Path> inputs(PublishableTask task) {
		TaskRecord record = tasks.get(task);
		return record == null ? List.of() : record.inputs;
	}

	public synchronized void replaceInputs(PublishableTask task, List<Path> inputs) {
		// The new inputs reach state.json only with the next event, since nothing is written here.
		TaskRecord record = record(task);
		record.inputs = List.copyOf(inputs);
		// object returns a detached empty object when no plan exists yet, so it is added back
		// below.
		JsonObject definition = object(taskState(record, task), "plan");
		definition.add("inputs", GSON.toJsonTree(record.inputs.stream().map(Path::toString).toList()));
		taskState(record, task).add("plan", definition);
	}

	public synchronized PipelineTaskWorkspace workspace(PublishableTask task) {
		TaskRecord record = tasks.get(task);
		return record == null ? null : record.workspace;
	}

	/**
	 * The input fingerprints (path, size, sha256) the task must find unchanged.
	 */
	public synchronized void expectInputs(PublishableTask task, List<JsonObject> expected) {
		TaskRecord record = record(task);
		List<JsonObject> copy = new ArrayList<>();
		// Deep copies, so later changes to the caller's objects do not affect the check.
		expected.forEach(item -> copy.add(item.deepCopy()));
		record.expected = copy;
	}

	/**
	 * Checks every expected input against its fingerprint; a file whose size or modification time
	 * changed is checksummed again. A difference throws PipelineResumeSourceChangedException.
	 */
	public void verifyExpectedInputs(PublishableTask task) throws IOException, InterruptedException {
		List<JsonObject> expected;
		TaskRecord record;
		// The lock is held only to read the record. Hashing runs without it, so other threads can
		// journal meanwhile. expectInputs replaces the list rather than changing it, so the list
		// read here stays the same while it is used.
		synchronized (this) {
			record = tasks.get(task);
			if (record == null) {
				return;
			}
			expected = record.expected;
		}
		Map<Path, String> observed = new LinkedHashMap<>();
		for (JsonObject file : expected) {
			// Entries without a path or checksum are skipped and are not watched afterwards.
			if (!file.has("path") || !file.has("sha256")) {
				continue;
			}
			Path path = Path.of(file.get("path").getAsString());
			String identity = identity(path);
			if (identity == null) {
				throw new PipelineResumeSourceChangedException(path, "missing");
			}
			if (file.has("size") && file.get("size").getAsLong() != Files.size(path)) {
				throw new PipelineResumeSourceChangedException(path, "size changed");
			}
			// A recorded size of 1200 and modified text T matches an identity that starts with
			// "1200@T#", so the checksum is not recomputed. Otherwise the file is hashed again and
			// only a different sha256 fails.
			boolean unchanged = file.has("modified") && identity.startsWith(Files.size(path) + "@"
					+ file.get("modified").getAsString() + "#");
			if (!unchanged && !PipelineBamValidator.fingerprint(path).get("sha256")
					.equals(file.get("sha256").getAsString())) {
				throw new PipelineResumeSourceChangedException(path, "checksum changed");
			}
			observed.put(path, identity);
		}
		// Observations are stored only after every input passed, and they replace those of an
		// earlier call.
		synchronized (this) {
			record.observed.clear();
			record.observed.putAll(observed);
		}
	}

	/**
	 * Checks that the expected inputs were not touched while the task ran.
	 */
	public void verifyExpectedInputStates(PublishableTask task) throws IOException {
		Map<Path, String> observed;
		synchronized (this) {
			TaskRecord record = tasks.get(task);
			if (record == null) {
				return;
			}
			// The observations are copied under the lock and compared without it.
			observed = new LinkedHashMap<>(record.observed);
		}
		for (Map.Entry<Path, String> entry : observed.entrySet()) {
			// The whole identity is compared, file key included. A deleted file (identity null) or
			// one replaced by another with the same size and time but a different key counts as
			// changed.
			if (!entry.getValue().equals(identity(entry.getKey()))) {
				throw new PipelineResumeSourceChangedException(entry.getKey(), "changed while the task ran");
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Events and messages

	/**
	 * Journals an event and applies it to the trial state. False when it could not be written.
	 */
	public synchronized boolean event(String name, PublishableTask task, Map<String, ?> details) {
		// apply runs before the line is written, so the state.json written with it already
		// includes this event. Null details become an empty object.
		JsonObject data = details == null ? new JsonObject() : GSON.toJsonTree(details).getAsJsonObject();
		TaskRecord record = task == null ? null : record(task);
		apply(name, record, task, data);
		JsonObject line = line("event", record);
		line.addProperty("event", name);
		line.add("details", data);
		// persist true also rewrites state.json; false means the journal line or the state file
		// could not be written.
		return write(line, true);
	}

	/**
	 * Journals lines a task or its process printed.
	 */
	public synchronized void message(PublishableTask task, String channel, String... lines) {
		// Messages go to the journal only; they neither change the state nor rewrite state.json.
		JsonObject line = line("message", task == null ? null : record(task));
		line.addProperty("channel", channel);
		line.add("lines", GSON.toJsonTree(lines));
		write(line, false);
	}

	/**
	 * A stream that copies everything to downstream and journals it line by line.
	 */
	public OutputStream diagnosticStream(PublishableTask task, OutputStream downstream) {
		// Each byte goes to downstream at once. Lines end only at '\n', so a '\r' stays in the
		// text. A whole line is decoded at once, so a UTF-8 character split across writes is
		// decoded intact.
		return new OutputStream() {
			private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			@Override
			public synchronized void write(int b) throws IOException {
				downstream.write(b);
				if (b == '\n') {
					flushLine();
				} else {
					buffer.write(b);
				}
			}

			@Override
			public synchronized void flush() throws IOException {
				downstream.flush();
			}

			@Override
			public synchronized void close() throws IOException {
				// close sends the last unterminated line to the journal but leaves downstream
				// open.
				if (buffer.size() > 0) {
					flushLine();
				}
			}

			private void flushLine() {
				message(task, "diagnostic", buffer.toString(StandardCharsets.UTF_8));
				buffer.reset();
			}
		};
	}

	/**
	 * Runs the tool's version command and keeps its answer in tool-versions/. A tool that cannot
	 * tell is recorded as unknown; the run goes on.
	 */
	public void toolVersion(String tool, Path executable, ProcessStarter starter) throws InterruptedException {
		String version;
		try {
			// kallisto takes a version subcommand; every other tool gets --version. Error output
			// is merged into the text read below.
			Process process = starter.start(new ProcessBuilder(executable.toAbsolutePath().toString(),
					tool.equals("kallisto") ? "version" : "--version").redirectErrorStream(true));
			try (InputStream output = process.getInputStream()) {
				// Output is read only after the process ends, at most 32768 bytes. A tool still
				// running after ten seconds, ending with a non-zero code, or printing nothing is
				// recorded as Unknown.
				if (!process.waitFor(10, TimeUnit.SECONDS)) {
					version = "Unknown";
				} else {
					version = new String(output.readNBytes(32_768), StandardCharsets.UTF_8).strip();
					if (process.exitValue() != 0 || version.isEmpty()) {
						version = "Unknown";
					}
				}
			} finally {
				// destroy always runs, including when waitFor throws InterruptedException, which
				// this method passes on.
				process.destroy();
			}
		} catch (IOException e) {
			version = "Unknown (" + e.getMessage() + ")";
		}
		try {
			// Failing to write these files is journaled as a message and does not stop the run;
			// the TOOL_VERSION event is journaled either way.
			Path folder = directory.resolve("tool-versions");
			Files.createDirectories(folder);
			Files.writeString(folder.resolve(tool + ".txt"), version + "\n");
			Files.writeString(folder.resolve(tool + ".path.txt"), executable.toAbsolutePath() + "\n");
		} catch (IOException e) {
			message(null, "versions", "Cannot keep the version of " + tool + ": " + e);
		}
		event("TOOL_VERSION", null, Map.of("tool", tool, "executable", file(executable), "version", version));
	}

	// ---------------------------------------------------------------------------------------------
	// Task attempts

	public synchronized void started(PublishableTask task) {
		TaskRecord record = record(task);
		// A new attempt clears the validation of the previous one, so a TASK_VALIDATED from an
		// earlier attempt cannot make this one a checkpoint.
		++record.attempt;
		record.validation = null;
		JsonObject entry = taskState(record, task);
		entry.addProperty("execution_status", "running");
		JsonObject attempt = attemptState(record, entry);
		attempt.addProperty("execution_status", "running");
		attempt.addProperty("started_at", Instant.now().toString());
		state.addProperty("execution_status", "running");
		event("TASK_STARTED", task, Map.of("attempt", record.attempt, "task_class", task.getClass().getSimpleName()));
	}

	/**
	 * Records a successful attempt; a validated one of a checkpoint stage becomes the sample's
	 * checkpoint for that stage. False when it could not be written.
	 */
	public synchronized boolean succeeded(PublishableTask task, Map<String, Object> result, long elapsedMillis,
			boolean validated) {
		TaskRecord record = record(task);
		JsonObject entry = taskState(record, task);
		JsonObject resultJson = GSON.toJsonTree(result).getAsJsonObject();
		entry.addProperty("execution_status", "succeeded");
		entry.addProperty("validation_status", validated ? "passed" : "not_validated");
		JsonObject attempt = attemptState(record, entry);
		attempt.addProperty("execution_status", "succeeded");
		attempt.addProperty("elapsed_ms", elapsedMillis);
		attempt.add("result", resultJson);
		// record.validation is set only by a TASK_VALIDATED event for this attempt.
		if (record.validation != null) {
			attempt.add("validation", record.validation.deepCopy());
		}
		if (validated && record.validation != null) {
			JsonArray files = record.validation.has("files") ? record.validation.getAsJsonArray("files") : new JsonArray();
			// Each validated file becomes an artifact keyed by its path, replacing any older entry
			// for the same path.
			for (JsonElement file : files) {
				JsonObject fingerprint = file.getAsJsonObject();
				JsonObject artifact = new JsonObject();
				artifact.addProperty("path", fingerprint.get("path").getAsString());
				JsonObject roles = new JsonObject();
				roles.addProperty("outputs", true);
				artifact.add("roles", roles);
				artifact.addProperty("validation_status", "passed");
				artifact.add("validation", fingerprint.deepCopy());
				artifact.addProperty("task_id", record.id);
				object(state, "artifacts").add(fingerprint.get("path").getAsString(), artifact);
			}
			// A checkpoint also requires one of the PipelineResumeContext stages and a sample. A
			// MergeTask, whose stage is merge_counts, only gets artifacts.
			if (record.stage != null && PipelineResumeContext.STAGES.contains(record.stage)
					&& !record.sample.isEmpty()) {
				JsonObject checkpoint = checkpoint(record, files.deepCopy(), resultJson);
				checkpoint.addProperty("checkpoint_status", "validated");
				checkpoint.addProperty("reusable", true);
				checkpoint.add("validation", record.validation.deepCopy());
				// This replaces the generated_unvalidated checkpoint that TASK_OUTPUTS_READY left
				// for the same stage.
				stages(record.sample).add(record.stage, checkpoint);
			}
		}
		// The changes above reach state.json through this event, so its result tells whether they
		// were saved.
		return event("TASK_SUCCEEDED", task, Map.of("attempt", record.attempt, "elapsed_ms", elapsedMillis,
				"validated", validated));
	}

	public synchronized void failed(PublishableTask task, Throwable error, long elapsedMillis) {
		TaskRecord record = record(task);
		JsonObject entry = taskState(record, task);
		// A failure leaves the sample's checkpoints and artifacts as they were.
		entry.addProperty("execution_status", "failed");
		JsonObject attempt = attemptState(record, entry);
		attempt.addProperty("execution_status", "failed");
		attempt.addProperty("error", error.toString());
		event("TASK_FAILED", task, Map.of("attempt", record.attempt, "elapsed_ms", elapsedMillis,
				"exception", error.toString()));
	}

	public synchronized void cancelled(PublishableTask task) {
		TaskRecord record = record(task);
		JsonObject entry = taskState(record, task);
		entry.addProperty("execution_status", "cancelled");
		attemptState(record, entry).addProperty("execution_status", "cancelled");
		event("TASK_CANCELLED", task, Map.of("attempt", record.attempt));
	}

	/**
	 * Journals a cleanup step of the attempt; complete tells whether the private area is gone.
	 */
	public synchronized void cleanup(PublishableTask task, boolean complete) {
		TaskRecord record = record(task);
		// The flag is kept per attempt, and the event name tells whether cleanup started or
		// finished.
		attemptState(record, taskState(record, task)).addProperty("cleanup_complete", complete);
		event(complete ? "TASK_CLEANUP_COMPLETE" : "TASK_CLEANUP_STARTED", task, Map.of("attempt", record.attempt));
	}

	public synchronized GeneratedOutputs generated(PublishableTask task) {
		TaskRecord record = tasks.get(task);
		return record == null ? null : record.generated;
	}

	public synchronized void rememberGenerated(PublishableTask task, Map<String, Object> result,
			List<Map<String, Object>> fingerprints) {
		// Generated outputs stay in memory only; they are never written to state.json.
		record(task).generated = new GeneratedOutputs(result, List.copyOf(fingerprints));
	}

	public synchronized void forgetGenerated(PublishableTask task) {
		TaskRecord record = tasks.get(task);
		if (record != null) {
			record.generated = null;
		}
	}

	/**
	 * The current checkpoint of a sample's stage (a copy).
	 */
	public synchronized JsonObject sampleCheckpoint(String sample, String stage) throws IOException {
		// A missing sample or stage yields an empty object, and so the exception below.
		JsonObject checkpoint = object(object(object(state, "sample_stages"), sample), stage);
		if (!checkpoint.has("outputs")) {
			throw new IOException("No " + stage + " checkpoint for sample " + sample);
		}
		return checkpoint.deepCopy();
	}

	/**
	 * The run configuration journaled with RUN_STARTED.
	 */
	public synchronized JsonObject configuration() {
		// Returns the object held here, not a copy; it is empty before RUN_STARTED.
		return configuration;
	}

	// ---------------------------------------------------------------------------------------------
	// Ownership of files and folders

	/**
	 * True for a regular file inside a trial folder of this input folder that carries the owner
	 * marker, reached through real folders only.
	 */
	public boolean managedArtifactPath(Path path) {
		Path absolute = path.toAbsolutePath().normalize();
		Path trial = trialOf(absolute);
		// For input/rna-seq-pipeline.x/a/b.bam, the trial is input/rna-seq-pipeline.x. The marker
		// must be a regular file there, and b.bam a regular file rather than a link.
		if (trial == null || !Files.isRegularFile(trial.resolve(OWNER_MARKER), LinkOption.NOFOLLOW_LINKS)
				|| !Files.isRegularFile(absolute, LinkOption.NOFOLLOW_LINKS)) {
			return false;
		}
		// trialOf returned an ancestor of the path, so this walk reaches it. Every folder in
		// between, such as a, must be a real directory, not a link.
		for (Path parent = absolute.getParent(); !parent.equals(trial); parent = parent.getParent()) {
			if (!Files.isDirectory(parent, LinkOption.NOFOLLOW_LINKS)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True for a managed SAM file that its trial recorded as a HISAT2 output with this checksum.
	 */
	public boolean managedSam(Path sam, Map<String, Object> fingerprint) {
		Path absolute = sam.toAbsolutePath().normalize();
		if (!managedArtifactPath(absolute) || fingerprint == null || fingerprint.get("sha256") == null) {
			return false;
		}
		Path trial = trialOf(absolute);
		JsonObject trialState;
		try {
			// The own trial is read from memory through the synchronized snapshot; other trials
			// are read from their state.json. An unreadable state gives false.
			trialState = trial.equals(directory) ? snapshot() : PipelineArtifactLocations.read(trial.resolve("state.json"));
		} catch (IOException e) {
			return false;
		}
		for (Map.Entry<String, JsonElement> sample : object(trialState, "sample_stages").entrySet()) {
			JsonObject hisat2 = object(sample.getValue().getAsJsonObject(), "hisat2");
			if (!hisat2.has("outputs")) {
				continue;
			}
			for (JsonElement output : hisat2.getAsJsonArray("outputs")) {
				JsonObject recorded = output.getAsJsonObject();
				// The path text, the sha256 and the size must all match a recorded hisat2 output.
				// The fingerprint's sha256 must be a String and its size a Number.
				if (absolute.toString().equals(text(recorded, "path"))
						&& text(recorded, "sha256").equals(fingerprint.get("sha256"))
						&& recorded.get("size").getAsLong() == ((Number) fingerprint.get("size")).longValue()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when another trial of the input folder that may still be running (or whose state
	 * cannot be read) names the file among its inputs or outputs.
	 */
	public boolean referencedByAnotherTrial(Path path) {
		String name = path.toAbsolutePath().normalize().toString();
		Path input = directory.getParent();
		List<Path> trials = new ArrayList<>();
		// Only direct children of the input folder are considered, not trials in history folders.
		// A folder that cannot be listed counts as referenced.
		try (var children = Files.list(input)) {
			for (Path child : children.toList()) {
				if (child.getFileName().toString().startsWith("rna-seq-pipeline.")
						&& Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS)) {
					trials.add(child);
				}
			}
		} catch (IOException e) {
			return true;
		}
		for (Path trial : trials) {
			if (trial.equals(directory)) {
				continue;
			}
			JsonObject run;
			JsonObject trialState;
			try {
				run = PipelineArtifactLocations.read(trial.resolve("run.json"));
				trialState = PipelineArtifactLocations.read(trial.resolve("state.json"));
			} catch (IOException e) {
				// A folder with neither file is skipped. One whose files exist but cannot be read
				// counts as referencing the path.
				if (!Files.exists(trial.resolve("run.json")) && !Files.exists(trial.resolve("state.json"))) {
					continue;
				}
				return true;
			}
			if (!mayBeRunning(run, trialState)) {
				continue;
			}
			// The path is searched as a quoted JSON string, so it matches a whole string value or
			// key but not the inside of a longer path.
			if (trialState.toString().contains(GSON.toJson(name))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the input folder's analysis lease, so no second analysis runs in it at the same time.
	 * A confirmed stop or finish() gives it back.
	 */
	public synchronized void acquireAnalysisLease() throws IOException {
		if (lease != null) {
			return;
		}
		// The lock file sits in the input folder, shared by all its trials, and is created when
		// absent.
		Path file = directory.getParent().resolve(".rna-seq-pipeline.lock");
		FileChannel channel = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		FileLock acquired;
		try {
			// tryLock does not wait. OverlappingFileLockException means this program already holds
			// the lock through another channel, which also counts as taken.
			acquired = channel.tryLock();
		} catch (OverlappingFileLockException e) {
			acquired = null;
		} catch (IOException e) {
			channel.close();
			throw e;
		}
		if (acquired == null) {
			// The channel is closed on every failed path, so nothing stays open without the lock.
			channel.close();
			throw new IOException("Another RNA-seq analysis is running in this folder: " + directory.getParent());
		}
		leaseChannel = channel;
		lease = acquired;
		event("ANALYSIS_LEASE_ACQUIRED", null, Map.of("lease", file));
	}

	/**
	 * Writes what is pending, closes the journal and gives back the lease. Later events are still
	 * appended.
	 */
	public synchronized void finish() {
		// finished is set first, so every write from now on closes the journal after its line.
		finished = true;
		persistState();
		if (journal != null) {
			try {
				journal.close();
			} catch (IOException ignored) {
				// The lines written so far stay readable.
			}
			journal = null;
		}
		// The lease is given back even if the state or the journal could not be written.
		releaseLease();
	}

	// ---------------------------------------------------------------------------------------------
	// State

	private void apply(String name, TaskRecord record, PublishableTask task, JsonObject data) {
		// Every event raises the revision, including those that only reach the journal.
		state.addProperty("revision", state.get("revision").getAsLong() + 1);
		state.addProperty("last_event", name);
		state.addProperty("updated_at", Instant.now().toString());
		switch (name) {
		case "RUN_STARTED" -> {
			// run.json is written from this copy at the next persistState that finds the trial
			// folder.
			configuration = data.deepCopy();
			state.addProperty("execution_status", "preparing");
		}
		case "RESUME_CONTEXT" -> state.add("resume_context", data.deepCopy());
		case "SAMPLE_RESUME_PLANNED" -> {
			String sample = text(data, "sample");
			// The adopted stages replace the sample's whole stage map; the rest of the plan goes
			// to resume_plans.
			JsonObject adopted = object(data, "stages").deepCopy();
			object(state, "sample_stages").add(sample, adopted);
			JsonObject plans = object(state, "resume_plans");
			JsonObject plan = data.deepCopy();
			plan.remove("stages");
			plans.add(sample, plan);
			// object returns a detached object when resume_plans is absent, hence it is added
			// back.
			state.add("resume_plans", plans);
		}
		case "SAMPLE_INVALID_INPUT" -> {
			JsonObject invalid = object(state, "invalid_inputs");
			invalid.add(text(data, "sample"), data.deepCopy());
			state.add("invalid_inputs", invalid);
		}
		case "TASK_VALIDATED" -> {
			if (record != null) {
				// succeeded reads this to build the checkpoint and the artifacts.
				record.validation = data.deepCopy();
				attemptState(record, taskState(record, task)).add("validation", data.deepCopy());
			}
		}
		case "TASK_OUTPUTS_READY" -> {
			if (record != null && record.stage != null && PipelineResumeContext.STAGES.contains(record.stage)
					&& !record.sample.isEmpty()) {
				// The details must carry a files array and a result object. The checkpoint is
				// recorded as not reusable until a validated success replaces it.
				JsonObject checkpoint = checkpoint(record, data.getAsJsonArray("files").deepCopy(),
						object(data, "result").deepCopy());
				checkpoint.addProperty("checkpoint_status", "generated_unvalidated");
				checkpoint.addProperty("reusable", false);
				stages(record.sample).add(record.stage, checkpoint);
			}
		}
		case "TASK_OUTPUTS_REJECTED" -> {
			if (record != null && record.stage != null && !record.sample.isEmpty()) {
				JsonObject checkpoint = object(stages(record.sample), record.stage);
				// The stage is removed only when its checkpoint came from this task, so a
				// checkpoint set by another task stays.
				if (record.id.equals(text(checkpoint, "task_id"))) {
					stages(record.sample).remove(record.stage);
				}
			}
		}
		case "PAUSE_REQUESTED" -> state.addProperty("execution_status", "pausing");
		case "STOP_REQUESTED", "CLOSE_REQUESTED" -> state.addProperty("execution_status", "stopping");
		case "RUN_PAUSED", "RUN_STOPPED", "RUN_CLOSED", "RUN_ERROR_STOPPED", "RUN_AUTO_RETRY_STOPPED" -> {
			state.addProperty("execution_status", switch (name) {
			case "RUN_PAUSED" -> "paused";
			case "RUN_STOPPED" -> "stopped";
			case "RUN_CLOSED" -> "closed";
			case "RUN_ERROR_STOPPED" -> "failed";
			// Only RUN_AUTO_RETRY_STOPPED reaches the default branch.
			default -> "waiting_for_retry";
			});
			state.add("last_interruption", data.deepCopy());
			if (data.has("cleanup_complete")) {
				state.add("cleanup_complete", data.get("cleanup_complete"));
			}
			// The lease is given back only when the stop of the processes was confirmed; other
			// stops keep it until finish().
			if (data.has("process_stop_confirmed") && data.get("process_stop_confirmed").getAsBoolean()) {
				releaseLease();
			}
		}
		case "RUN_FAILED" -> state.addProperty("execution_status", "failed");
		case "AUTO_RETRY_REQUESTED" -> state.addProperty("execution_status", "waiting_for_retry");
		case "RUN_SUCCEEDED" -> state.addProperty("execution_status", "succeeded");
		case "RUN_COMPLETED_WITH_EXCLUSIONS" -> state.addProperty("execution_status", "completed_with_exclusions");
		case "FINAL_CLEANUP_PLANNED", "FINAL_CLEANUP_PLAN_DEFERRED" -> {
			JsonObject cleanup = new JsonObject();
			cleanup.addProperty("last_event", name);
			cleanup.add("details", data.deepCopy());
			state.add("final_cleanup", cleanup);
		}
		case "FINAL_CLEANUP_EXECUTION" -> state.add("final_cleanup_execution", data.deepCopy());
		default -> {
			// Journal only.
		}
		}
	}

	private JsonObject checkpoint(TaskRecord record, JsonArray outputs, JsonObject result) {
		JsonObject checkpoint = new JsonObject();
		checkpoint.add("outputs", outputs);
		checkpoint.add("result", result);
		checkpoint.addProperty("completed_at", Instant.now().toString());
		// The run id and folder tie the checkpoint to this trial, so a later trial can find where
		// a reused output came from.
		checkpoint.addProperty("source_run_id", runId);
		checkpoint.addProperty("source_directory", directory.toString());
		checkpoint.addProperty("task_id", record.id);
		checkpoint.addProperty("attempt", record.attempt);
		return checkpoint;
	}

	private JsonObject stages(String sample) {
		JsonObject samples = object(state, "sample_stages");
		JsonObject stages = object(samples, sample);
		// Adding the sample object back ensures a newly created one is kept in the state.
		samples.add(sample, stages);
		return stages;
	}

	private TaskRecord record(PublishableTask task) {
		return tasks.computeIfAbsent(task, key -> {
			// The id is computed before the record is inserted, so the first task seen is task-1,
			// the second task-2, and so on.
			TaskRecord record = new TaskRecord("task-" + (tasks.size() + 1));
			record.stage = stage(key);
			if (key instanceof SampleTask sampleTask) {
				record.sample = sampleTask.getSampleName();
			}
			return record;
		});
	}

	/**
	 * The entry's task_id, class, stage and sample are set once; a later change to record.sample
	 * does not update it.
	 */
	private JsonObject taskState(TaskRecord record, PublishableTask task) {
		JsonObject all = object(state, "tasks");
		JsonObject entry = object(all, record.id);
		if (!entry.has("task_id")) {
			entry.addProperty("task_id", record.id);
			entry.addProperty("task_class", task.getClass().getSimpleName());
			if (record.stage != null) {
				entry.addProperty("stage", record.stage);
			}
			entry.addProperty("sample", record.sample);
			all.add(record.id, entry);
		}
		return entry;
	}

	/**
	 * Attempts are keyed by number text, for example "2" for the second start. Calls made before
	 * any start land under "0".
	 */
	private static JsonObject attemptState(TaskRecord record, JsonObject entry) {
		JsonObject attempts = object(entry, "attempts");
		entry.add("attempts", attempts);
		JsonObject attempt = object(attempts, Integer.toString(record.attempt));
		attempts.add(Integer.toString(record.attempt), attempt);
		return attempt;
	}

	/**
	 * The checkpoint stage of a task, by the pipeline step its class performs; null for tasks that
	 * leave no result of their own.
	 */
	static String stage(PublishableTask task) {
		// Matching is by simple class name, so a subclass with another name has no stage.
		return switch (task.getClass().getSimpleName()) {
		case "GzipTask" -> "gzip";
		case "FastpTask" -> "fastp";
		case "Hisat2Task" -> "hisat2";
		case "KallistoTask", "KallistoCompressionTask" -> "kallisto";
		case "Sam2BamTask", "PipelineReindexTask" -> "sam_to_bam";
		case "StringTieTask", "StringTieCompressionTask" -> "stringtie";
		case "ExportCountAndTpmTask", "KallistoGeneCountsTask" -> "sample_counts";
		case "MergeTask" -> "merge_counts";
		case "PipelineValidateInputTask" -> "validate_input";
		default -> null;
		};
	}

	/**
	 * Synchronized because managedSam, which is not, reads the own trial's state through it.
	 */
	private synchronized JsonObject snapshot() {
		return state.deepCopy();
	}

	// ---------------------------------------------------------------------------------------------
	// Files

	private JsonObject line(String type, TaskRecord record) {
		JsonObject line = new JsonObject();
		line.addProperty("time", Instant.now().toString());
		line.addProperty("type", type);
		if (record != null) {
			line.addProperty("task_id", record.id);
			line.addProperty("sample", record.sample);
		}
		return line;
	}

	/**
	 * Appends a journal line and, for events, rewrites state.json. Before the trial folder exists
	 * the line is kept for later.
	 */
	private boolean write(JsonObject line, boolean persist) {
		// Every line is queued first. Before the folder exists, true is returned without writing
		// or persisting anything.
		pending.add(GSON.toJson(line));
		if (!Files.isDirectory(directory)) {
			return true;
		}
		try {
			if (journal == null) {
				// The gzip stream uses sync flush, so each flush below pushes whole compressed
				// blocks and the journal can be read while the run goes on.
				journal = new OutputStreamWriter(new GZIPOutputStream(Files.newOutputStream(directory.resolve("run.log.gz"),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND), 8192, true), StandardCharsets.UTF_8);
			}
			for (String text : pending) {
				journal.write(text);
				journal.write('\n');
			}
			journal.flush();
			// On an IOException the queue is kept, so the next write tries again.
			pending.clear();
			if (finished) {
				// After finish() each line is written as a complete gzip member of its own.
				journal.close();
				journal = null;
			}
		} catch (IOException e) {
			return false;
		}
		// A journal line that was written still returns false when state.json could not be
		// rewritten.
		return !persist || persistState();
	}

	private boolean persistState() {
		if (!Files.isDirectory(directory)) {
			return true;
		}
		try {
			// run.json is written once, the first time a configuration is known. A failed write
			// leaves runWritten false, so a later call tries again.
			if (!runWritten && configuration.size() > 0) {
				JsonObject run = new JsonObject();
				run.addProperty("schema_version", 1);
				run.addProperty("run_id", runId);
				run.addProperty("run_folder", directory.getFileName().toString());
				run.addProperty("created_at", Instant.now().toString());
				run.add("configuration", configuration);
				PipelineTextIO.replace(directory.resolve("run.json"), GSON.toJson(run));
				runWritten = true;
			}
			// state.json is rewritten whole, through PipelineTextIO.replace, on every persisted
			// event.
			PipelineTextIO.replace(directory.resolve("state.json"), GSON.toJson(state));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void releaseLease() {
		try {
			if (lease != null) {
				lease.release();
			}
			if (leaseChannel != null) {
				leaseChannel.close();
			}
		} catch (IOException ignored) {
			// Closing the channel gives the lock back in any case.
		}
		// The fields are cleared even when releasing failed, so acquireAnalysisLease can try
		// again.
		lease = null;
		leaseChannel = null;
	}

	/**
	 * The trial folder (a child of the input folder, or of a trial's history folder) a path lies
	 * in, or null.
	 */
	private Path trialOf(Path path) {
		Path input = directory.getParent();
		// For input/rna-seq-pipeline.a/history/rna-seq-pipeline.b/x.sam, the first folder checked
		// is rna-seq-pipeline.b, whose parent is named history, so it is returned. The walk stops
		// at the input folder.
		for (Path parent = path.getParent(); parent != null && parent.startsWith(input); parent = parent.getParent()) {
			Path above = parent.getParent();
			if (parent.getFileName().toString().startsWith("rna-seq-pipeline.") && above != null
					&& (above.equals(input) || above.getFileName().toString().equals("history"))) {
				return parent;
			}
		}
		return null;
	}

	/**
	 * False only for a trial that ended, or whose stop was confirmed, or whose process is gone.
	 */
	private static boolean mayBeRunning(JsonObject run, JsonObject trialState) {
		// Checks in order: finished status or completed cleanup, then a confirmed stop, then the
		// recorded process. Without a process_id, the trial is assumed to be running.
		String status = text(trialState, "execution_status");
		if (List.of("succeeded", "completed_with_exclusions").contains(status)
				|| trialState.has("cleanup_complete") && trialState.get("cleanup_complete").getAsBoolean()) {
			return false;
		}
		JsonObject interruption = object(trialState, "last_interruption");
		if (interruption.has("process_stop_confirmed") && interruption.get("process_stop_confirmed").getAsBoolean()) {
			return false;
		}
		JsonObject config = object(run, "configuration");
		if (!config.has("process_id")) {
			return true;
		}
		Optional<ProcessHandle> process = ProcessHandle.of(config.get("process_id").getAsLong());
		if (process.isEmpty() || !process.get().isAlive()) {
			return false;
		}
		Optional<Instant> started = process.get().info().startInstant();
		// A live process counts only when its start time equals the recorded one, which tells a
		// reused process id apart. When either time is unknown, it counts as running.
		return !config.has("process_started_at") || started.isEmpty()
				|| started.get().toString().equals(config.get("process_started_at").getAsString());
	}

	/**
	 * Size, modification time and file key of a file (not following links); null when it is gone.
	 */
	static String identity(Path path) throws IOException {
		try {
			BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
			// For example "1200@T#K", with size, modification instant and file key; a system
			// without file keys gives the text "null" there.
			return attributes.size() + "@" + attributes.lastModifiedTime().toInstant() + "#" + attributes.fileKey();
		} catch (java.nio.file.NoSuchFileException e) {
			// Only a missing file gives null; other read errors are thrown.
			return null;
		}
	}

	static JsonObject object(JsonObject parent, String key) {
		// A missing or non-object value gives a new detached object. Callers that fill it must add
		// it back to the parent.
		return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key)
				: new JsonObject();
	}

	static String text(JsonObject object, String key) {
		// Absent or JSON null gives the empty text; a non-primitive value makes getAsString throw.
		return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	static JsonElement tree(Object value) {
		return value == null ? JsonNull.INSTANCE : GSON.toJsonTree(value);
	}
}
