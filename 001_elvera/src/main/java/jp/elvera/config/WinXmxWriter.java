/*
 * Rewrites a vmoptions file so that it holds exactly one -Xmx line with the computed size, keeping
 * every other line in its order.
 */
package jp.elvera.config;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WinXmxWriter implements IXmxWriter {
	private static final Logger LOGGER = Logger.getLogger(WinXmxWriter.class.getName());

	private static final String VM_OPTIONS_FILE = "Subio64.exe.vmoptions";

	private static final Pattern XMX_PATTERN = Pattern.compile("-Xmx\\d+[kmg]?", Pattern.CASE_INSENSITIVE);

	@Override
	public void write() {
		try {
			// A system property can override the path. Otherwise the name resolves against the
			// working directory.
			Path path = Paths.get(System.getProperty("jp.elvera.vmoptions.path", VM_OPTIONS_FILE));
			// A missing file counts as empty, so the option is simply written as the only line.
			List<String> lines = Files.exists(path) ? Files.readAllLines(path, Charset.forName("UTF-8")) : List.of();
			String vmOption = this.getXmxVmOption();
			// All lines are read before this point because opening the writer truncates the file.
			try (BufferedWriter bw = Files.newBufferedWriter(path, Charset.forName("UTF-8"))) {
				boolean found = false;
				for (String line : lines) {
					// Only lines that are nothing but an -Xmx flag after trimming match, in any
					// case and with an optional k, m or g unit. The replacement is written without
					// the original indentation.
					Matcher matcher = XMX_PATTERN.matcher(line.trim());
					if (matcher.matches()) {
						// drop any further -Xmx lines after the first one
						if (found) {
							continue;
						}
						found = true;
						bw.write(vmOption);
					} else {
						bw.write(line);
					}
					bw.write(System.lineSeparator());
				}
				// When no -Xmx line existed, the option is appended at the end.
				if (!found) {
					bw.write(vmOption);
					bw.write(System.lineSeparator());
				}
			}
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Failed to read/write vmoptions file", e);
		}
	}
}
