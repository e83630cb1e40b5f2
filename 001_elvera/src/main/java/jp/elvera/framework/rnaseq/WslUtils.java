package jp.elvera.framework.rnaseq;

import java.nio.file.Path;
import java.util.Locale;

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
}
