/*
 * Keeps recently used images under UniqueKey keys in a size-bounded, access-ordered map of soft
 * references, so the garbage collector may reclaim images under memory pressure and the least
 * recently used entry is dropped when the bound is exceeded. Every public instance method is
 * synchronized on the store, and each one except flushAll first purges entries whose images were
 * collected. getDefaultStore lazily creates one shared store of 64 entries, while other stores can
 * be built with their own size.
 */
package jp.elvera.ui.analysis.chart;

import java.awt.Image;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.Validate;

/**
 * 画像キャッシュを一時保存するクラス。
 *
 */
public class ImageCacheStore {
	/** ロガー */
	private static final Logger LOGGER = Logger.getLogger(ImageCacheStore.class
			.getName());

	/** デフォルト最大エントリ数 */
	private static final int DEFAULT_MAX_SIZE = 64;

	/** ImageCacheStoreシングルトンインスタンス */
	private static ImageCacheStore INSTANCE = null;

	/** キャッシュデータを管理するコンテナ */
	private final LRUMap map;

	/**
	 * コンストラクタ
	 * 
	 * @param maxSize
	 *            最大エントリ数
	 */
	public ImageCacheStore(final int maxSize) {
		// A maxSize of zero or less is rejected with IllegalArgumentException by the LRUMap
		// constructor.
		this.map = new LRUMap(maxSize);
	}

	/**
	 * シングルトンインスタンスを取得する。
	 * 
	 * @return ImageCacheStore
	 */
	public static synchronized ImageCacheStore getDefaultStore() {
		// Being static and synchronized, this method never creates two default stores across
		// threads.
		if (INSTANCE == null) {
			INSTANCE = new ImageCacheStore(DEFAULT_MAX_SIZE);
		}
		return INSTANCE;
	}

    /**
     * キャッシュデータを取得する。
     *
     * @param key
     *            キー
     * @return イメージ
     */
    public synchronized Image get(final UniqueKey key) {
        Validate.notNull(key, "key is null");

        // 開放されたイメージキャッシュを削除する。
        map.removeCollected();

        // get on an access-ordered map counts as a use and moves the entry to the most recent end.
        final SoftReference<Image> reference = map.get(key);
        if (reference == null) {
            return null;
        }

        // This can still be null if the image was collected after the purge, so callers must treat
        // null as a miss.
        return reference.get();
    }

    /**
     * キャッシュデータを追加する。
     *
     * @param key
     *            キー
     * @param image
     *            イメージ
     */
    public synchronized void set(final UniqueKey key, final Image image) {
        Validate.notNull(key, "key is null");
        Validate.notNull(image, "image is null");

        // 開放されたイメージキャッシュを削除する。
        map.removeCollected();

        // 参照が残っている場合はクリアする。
        final SoftReference<Image> reference = map.get(key);
        if (reference != null) {
            reference.clear();
        }

        // A new key can push the size past maxSize, e.g. a 65th entry in the default store evicts
        // the least recently used one.
        map.put(key, new SoftReference<Image>(image));
    }

    /**
     * キャッシュデータを削除する。
     *
     * @param key
     *            キー
     */
    public synchronized void delete(final UniqueKey key) {
        Validate.notNull(key, "key is null");

        // 開放されたイメージキャッシュを削除する。
        map.removeCollected();

        map.remove(key);
    }

    /**
     * 指定されたキーが存在するか否かを返す。
     *
     * @param key
     *            キー
     * @return {@code true}:存在する / {@code false}:存在しない
     */
    public synchronized boolean keyExists(final UniqueKey key) {
        Validate.notNull(key, "key is null");

        // 開放されたイメージキャッシュを削除する。
        map.removeCollected();

        // containsKey does not change access order; true means the image was still reachable when
        // the purge ran.
        return map.containsKey(key);
    }

    /**
     * キャッシュの内容を全て破棄する。
     *
     */
    public synchronized void flushAll() {
        map.clear();
    }

    /**
     * LRUアルゴリズムを適用するクラス。
     */
    private static class LRUMap extends LinkedHashMap<UniqueKey, SoftReference<Image>> {
        private final int maxSize;

        /**
         * コンストラクタ
         *
         * @param maxSize
         *            エントリ最大数
         */
        public LRUMap(final int maxSize) {
            // The third argument selects access order instead of insertion order; validation
            // follows because super must come first.
            super(maxSize, 0.75F, true);
            Validate.isTrue(0 < maxSize, "maxSize <= 0");
            this.maxSize = maxSize;
        }

        /**
         * エントリー追加時に呼び出されるフック
         *
         * @param eldest
         *            追い出されるエントリ
         * @return エントリを追い出す場合はtrue
         */
        @Override
        protected boolean removeEldestEntry(
                final Map.Entry<UniqueKey, SoftReference<Image>> eldest) {
            // Called after each put, so at most one eldest entry is removed per insertion.
            return this.maxSize < size();
        }

        /**
         * 回収されたイメージキャッシュを削除する。
         *
         */
        public void removeCollected() {
            // 削除前のキャッシュサイズを取得する。
            final int oldSize = size();

            // Removing through the values iterator is the permitted way to delete during iteration
            // and does not count as an access.
            final Iterator<SoftReference<Image>> it = values().iterator();
            while (it.hasNext()) {
                final SoftReference<Image> reference = it.next();
                if (reference.get() == null) {
                    it.remove();
                }
            }

            // 削除後のキャッシュサイズを取得する。
            final int currentSize = size();

            // 回収されたキャッシュアイテム数をデバッグログに出力する。
            if (currentSize == oldSize) {
                return;
            }
            // The count is logged at FINEST only.
            final int removedCount = oldSize - currentSize;
            if (removedCount == 1) {
                LOGGER.finest("1 entry was collected.");
            } else {
                LOGGER.finest(removedCount + " entries were collected.");
            }
        }
    }
}
