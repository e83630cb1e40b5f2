/*
 * Base class for line-oriented text file access. setData stores the path, createBufferedReader
 * opens it, and splitLine turns each line into trimmed tab-separated fields. Both are overridable
 * hooks that selectParseAll and subclasses call. The class also copies files through NIO channels,
 * retrying in ten chunks when a single transfer fails.
 */
package jp.elvera.dao.filesystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.io.IOUtils;

/**
 * ファイル操作のコアクラス。
 *
 */
public class FileCoreDao{

    /** ロガー */
    private static final Logger LOGGER = Logger.getLogger(FileCoreDao.class.getName());

    /** ファイル名 */
    protected String filename;

    /**
     * open.
     */
    public void open() {
    }

    /**
     * close.
     */
    public void close() {
    }

    /**
     * ファイルをセットする。
     *
     * @param filename ファイル名
     */
    public void setData(final String filename) {
        this.filename = filename;
    }

    /**
     * ファイルを行単位に読み込み、すべてのデータを戻す。
     * @return データ
     */
    public String[][] selectParseAll() {
        // setData must have been called first, because the reader opens filename. An empty file
        // yields an empty array, and an IOException is logged and rethrown unchecked.
        try (BufferedReader br = createBufferedReader()) {
            final List<String[]> list = new ArrayList<>();
            String line;
            while ((line = br.readLine()) != null) {
                list.add(splitLine(line));
            }
            return list.toArray(new String[list.size()][0]);
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to open file: " + filename, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Copy File.
     *
     * @param in in
     * @param out out
     * @throws Exception Exception
     */
    public void copyFile(File in, File out) throws Exception{

        // If opening the destination fails, the already opened source channel is closed before the
        // exception propagates.
        FileChannel sourceChannel = new FileInputStream(in).getChannel();
        FileChannel destinationChannel;
        try {
            destinationChannel = new FileOutputStream(out).getChannel();
        } catch (IOException e) {
            sourceChannel.close();
            throw e;
        }

        try {
            // まるまるコピー
            IOUtils.transferFully(sourceChannel, 0, sourceChannel.size(), destinationChannel);
        } catch (IOException e){
            // 10分割してコピーし直す
            sourceChannel.close();
            sourceChannel = new FileInputStream(in).getChannel();      // コネクションをリセット
            // The retry reopens the source and rewinds the destination to 0, so the chunks
            // overwrite it from the start.
            destinationChannel.position(0);
            // The chunk size is size/10 and the last chunk takes the remainder: for 105 bytes,
            // nine chunks of 10 start at offsets 0 to 80 and a final 15 bytes start at 90.
            long pos = sourceChannel.size() / 10;
            for (long l = 0; l < 10; l++) {
                // 最後の分割で端数も含めてコピー
                long count = (l == 9) ? sourceChannel.size() - pos * l : pos;
                IOUtils.transferFully(sourceChannel, pos*l, count, destinationChannel);
            }
            LOGGER.info("with split copy");
        } finally{
            sourceChannel.close();
            destinationChannel.close();
        }
    }

    /**
     * BufferedReader作成。（テンプレートメソッド）
     *
     * @return the BufferedReader.
     * @throws FileNotFoundException 発生しただけ
     */
    protected BufferedReader createBufferedReader() throws FileNotFoundException {
        // FileReader decodes with the platform default charset.
        return new BufferedReader(new FileReader(filename));
    }

    /**
     * 行の内容を分割。（テンプレートメソッド）
     * @param line 行
     * @return 内容
     */
    protected String[] splitLine(final String line) {
        // String.split drops trailing empty strings, so 'a\tb\t\t' gives two fields, not four.
        // Each remaining field is then trimmed of surrounding whitespace.
        return Arrays.stream(line.split("\t"))
                      .map(String::trim)
                      .toArray(String[]::new);
    }
}
