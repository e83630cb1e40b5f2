package jp.elvera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class of the test class path in a JVM that is told it runs on macOS, the platform
 * whose host identifier and updater these tests reach. Its networking needs the module jdk.net
 * left out, which knows only the real platform.
 */
public final class MacOSJvm {

	private static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

	private MacOSJvm() {
	}

	/**
	 * The system_profiler stand-in as the command for {@code elvera.system_profiler}.
	 */
	public static String systemProfiler(String dtdURL) {
		return "'" + JAVA + "' -cp '" + System.getProperty("java.class.path") + "' stubs.host.SystemProfiler --dtd " + dtdURL;
	}

	/**
	 * Runs mainClass with the system properties ("name=value") and arguments in the folder dir,
	 * and checks that it ends well.
	 *
	 * @return what it printed
	 */
	public static String run(File dir, Class<?> mainClass, List<String> properties, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(JAVA, "--limit-modules", "java.se,jdk.unsupported",
				"-Dos.name=Mac OS X", "-Dos.arch=x86_64"));
		properties.forEach(p -> command.add("-D" + p));
		command.addAll(List.of("-cp", System.getProperty("java.class.path"), mainClass.getName()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), output);
		return output;
	}
}
