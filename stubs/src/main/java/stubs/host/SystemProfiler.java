package stubs.host;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the macOS command {@code system_profiler -xml SPHardwareDataType|SPNetworkDataType},
 * for Linux machines: it prints the same kind of property list, filled from {@code /proc} (CPU
 * name and clock, memory), {@code /sys/class/net} (MAC addresses) and {@code /etc/machine-id}
 * (serial number).
 * <p>
 * Usage: {@code java -cp stubs.jar stubs.host.SystemProfiler [--dtd URL] -xml DATATYPE}. The
 * document type points at URL (default: the public property list DTD), e.g. the address of
 * {@link PlistDtdServer}. Set the program's {@code elvera.system_profiler} to the command without
 * {@code -xml DATATYPE}.
 */
public final class SystemProfiler {

	static final String PUBLIC_DTD = "http://www.apple.com/DTDs/PropertyList-1.0.dtd";

	private SystemProfiler() {
	}

	public static void main(String[] args) throws IOException {
		String dtd = PUBLIC_DTD;
		String dataType = null;
		for (int i = 0; i + 1 < args.length; i++) {
			if ("--dtd".equals(args[i])) {
				dtd = args[++i];
			} else if ("-xml".equals(args[i])) {
				dataType = args[++i];
			}
		}
		List<Map<String, Object>> items;
		if ("SPHardwareDataType".equals(dataType)) {
			items = List.of(hardware());
		} else if ("SPNetworkDataType".equals(dataType)) {
			items = network();
		} else {
			System.err.println("usage: SystemProfiler [--dtd URL] -xml SPHardwareDataType|SPNetworkDataType");
			System.exit(2);
			return;
		}
		PrintStream out = new PrintStream(System.out, false, StandardCharsets.UTF_8);
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"" + dtd + "\">");
		out.println("<plist version=\"1.0\">");
		out.println("<array>");
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("_dataType", dataType);
		root.put("_items", items);
		write(out, root);
		out.println("</array>");
		out.println("</plist>");
		out.flush();
	}

	/** CPU name and clock from /proc/cpuinfo, memory from /proc/meminfo. */
	private static Map<String, Object> hardware() throws IOException {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("_name", "hardware_overview");
		String cpuName = firstValue(Paths.get("/proc/cpuinfo"), "model name");
		if (cpuName != null) {
			item.put("cpu_type", cpuName);
		}
		String mhz = firstValue(Paths.get("/proc/cpuinfo"), "cpu MHz");
		if (mhz != null) {
			item.put("current_processor_speed", String.format("%.2f GHz", Double.parseDouble(mhz) / 1000));
		}
		String memory = firstValue(Paths.get("/proc/meminfo"), "MemTotal");
		if (memory != null) {
			long kiloBytes = Long.parseLong(memory.replaceAll("\\D", ""));
			item.put("physical_memory", Math.round(kiloBytes / (1024.0 * 1024.0)) + " GB");
		}
		item.put("serial_number", readFirstLine(Paths.get("/etc/machine-id"), Paths.get("/proc/sys/kernel/random/boot_id")).replace("-", ""));
		return item;
	}

	/** One item per interface of /sys/class/net with a hardware address, loopback left out. */
	private static List<Map<String, Object>> network() throws IOException {
		List<Map<String, Object>> items = new ArrayList<>();
		Path net = Paths.get("/sys/class/net");
		if (!Files.isDirectory(net)) {
			return items;
		}
		try (Stream<Path> interfaces = Files.list(net).sorted()) {
			for (Path dir : (Iterable<Path>) interfaces::iterator) {
				Path address = dir.resolve("address");
				if (!Files.isReadable(address)) {
					continue;
				}
				String mac = readFirstLine(address);
				if (mac.isEmpty() || "00:00:00:00:00:00".equals(mac)) {
					continue;
				}
				Map<String, Object> ethernet = new LinkedHashMap<>();
				ethernet.put("MAC Address", mac);
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("Ethernet", ethernet);
				item.put("_name", dir.getFileName().toString());
				item.put("interface", dir.getFileName().toString());
				items.add(item);
			}
		}
		return items;
	}

	/** The value after the first "key :" line of a /proc file, or null. */
	private static String firstValue(Path file, String key) throws IOException {
		if (!Files.isReadable(file)) {
			return null;
		}
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			int colon = line.indexOf(':');
			if (0 < colon && line.substring(0, colon).trim().equals(key)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	private static String readFirstLine(Path... candidates) throws IOException {
		for (Path file : candidates) {
			if (Files.isReadable(file)) {
				List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
				return lines.isEmpty() ? "" : lines.get(0).trim();
			}
		}
		return "";
	}

	@SuppressWarnings("unchecked")
	private static void write(PrintStream out, Object value) {
		if (value instanceof Map) {
			out.println("<dict>");
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				out.println("<key>" + escape(entry.getKey()) + "</key>");
				write(out, entry.getValue());
			}
			out.println("</dict>");
		} else if (value instanceof List) {
			out.println("<array>");
			for (Object element : (List<Object>) value) {
				write(out, element);
			}
			out.println("</array>");
		} else {
			out.println("<string>" + escape(String.valueOf(value)) + "</string>");
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
