package jp.elvera.framework.rnaseq;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.SystemUtils;

/**
 * Path conversion for tools that run inside WSL on Windows.
 */
public final class WslUtils {
	private WslUtils() {
	}

	/**
	 * Turns an absolute Windows path such as C:\data\a.fq into /mnt/c/data/a.fq. Other paths are
	 * returned with forward slashes.
	 */
	public static String wslPath(Path path) {
		String text = path.toString().replace('\\', '/');
		if (text.length() >= 2 && text.charAt(1) == ':' && Character.isLetter(text.charAt(0))) {
			return "/mnt/" + Character.toLowerCase(text.charAt(0)) + text.substring(2);
		}
		return text.toLowerCase(Locale.ROOT).startsWith("//wsl$/") ? text.substring(text.indexOf('/', 7)) : text;
	}

	/**
	 * A new command line for a pipeline tool: on Windows it starts with "wsl --exec", so that the
	 * tool runs inside WSL.
	 */
	public static List<String> newToolCommand() {
		List<String> command = new ArrayList<>();
		if (SystemUtils.IS_OS_WINDOWS) {
			command.add("wsl");
			command.add("--exec");
		}
		return command;
	}

	/**
	 * The absolute path as a pipeline tool takes it: its WSL path on Windows, the path itself
	 * elsewhere.
	 */
	public static String toolPath(Path path) {
		return SystemUtils.IS_OS_WINDOWS ? wslPath(path.toAbsolutePath()) : path.toAbsolutePath().toString();
	}
}
