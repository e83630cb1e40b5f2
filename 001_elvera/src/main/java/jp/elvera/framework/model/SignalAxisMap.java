/*
 * Keeps one SignalAxisModel per SignalKind for a series and creates each on first request: when
 * getAxis misses, the backing LazyMap calls a SignalAxisLoader built around this map. setAxis
 * replaces an entry and fires a property change named by the matching *_PROPERTY constant.
 * removeAxis drops an entry silently, so the next getAxis loads it again. Map access is serialized
 * by the write lock of a reentrant read-write lock, and save hands a single kind to a
 * SignalAxisSaver.
 */
package jp.elvera.framework.model;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;

import org.apache.commons.collections4.map.LazyMap;
import org.apache.commons.lang.Validate;

/**
 * 軸。
 */
public class SignalAxisMap extends PropertyChangeObservable {

	/**
	 * The property names fired by setAxis, one for each SignalKind case in its switch.
	 */
	public static final String AXIS_FOR_PROCESSED_SIGNAL_PROPERTY = "axisForProcessedSignal";
	public static final String AXIS_FOR_CH1_RAW_SIGNAL_PROPERTY = "axisForCh1RawSignal";
	public static final String AXIS_FOR_CH1_RESERVED_PROPERTY = "axisForCh1Reserved";
	public static final String AXIS_FOR_CH2_RAW_SIGNAL_PROPERTY = "axisForCh2RawSignal";
	public static final String AXIS_FOR_CH2_RESERVED_PROPERTY = "axisForCh2Reserved";

	private static final String AXIS_SUFFIX = ".axis";

	private static final String LOG_NAME = "log";
	private static final String LINEAR_NAME = "linear";

	static final Logger LOGGER = Logger.getLogger(SignalAxisMap.class.getName());

	/**
	 * A raw LazyMap over a HashMap: get on a missing kind creates the model through the loader and
	 * stores it, so even reads change the map.
	 */
	final Map axisMap;

	/**
	 * The series this map belongs to; the constructor sets it non-null and dispose clears it.
	 */
	ISeries series;
	private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock readLock = this.rwLock.readLock();
	private final Lock writeLock = this.rwLock.writeLock();

	@SuppressWarnings("unused")
	private final transient Object lockObject = new Object() {

		@Override
		public String toString() {
			return String.valueOf(hashCode());
		}
	};

	/**
	 * インスタンスを構築します。
	 *
	 * @param series シリーズ
	 */
	public SignalAxisMap(ISeries series) {
		super();
		Validate.notNull(series, "series is null");
		this.series = series;
		// The initial capacity of 5 matches the five kinds that setAxis names.
		this.axisMap = LazyMap.lazyMap(new HashMap<SignalKind, SignalAxisModel>(5),
				new SignalAxisLoader(this));
	}

	/**
	 * 加工後軸モデルを取得します。
	 *
	 * @return 加工後軸モデル
	 */
	public SignalAxisModel getAxisForProcessedSignal() {
		return getAxis(SignalKind.PROCESSED_SIGNAL);
	}

	/**
	 * 加工後軸モデルを設定します。
	 *
	 * @param axisModel 加工後軸モデル
	 */
	public void setAxisForProcessedSignal(SignalAxisModel axisModel) {
		setAxis(SignalKind.PROCESSED_SIGNAL, axisModel);
	}

	/**
	 * チャネル1の生データ軸モデルを取得します。
	 *
	 * @return チャネル1の生データ軸モデル
	 */
	public SignalAxisModel getAxisForCh1RawSignal() {
		return getAxis(SignalKind.CH1_RAW_SIGNAL);
	}

	/**
	 * チャネル1の生データ軸モデルを設定します。
	 *
	 * @param axisModel チャネル1の生データ軸モデル
	 */
	public void setAxisForCh1RawSignal(SignalAxisModel axisModel) {
		setAxis(SignalKind.CH1_RAW_SIGNAL, axisModel);
	}

	/**
	 * チャネル1の予約データ軸モデルを取得します。
	 *
	 * @return チャネル1の予約データ軸モデル
	 */
	public SignalAxisModel getAxisForCh1Reserved() {
		return getAxis(SignalKind.CH1_RESERVED);
	}

	/**
	 * チャネル1の予約データ軸モデルを設定します。
	 *
	 * @param axisModel チャネル1の予約データ軸モデル
	 */
	public void setAxisForCh1Reserved(SignalAxisModel axisModel) {
		setAxis(SignalKind.CH1_RESERVED, axisModel);
	}

	/**
	 * チャネル2の生データ軸モデルを取得します。
	 *
	 * @return チャネル2の生データ軸モデル
	 */
	public SignalAxisModel getAxisForCh2RawSignal() {
		return getAxis(SignalKind.CH2_RAW_SIGNAL);
	}

	/**
	 * チャネル2の生データ軸モデルを設定します。
	 *
	 * @param axisModel チャネル2の生データ軸モデル
	 */
	public void setAxisForCh2RawSignal(SignalAxisModel axisModel) {
		setAxis(SignalKind.CH2_RAW_SIGNAL, axisModel);
	}

	/**
	 * チャネル2の予約データ軸モデルを取得します。
	 *
	 * @return チャネル2の予約データ軸モデル
	 */
	public SignalAxisModel getAxisForCh2Reserved() {
		return getAxis(SignalKind.CH2_RESERVED);
	}

	/**
	 * チャネル2の予約データ軸モデルを設定します。
	 *
	 * @param axisModel チャネル2の予約データ軸モデル
	 */
	public void setAxisForCh2Reserved(SignalAxisModel axisModel) {
		setAxis(SignalKind.CH2_RESERVED, axisModel);
	}

	/**
	 * 指定された信号の軸モデルを取得します。
	 *
	 * @param signalKind 信号種別
	 * @return 軸モデル
	 */
	public SignalAxisModel getAxis(SignalKind signalKind) {
		// The write lock is taken rather than the read lock because a miss makes the LazyMap
		// create and insert a model, and that must not overlap other inserts or removals.
		this.writeLock.lock();
		try {
			Validate.notNull(signalKind, "signal is null");
			return (SignalAxisModel) this.axisMap.get(signalKind);
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * 指定された信号の軸モデルを削除します。
	 *
	 * @param signalKind 信号種別
	 */
	public void removeAxis(SignalKind signalKind) {
		Validate.notNull(signalKind, "signal is null");
		// Fires no event. The next getAxis for this kind goes back to
		// the factory.
		this.writeLock.lock();
		try {
			this.axisMap.remove(signalKind);
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * 指定された軸モデルを設定します。
	 *
	 * @param signalKind 信号種別
	 * @param axisModel 軸モデル
	 */
	public void setAxis(SignalKind signalKind, SignalAxisModel axisModel) {
		this.writeLock.lock();
		try {
			Validate.notNull(signalKind, "signal is null");
			Validate.notNull(axisModel, "axis is null");

			// put does not call the loader, so the old value is null when this kind was never
			// fetched or set. For example, setAxis(CH1_RESERVED, m) on a fresh map fires
			// axisForCh1Reserved with old value null and new value m.
			SignalAxisModel oldSignalAxisModel = (SignalAxisModel) this.axisMap.put(signalKind, axisModel);
			String propertyName;
			switch (signalKind) {
			case PROCESSED_SIGNAL:
				propertyName = AXIS_FOR_PROCESSED_SIGNAL_PROPERTY;
				break;
			case CH1_RAW_SIGNAL:
				propertyName = AXIS_FOR_CH1_RAW_SIGNAL_PROPERTY;
				break;
			case CH1_RESERVED:
				propertyName = AXIS_FOR_CH1_RESERVED_PROPERTY;
				break;
			case CH2_RAW_SIGNAL:
				propertyName = AXIS_FOR_CH2_RAW_SIGNAL_PROPERTY;
				break;
			case CH2_RESERVED:
				propertyName = AXIS_FOR_CH2_RESERVED_PROPERTY;
				break;
			default:
				throw new IllegalArgumentException("Unknown SignalKind");
			}
			// Listeners run while the write lock is held. On this thread they may still call
			// getAxis, since the write lock is reentrant; other threads wait.
			firePropertyChange(propertyName, oldSignalAxisModel, axisModel);

		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * 軸モデルを保存します。
	 *
	 * @param signalKind 信号種別
	 */
	public void save(SignalKind signalKind) {
		// A null kind fails here with IllegalArgumentException, before any saver is created.
		Validate.notNull(signalKind, "signal is null");
		new SignalAxisSaver(this, signalKind).start();
	}

	/**
	 * 廃棄します。
	 */
	public void dispose() {
		// Only the series reference is released; the cached axis models stay in the map.
		this.series = null;
	}
}
