package stubs.gdc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

import stubs.LoopbackHttpServer;

/**
 * Stand-in for the GDC REST API (the files, data and status endpoints the import wizard uses),
 * serving the files of one folder on this machine.
 * <p>
 * The folder holds {@code files.json}, a JSON array of file records as the API returns them
 * ({@code file_id}, {@code file_name}, {@code data_type}, {@code cases}, {@code analysis}, ...;
 * {@code access} is "open" when absent), and each file under its {@code file_name}. The server adds
 * {@code file_size} and {@code md5sum} from the file.
 * <ul>
 * <li>{@code GET /status}: {"status":"OK",...}</li>
 * <li>{@code POST /files}: the records matching {@code filters} ("and"/"or" of "in"/"=" clauses on
 * dotted field paths such as files.cases.project.project_id), sorted by {@code sort}, one page of
 * {@code size} records from the 1-based {@code from}, with {@code pagination}</li>
 * <li>{@code POST /data} {"ids":[...]}: one file as it is, or for several ids a tar.gz of
 * {@code <file_id>/<file_name>} entries and {@code MANIFEST.txt}</li>
 * </ul>
 * Run {@code java -cp "stubs.jar:001_elvera/target/lib/*" stubs.gdc.GdcServer FOLDER [port]} and
 * start the program with {@code -Delvera.gdc.url=<the printed address>}.
 */
public final class GdcServer extends LoopbackHttpServer {

	private static final String FIELD_PREFIX = "files.";

	private final Path folder;
	private final Gson gson = new Gson();

	/**
	 * Starts the server.
	 * @param port the port, 0 for any free one
	 * @param folder the folder with files.json and the files
	 * @throws IOException if the port cannot be bound
	 */
	public GdcServer(int port, Path folder) throws IOException {
		super(port);
		this.folder = folder;
		server.createContext("/status", exchange -> send(exchange, 200, status(), "application/json", null));
		server.createContext("/files", exchange -> handle(exchange, this::files));
		server.createContext("/data", exchange -> handle(exchange, this::data));
	}

	/**
	 * @return the base address, for {@code elvera.gdc.url}
	 */
	public String getBaseURL() {
		return url("/");
	}

	private interface Handler {
		void handle(HttpExchange exchange, JsonObject request) throws IOException;
	}

	private void handle(HttpExchange exchange, Handler handler) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, error("POST only"), "application/json", null);
			return;
		}
		JsonObject request;
		try {
			request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			send(exchange, 400, error("Invalid JSON: " + e.getMessage()), "application/json", null);
			return;
		}
		try {
			handler.handle(exchange, request);
		} catch (IllegalArgumentException e) {
			send(exchange, 400, error(e.getMessage()), "application/json", null);
		}
	}

	private byte[] status() {
		JsonObject status = new JsonObject();
		status.addProperty("status", "OK");
		status.addProperty("tag", "stand-in");
		status.addProperty("version", 1);
		return gson.toJson(status).getBytes(StandardCharsets.UTF_8);
	}

	private void files(HttpExchange exchange, JsonObject request) throws IOException {
		List<JsonObject> hits = new ArrayList<>();
		for (JsonObject record : records()) {
			if (!request.has("filters") || matches(record, request.getAsJsonObject("filters"))) {
				hits.add(record);
			}
		}
		String sort = request.has("sort") ? request.get("sort").getAsString() : "";
		if (!sort.isEmpty()) {
			String[] fieldAndOrder = sort.split(":");
			Comparator<JsonObject> comparator = Comparator.comparing(r -> first(values(r, fieldAndOrder[0])));
			hits.sort(fieldAndOrder.length > 1 && "desc".equals(fieldAndOrder[1]) ? comparator.reversed() : comparator);
		}
		int size = request.has("size") ? request.get("size").getAsInt() : 10;
		int from = Math.max(1, request.has("from") ? request.get("from").getAsInt() : 1);
		int total = hits.size();
		List<JsonObject> page = hits.subList(Math.min(total, from - 1), Math.min(total, from - 1 + size));
		int pages = (total + size - 1) / size;

		JsonObject pagination = new JsonObject();
		pagination.addProperty("count", page.size());
		pagination.addProperty("sort", sort);
		pagination.addProperty("from", from);
		pagination.addProperty("page", Math.min(pages, (from - 1) / size + 1));
		pagination.addProperty("total", total);
		pagination.addProperty("pages", pages);
		pagination.addProperty("size", size);
		JsonArray hitArray = new JsonArray();
		page.forEach(hitArray::add);
		JsonObject data = new JsonObject();
		data.add("hits", hitArray);
		data.add("pagination", pagination);
		JsonObject response = new JsonObject();
		response.add("data", data);
		response.add("warnings", new JsonObject());
		send(exchange, 200, gson.toJson(response).getBytes(StandardCharsets.UTF_8), "application/json", null);
	}

	private void data(HttpExchange exchange, JsonObject request) throws IOException {
		Set<String> ids = new LinkedHashSet<>();
		if (request.has("ids")) {
			request.getAsJsonArray("ids").forEach(id -> ids.add(id.getAsString()));
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject record : records()) {
			if (ids.contains(record.get("file_id").getAsString())) {
				found.add(record);
			}
		}
		if (ids.isEmpty() || found.size() != ids.size()) {
			send(exchange, 404, error("Not found: " + ids), "application/json", null);
			return;
		}
		if (found.size() == 1) {
			String name = found.get(0).get("file_name").getAsString();
			send(exchange, 200, Files.readAllBytes(folder.resolve(name)), "application/octet-stream", name);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuilder manifest = new StringBuilder("id\tfilename\tmd5\tsize\tstate\n");
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
			tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
			for (JsonObject record : found) {
				String id = record.get("file_id").getAsString();
				String name = record.get("file_name").getAsString();
				byte[] content = Files.readAllBytes(folder.resolve(name));
				addEntry(tar, id + "/" + name, content);
				manifest.append(id).append('\t').append(id).append('/').append(name).append('\t')
						.append(record.get("md5sum").getAsString()).append('\t').append(content.length).append("\tvalidated\n");
			}
			addEntry(tar, "MANIFEST.txt", manifest.toString().getBytes(StandardCharsets.UTF_8));
		}
		String name = "gdc_download_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".tar.gz";
		send(exchange, 200, bytes.toByteArray(), "application/x-gzip", name);
	}

	private static void addEntry(TarArchiveOutputStream tar, String name, byte[] content) throws IOException {
		TarArchiveEntry entry = new TarArchiveEntry(name);
		entry.setSize(content.length);
		tar.putArchiveEntry(entry);
		tar.write(content);
		tar.closeArchiveEntry();
	}

	/** The records of files.json, each with access, file_size and md5sum filled in. */
	private List<JsonObject> records() throws IOException {
		List<JsonObject> records = new ArrayList<>();
		try (Reader reader = Files.newBufferedReader(folder.resolve("files.json"), StandardCharsets.UTF_8)) {
			for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
				JsonObject record = element.getAsJsonObject();
				Path file = folder.resolve(record.get("file_name").getAsString());
				if (!record.has("access")) {
					record.addProperty("access", "open");
				}
				if (Files.isRegularFile(file)) {
					record.addProperty("file_size", Files.size(file));
					try (InputStream in = Files.newInputStream(file)) {
						record.addProperty("md5sum", DigestUtils.md5Hex(in));
					}
				}
				records.add(record);
			}
		}
		return records;
	}

	private static boolean matches(JsonObject record, JsonObject filter) {
		String op = filter.get("op").getAsString().toLowerCase();
		switch (op) {
		case "and":
		case "or":
			for (JsonElement clause : filter.getAsJsonArray("content")) {
				boolean match = matches(record, clause.getAsJsonObject());
				if ("and".equals(op) && !match) {
					return false;
				}
				if ("or".equals(op) && match) {
					return true;
				}
			}
			return "and".equals(op);
		case "in":
		case "=":
			JsonObject content = filter.getAsJsonObject("content");
			Set<String> wanted = new HashSet<>();
			JsonElement value = content.get("value");
			if (value.isJsonArray()) {
				value.getAsJsonArray().forEach(v -> wanted.add(v.getAsString()));
			} else {
				wanted.add(value.getAsString());
			}
			return values(record, content.get("field").getAsString()).stream().anyMatch(wanted::contains);
		default:
			throw new IllegalArgumentException("Unsupported op: " + op);
		}
	}

	/** All values at a dotted field path, going through arrays. */
	private static List<String> values(JsonObject record, String field) {
		String path = field.startsWith(FIELD_PREFIX) ? field.substring(FIELD_PREFIX.length()) : field;
		List<JsonElement> current = new ArrayList<>();
		current.add(record);
		for (String name : path.split("\\.")) {
			List<JsonElement> next = new ArrayList<>();
			for (JsonElement element : current) {
				List<JsonElement> objects = new ArrayList<>();
				if (element.isJsonArray()) {
					element.getAsJsonArray().forEach(objects::add);
				} else {
					objects.add(element);
				}
				for (JsonElement object : objects) {
					if (object.isJsonObject() && object.getAsJsonObject().has(name)) {
						next.add(object.getAsJsonObject().get(name));
					}
				}
			}
			current = next;
		}
		List<String> values = new ArrayList<>();
		for (JsonElement element : current) {
			if (element.isJsonArray()) {
				element.getAsJsonArray().forEach(e -> values.add(e.getAsString()));
			} else if (element.isJsonPrimitive()) {
				values.add(element.getAsString());
			}
		}
		return values;
	}

	private static String first(List<String> values) {
		return values.isEmpty() ? "" : values.get(0);
	}

	private byte[] error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		return gson.toJson(error).getBytes(StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: GdcServer FOLDER [port]");
			System.exit(2);
		}
		GdcServer server = new GdcServer(args.length > 1 ? Integer.parseInt(args[1]) : 8769, Paths.get(args[0]));
		System.out.println(server.getBaseURL());
	}
}
