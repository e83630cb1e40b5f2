package jp.elvera.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jp.elvera.framework.io.IOUtils;

/**
 * Writes and extracts the zip files of the program: sample, platform, region and biological table
 * files, archives, backups and reports.
 */
public class ZipUtils {

	/**
	 * Writes a zip file of the given files. A file is stored under its own name; a directory is
	 * stored with everything under it, under paths that start with its name.
	 * 
	 * @param zipFileName path of the zip file to write
	 * @param fileNames paths of the files and directories to store
	 * @throws IOException if a file cannot be read or the zip file cannot be written
	 */
	public void createZip(final String zipFileName, final String[] fileNames) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)))) {
			for (String fileName : fileNames) {
				final File file = new File(fileName);
				add(out, file, file.getName());
			}
		}
	}

	/**
	 * Writes a zip file that holds each source under its entry name, in the map's order. A
	 * directory is stored with everything under it, under paths that start with its entry name.
	 * 
	 * @param zipFileName path of the zip file to write
	 * @param entries entry names and the files or directories stored under them
	 * @throws IOException if a source cannot be read or the zip file cannot be written
	 */
	public void createZip(final String zipFileName, final Map<String, Path> entries) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)))) {
			for (Map.Entry<String, Path> entry : entries.entrySet()) {
				add(out, entry.getValue().toFile(), entry.getKey());
			}
		}
	}

	/**
	 * Extracts a zip file into {@link IOUtils#FOLDER_TEMPORARY}, keeping the paths of its entries.
	 * Existing files of the same name are overwritten.
	 * 
	 * @param zipFileName path of the zip file
	 * @throws IOException if the zip file cannot be read, an entry points outside the folder, or a
	 *         file cannot be written
	 */
	public void extractZip(final String zipFileName) throws IOException {
		final File directory = IOUtils.getTemporaryDirectory().getCanonicalFile();
		try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileName)))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				final File file = new File(directory, entry.getName()).getCanonicalFile();
				if (!file.toPath().startsWith(directory.toPath())) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
					in.transferTo(out);
				}
			}
		}
	}

	private void add(final ZipOutputStream out, final File file, final String entryName) throws IOException {
		if (!file.exists()) {
			throw new IOException(file + " does not exist.");
		}
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(entryName + "/"));
			out.closeEntry();
			final File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					add(out, child, entryName + "/" + child.getName());
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(entryName));
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			in.transferTo(out);
		}
		out.closeEntry();
	}
}
