package jp.elvera.framework.model;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.ui.ScaleType;
import jp.elvera.framework.ui.chart.IChartPanel;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.Validate;

/**
 * The color range of each signal of a series. A range not set yet is read from the series settings
 * file (keys "&lt;signal&gt;.colorRange.*", the form the 1.8 update writes), or else made from
 * defaults; save writes it back. The colors are the color bar colors of the look and feel.
 */
public class SignalColorRangeMap extends PropertyChangeObservable {

	/**
	 * Event names fired by setColorRange, one for each signal kind handled there.
	 */
	public static final String COLOR_RANGE_FOR_PROCESSED_SIGNAL_PROPERTY = "colorRangeForProcessedSignal";
	public static final String COLOR_RANGE_FOR_CH1_RAW_SIGNAL_PROPERTY = "colorRangeForCh1RawSignal";
	public static final String COLOR_RANGE_FOR_CH1_RESERVED_PROPERTY = "colorRangeForCh1Reserved";
	public static final String COLOR_RANGE_FOR_CH2_RAW_SIGNAL_PROPERTY = "colorRangeForCh2RawSignal";
	public static final String COLOR_RANGE_FOR_CH2_RESERVED_PROPERTY = "colorRangeForCh2Reserved";

	private static final String COLOR_RANGE_SUFFIX = ".colorRange";
	private static final String LOWER_VALUE = "lowerValue";
	private static final String UPPER_VALUE = "upperValue";
	private static final String ANCHOR_VALUE = "anchorValue";
	private static final String SCALE_TYPE = "scaleType";

	/**
	 * Guards the series settings files, which the axis and color range maps write from their own
	 * threads.
	 */
	static final Object SETTINGS_LOCK = new Object();

	static final Logger LOGGER = Logger.getLogger(SignalColorRangeMap.class.getName());

	private final ISeries series;
	private final Map<SignalKind, IColorRange> colorRangeMap = new EnumMap<SignalKind, IColorRange>(
			SignalKind.class);

	public SignalColorRangeMap(ISeries series) {
		Validate.notNull(series, "series is null");
		this.series = series;
	}

	public IColorRange getColorRangeForProcessedSignal() {
		return getColorRange(SignalKind.PROCESSED_SIGNAL);
	}

	public void setColorRangeForProcessedSignal(IColorRange colorRange) {
		setColorRange(SignalKind.PROCESSED_SIGNAL, colorRange);
	}

	public IColorRange getColorRangeForCh1RawSignal() {
		return getColorRange(SignalKind.CH1_RAW_SIGNAL);
	}

	public IColorRange getColorRangeForCh1Reserved() {
		return getColorRange(SignalKind.CH1_RESERVED);
	}

	public IColorRange getColorRangeForCh2RawSignal() {
		return getColorRange(SignalKind.CH2_RAW_SIGNAL);
	}

	public IColorRange getColorRangeForCh2Reserved() {
		return getColorRange(SignalKind.CH2_RESERVED);
	}

	/**
	 * The color range of the signal; the first call for a signal reads the settings file.
	 */
	public synchronized IColorRange getColorRange(SignalKind signalKind) {
		Validate.notNull(signalKind, "signal is null");
		IColorRange colorRange = colorRangeMap.get(signalKind);
		if (colorRange == null) {
			colorRange = load(signalKind);
			colorRangeMap.put(signalKind, colorRange);
		}
		return colorRange;
	}

	public void setColorRange(SignalKind signalKind, IColorRange colorRange) {
		Validate.notNull(signalKind, "signal is null");
		Validate.notNull(colorRange, "colorRange is null");
		IColorRange old;
		synchronized (this) {
			old = colorRangeMap.put(signalKind, colorRange);
		}
		firePropertyChange(propertyName(signalKind), old, colorRange);
	}

	/**
	 * Writes the color range of the signal to the series settings file.
	 */
	public void save(SignalKind signalKind) {
		IColorRange colorRange = getColorRange(signalKind);
		synchronized (SETTINGS_LOCK) {
			PropertiesConfiguration settings = loadSettings(series);
			Configuration config = settings.subset(signalKind + COLOR_RANGE_SUFFIX);
			config.setProperty(LOWER_VALUE, colorRange.getLowerValue());
			config.setProperty(UPPER_VALUE, colorRange.getUpperValue());
			config.setProperty(ANCHOR_VALUE, colorRange.getAnchorValue());
			config.setProperty(SCALE_TYPE, colorRange.getScaleType().name());
			saveSettings(settings);
		}
	}

	private IColorRange load(SignalKind signalKind) {
		// Defaults: a processed signal of log-transformed data spans a 4-fold change on either side
		// of 0 in its own base; unlogged ratios span 0.25 to 4; raw signals span 10 to 10000.
		ScaleType scaleType = ScaleType.LOG;
		float lower = 10f;
		float upper = 10000f;
		if (signalKind == SignalKind.PROCESSED_SIGNAL) {
			ISampleSignalMap sampleSignalMap = series.getSampleSignalMap();
			ISampleSignalMap.LogBase logBase = sampleSignalMap == null ? ISampleSignalMap.LogBase.NONE
					: sampleSignalMap.getLogBase();
			if (logBase == null || logBase == ISampleSignalMap.LogBase.NONE) {
				lower = 0.25f;
				upper = 4f;
			} else {
				double base = logBase == ISampleSignalMap.LogBase.BASE_2 ? 2
						: logBase == ISampleSignalMap.LogBase.BASE_10 ? 10 : Math.E;
				upper = (float) (Math.log(4) / Math.log(base));
				lower = -upper;
				scaleType = ScaleType.LINEAR;
			}
		}
		float anchor = scaleType == ScaleType.LOG ? (float) Math.sqrt(lower * upper) : (lower + upper) / 2;
		synchronized (SETTINGS_LOCK) {
			Configuration config = loadSettings(series).subset(signalKind + COLOR_RANGE_SUFFIX);
			try {
				scaleType = ScaleType.valueOf(config.getString(SCALE_TYPE, scaleType.name()));
				lower = config.getFloat(LOWER_VALUE, lower);
				upper = config.getFloat(UPPER_VALUE, upper);
				anchor = config.getFloat(ANCHOR_VALUE, anchor);
			} catch (RuntimeException e) {
				LOGGER.log(Level.WARNING, "Bad color range setting of " + signalKind, e);
			}
		}
		return new RGBColorRange(lower, IChartPanel.LOWER_COLOR, upper, IChartPanel.UPPER_COLOR, scaleType,
				anchor, IChartPanel.CENTER_COLOR);
	}

	private static String propertyName(SignalKind signalKind) {
		switch (signalKind) {
		case PROCESSED_SIGNAL:
			return COLOR_RANGE_FOR_PROCESSED_SIGNAL_PROPERTY;
		case CH1_RAW_SIGNAL:
			return COLOR_RANGE_FOR_CH1_RAW_SIGNAL_PROPERTY;
		case CH1_RESERVED:
			return COLOR_RANGE_FOR_CH1_RESERVED_PROPERTY;
		case CH2_RAW_SIGNAL:
			return COLOR_RANGE_FOR_CH2_RAW_SIGNAL_PROPERTY;
		case CH2_RESERVED:
			return COLOR_RANGE_FOR_CH2_RESERVED_PROPERTY;
		default:
			throw new IllegalArgumentException("Unknown SignalKind");
		}
	}

	/**
	 * The settings of the series, &lt;FOLDER_SERIES&gt;/&lt;series ID&gt;/series.settings; empty when the
	 * file is missing or unreadable. Callers hold SETTINGS_LOCK.
	 */
	static PropertiesConfiguration loadSettings(ISeries series) {
		File file = new File(IOUtils.FOLDER_SERIES + File.separator + series.getID(),
				IOUtils.FILE_SERIES_SETTINGS).getAbsoluteFile();
		PropertiesConfiguration settings = new PropertiesConfiguration();
		settings.setFile(file);
		if (file.exists()) {
			try {
				settings.load();
			} catch (ConfigurationException e) {
				LOGGER.log(Level.WARNING, "Failed to read " + file, e);
			}
		}
		return settings;
	}

	/**
	 * Callers hold SETTINGS_LOCK.
	 */
	static void saveSettings(PropertiesConfiguration settings) {
		try {
			settings.save();
		} catch (ConfigurationException e) {
			LOGGER.log(Level.WARNING, "Failed to write " + settings.getFile(), e);
		}
	}
}
