package jp.elvera.framework.license;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.elvera.MacOSJvm;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.PlistDtdServer;

/**
 * Tech report: the host identifier of macOS, run on this machine in a JVM that calls
 * itself macOS, reads system_profiler's stand-in and checks the DTD address at its stand-in.
 */
class HostIdentifierTest {

	@TempDir
	File dir;

	@Test
	void readsTheHostThroughSystemProfiler() throws Exception {
		try (PlistDtdServer dtdServer = new PlistDtdServer(0)) {
			String output = MacOSJvm.run(dir, HostIdentifier.class, List.of(
					MacOSXHostIdentifierOp.SYSTEM_PROFILER_PROPERTY + "=" + MacOSJvm.systemProfiler(dtdServer.getDtdURL()),
					MacOSXHostIdentifierOp.DTD_URL_PROPERTY + "=" + dtdServer.getDtdURL()));

			assertTrue(output.matches("(?s).*Serial Number: [0-9A-F]{16}\n.*"), output);
			assertTrue(output.matches("(?s).*Physical Memory: \\d+ GB\n.*"), output);
			assertTrue(output.contains("MAC Addresses: " + macAddresses() + "\n"), output);
			assertTrue(dtdServer.getRequests().contains("HEAD /DTDs/PropertyList-1.0.dtd"));
		}
	}

	/** The hardware addresses of this machine, as the identifier reports them. */
	private static List<String> macAddresses() throws Exception {
		List<String> addresses = new ArrayList<>();
		File[] interfaces = new File("/sys/class/net").listFiles();
		if (interfaces != null) {
			for (Path address : Stream.of(interfaces).map(f -> f.toPath().resolve("address")).sorted().collect(Collectors.toList())) {
				String mac = Files.isReadable(address) ? Files.readString(address).trim() : "";
				if (mac.length() == 17 && !"00:00:00:00:00:00".equals(mac)) {
					addresses.add(mac.toUpperCase());
				}
			}
		}
		return addresses.isEmpty() ? List.of("XX:XX:XX:XX:XX:XX") : addresses;
	}
}
