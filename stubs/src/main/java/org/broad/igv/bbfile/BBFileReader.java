package org.broad.igv.bbfile;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.broad.tribble.util.SeekableStream;

/**
 * Stand-in for the outside BigWig reader (not served on Maven Central). Reads the header, the
 * chromosome B+ tree, the R-tree index and the (zlib-compressed) data sections of a BigWig file,
 * as the UCSC BigWig format lays them out; the zoom levels are not read.
 */
public class BBFileReader {
	static final int BIGWIG_MAGIC = 0x888FFC26;
	private static final int CHROM_TREE_MAGIC = 0x78CA8C91;
	private static final int R_TREE_MAGIC = 0x2468ACE0;

	private final SeekableStream fis;
	private ByteOrder order = ByteOrder.LITTLE_ENDIAN;
	private boolean bigWig;
	private long fullIndexOffset;
	private int uncompressBufSize;
	/** Chromosome name to {ID, size}, in ID order. */
	private final Map<String, int[]> chroms = new LinkedHashMap<>();
	/** Leaf items of the R-tree: {startChromID, startBase, endChromID, endBase} and {offset, size}. */
	private List<long[]> leaves;

	public BBFileReader(final String path) throws IOException {
		fis = new SeekableStream(new File(path));
		if (fis.length() < 64) {
			return;
		}
		ByteBuffer header = read(0, 64);
		int magic = header.getInt();
		if (magic != BIGWIG_MAGIC) {
			if (Integer.reverseBytes(magic) != BIGWIG_MAGIC) {
				return;
			}
			order = ByteOrder.BIG_ENDIAN;
			header.order(order);
		}
		bigWig = true;
		header.getShort(); // version
		header.getShort(); // zoom levels
		long chromTreeOffset = header.getLong();
		header.getLong(); // full data offset
		fullIndexOffset = header.getLong();
		header.getShort(); // field count
		header.getShort(); // defined field count
		header.getLong(); // autoSql offset
		header.getLong(); // total summary offset
		uncompressBufSize = header.getInt();
		readChromTree(chromTreeOffset);
	}

	private ByteBuffer read(final long offset, final int length) throws IOException {
		byte[] bytes = new byte[length];
		fis.seek(offset);
		fis.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(order);
	}

	private void readChromTree(final long offset) throws IOException {
		ByteBuffer header = read(offset, 32);
		if (header.getInt() != CHROM_TREE_MAGIC) {
			throw new IOException("Bad chromosome tree in the bigWig file.");
		}
		header.getInt(); // block size
		int keySize = header.getInt();
		readChromNode(offset + 32, keySize);
	}

	private void readChromNode(final long offset, final int keySize) throws IOException {
		ByteBuffer node = read(offset, 4);
		boolean leaf = node.get() != 0;
		node.get();
		int count = node.getShort() & 0xFFFF;
		ByteBuffer items = read(offset + 4, count * (keySize + 8));
		byte[] key = new byte[keySize];
		for (int i = 0; i < count; i++) {
			items.get(key);
			if (leaf) {
				int end = 0;
				while (end < keySize && key[end] != 0) {
					end++;
				}
				chroms.put(new String(key, 0, end, StandardCharsets.US_ASCII), new int[] { items.getInt(), items.getInt() });
			} else {
				long child = items.getLong();
				int position = items.position();
				readChromNode(child, keySize);
				items.position(position);
			}
		}
	}

	private List<long[]> getLeaves() throws IOException {
		if (leaves == null) {
			ByteBuffer header = read(fullIndexOffset, 48);
			if (header.getInt() != R_TREE_MAGIC) {
				throw new IOException("Bad R-tree index in the bigWig file.");
			}
			leaves = new ArrayList<>();
			readIndexNode(fullIndexOffset + 48);
		}
		return leaves;
	}

	private void readIndexNode(final long offset) throws IOException {
		ByteBuffer node = read(offset, 4);
		boolean leaf = node.get() != 0;
		node.get();
		int count = node.getShort() & 0xFFFF;
		ByteBuffer items = read(offset + 4, count * (leaf ? 32 : 24));
		for (int i = 0; i < count; i++) {
			long[] item = { items.getInt(), items.getInt() & 0xFFFFFFFFL, items.getInt(), items.getInt() & 0xFFFFFFFFL,
					items.getLong(), leaf ? items.getLong() : 0 };
			if (leaf) {
				leaves.add(item);
			} else {
				int position = items.position();
				readIndexNode(item[4]);
				items.position(position);
			}
		}
	}

	/**
	 * Reads one data block (decompressed when the file is compressed) and decodes its sections.
	 */
	List<WigItem> readBlock(final long offset, final long size) throws IOException {
		ByteBuffer block = read(offset, (int) size);
		if (uncompressBufSize > 0) {
			Inflater inflater = new Inflater();
			inflater.setInput(block.array());
			byte[] out = new byte[Math.max(uncompressBufSize, (int) size * 4)];
			int length = 0;
			try {
				while (!inflater.finished()) {
					if (length == out.length) {
						out = java.util.Arrays.copyOf(out, out.length * 2);
					}
					int n = inflater.inflate(out, length, out.length - length);
					if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
						break;
					}
					length += n;
				}
			} catch (DataFormatException e) {
				throw new IOException("Bad compressed block in the bigWig file.", e);
			} finally {
				inflater.end();
			}
			block = ByteBuffer.wrap(out, 0, length).order(order);
		}
		List<String> names = getChromosomeNames();
		List<WigItem> items = new ArrayList<>();
		while (block.remaining() >= 24) {
			int chromID = block.getInt();
			int start = block.getInt();
			block.getInt(); // end
			int step = block.getInt();
			int span = block.getInt();
			int type = block.get();
			block.get();
			int count = block.getShort() & 0xFFFF;
			String chrom = chromID >= 0 && chromID < names.size() ? names.get(chromID) : String.valueOf(chromID);
			for (int i = 0; i < count; i++) {
				switch (type) {
				case 1: // bedGraph
					int itemStart = block.getInt();
					int itemEnd = block.getInt();
					items.add(new WigItem(chrom, itemStart, itemEnd, block.getFloat()));
					break;
				case 2: // variableStep
					itemStart = block.getInt();
					items.add(new WigItem(chrom, itemStart, itemStart + span, block.getFloat()));
					break;
				case 3: // fixedStep
					itemStart = start + i * step;
					items.add(new WigItem(chrom, itemStart, itemStart + span, block.getFloat()));
					break;
				default:
					throw new IOException("Unknown section type " + type + " in the bigWig file.");
				}
			}
		}
		return items;
	}

	public boolean isBigWigFile() {
		return bigWig;
	}

	public SeekableStream getBBFis() {
		return fis;
	}

	/**
	 * @return the chromosome names in the order of their IDs
	 */
	public ArrayList<String> getChromosomeNames() {
		return new ArrayList<>(chroms.keySet());
	}

	/**
	 * @return the ID of the chromosome, or -1 when the file does not name it
	 */
	public int getChromosomeID(final String chromosome) {
		int[] chrom = chroms.get(chromosome);
		return chrom == null ? -1 : chrom[0];
	}

	/**
	 * @return the region from the first base of the start chromosome to the last base of the end
	 *         chromosome
	 */
	public RPChromosomeRegion getChromosomeBounds(final int startChromID, final int endChromID) {
		int endSize = 0;
		for (int[] chrom : chroms.values()) {
			if (chrom[0] == endChromID) {
				endSize = chrom[1];
			}
		}
		return new RPChromosomeRegion(0, endSize);
	}

	/**
	 * @return an iterator over every value of the file
	 */
	public BigWigIterator getBigWigIterator() throws IOException {
		return new BigWigIterator(this, getLeaves(), 0, 0, Integer.MAX_VALUE, Long.MAX_VALUE, false);
	}

	/**
	 * @param contained true for the values that lie wholly in the region, false for those that
	 *            overlap it
	 * @return an iterator over the values in the region
	 */
	public BigWigIterator getBigWigIterator(final String startChromosome, final int startBase, final String endChromosome,
			final int endBase, final boolean contained) throws IOException {
		return new BigWigIterator(this, getLeaves(), getChromosomeID(startChromosome), startBase,
				getChromosomeID(endChromosome), endBase, contained);
	}
}
