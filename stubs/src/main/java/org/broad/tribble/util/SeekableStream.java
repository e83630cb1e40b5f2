package org.broad.tribble.util;

import java.io.File;
import java.io.FileNotFoundException;

import htsjdk.samtools.seekablestream.SeekableFileStream;

/**
 * Stand-in for the outside BigWig reader's seekable stream (not served on Maven Central): a
 * seekable stream over a local file, handed on to htsjdk's file stream.
 */
public class SeekableStream extends SeekableFileStream {

	public SeekableStream(final File file) throws FileNotFoundException {
		super(file);
	}
}
