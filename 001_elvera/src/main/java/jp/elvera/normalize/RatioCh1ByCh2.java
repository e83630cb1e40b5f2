/*
 * Turns each signal of a two-color sample map into a channel ratio. The channel-1 value is read
 * from the signal's processed value and the channel-2 value from its raw channel-2 value. If the
 * map carries a log base, the two are subtracted, since a difference of logs is the log of the
 * ratio. Otherwise they are divided. Zero divisors and infinite results become NaN, and the result
 * replaces the processed value in place. The plugin has no parameters and shows an empty white
 * panel.
 */
package jp.elvera.normalize;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.framework.preference.IPreference;

/**
 * Ratio (Ch1 / CH2) の正規化プラグインです。<br>
 * 正規化対象:two-color<br>
 */
public class RatioCh1ByCh2 implements INormalizePlugin {
	/** ロガー */
	private static final Logger LOGGER = Logger.getLogger(RatioCh1ByCh2.class.getName());
	/** Plugin名 */
	private final String PLUGIN_NAME = "Ratio (Ch1/Ch2)";
	/** panel */
	private JPanel panel;

	/**
	 * コンストラクタ<br>
	 */
	public RatioCh1ByCh2() {
		initialize();
	}

	/**
	 * 初期化メソッド<br>
	 */
	private void initialize() {
		// panel
		this.panel = new JPanel();
		this.panel.setBackground(Color.white);
	}

	/** {@inheritDoc} */
	public Category getCategory() {
		return Category.MAKING_RATIO;
	}

	/** {@inheritDoc} */
	public String getParameter() {
		return null;
	}

	/** {@inheritDoc} */
	public void setParameter(final String parameter) {
		// nop
	}

	/** {@inheritDoc} */
	public void resetParameter() {
		// nop
	}

	/** {@inheritDoc} */
	public ExperimentType getExperimentType() {
		return ExperimentType.TWOCOLOR;
	}

	/** {@inheritDoc} */
	public void setNormalizeObserver(final INormalizeObserver observer) {
		// nop
	}

	/** {@inheritDoc} */
	public void dispose() {
		// nop
	}

	/** {@inheritDoc} */
	public void execute(final Object obj) {
		final ISampleSignalMap sampleDataMap = (ISampleSignalMap)obj;

		// A null log base counts as not transformed, the same as NONE.
		boolean isLogTransformed = false;
		if(sampleDataMap.getLogBase() != null && sampleDataMap.getLogBase() != ISampleSignalMap.LogBase.NONE) {
			isLogTransformed = true;
		}

		float ch1RawSignal = 0f;
		float ch2RawSignal = 0f;

		// Signals are addressed by sample and measurement position, so every cell of the map is
		// visited once; missing cells are skipped.
		for(int sIndex = 0, n = sampleDataMap.getSampleIDList().size(); sIndex < n; ++sIndex) {
			for(int mIndex = 0, m = sampleDataMap.getMeasurementIDList().size(); mIndex < m; ++mIndex) {
				final ISignal signal = sampleDataMap.getSignal(sIndex, mIndex);
				if(signal == null) {
					continue;
				}

				//シグナル値取得
				ch1RawSignal = signal.getProcessedSignal();
				// Processed signal stands in for channel 1, so running this twice divides the
				// earlier ratio by channel 2 again.
				ch2RawSignal = signal.getCh2RawSignal();
				float processedSignal = Float.NaN;
				//Log Transformedされていた場合は差を取る
				if(isLogTransformed) {
					//ratio(criteria / control)
					processedSignal = ch1RawSignal - ch2RawSignal;
				} else {
					// Also true for -0f, so both signed zeros give NaN instead of an infinite or
					// NaN quotient.
					if(ch2RawSignal == 0) { //0による除算はNaNとする
						processedSignal = Float.NaN;
					} else {
						//ratio(criteria / control)
						processedSignal = ch1RawSignal / ch2RawSignal;
					}
				}
				//無限大対策
				if(Float.isInfinite(processedSignal)) {
					// Catches overflow from either branch, e.g. 1e30f / 1e-30f overflows float and
					// becomes NaN here.
					processedSignal = Float.NaN; //無限大はNaNとする
				}
				// Overwrites the channel-1 source value, which cannot be read back afterwards.
				signal.setProcessedSignal(processedSignal);
			}
		}
	}

	/** {@inheritDoc} */
	public Component getComponent() {
		return this.panel;
	}

	/** {@inheritDoc} */
	public String getLabel() {
		return this.PLUGIN_NAME;
	}

	/** {@inheritDoc} */
	public Icon getLabelIcon() {
		return null;
	}

	/** {@inheritDoc} */
	public IPreference getPreference() {
		return null;
	}
	
	/** {@inheritDoc} */
	public String getID() {
		return getClass().getName();
	}

	/**
	 * Shows the empty panel in a 240x120 frame; setParameter ignores its argument here, so the
	 * printed parameter is null.
	 */
	public static void main(String[] args) {
		final JFrame frame = new JFrame();
		frame.setPreferredSize(new Dimension(240, 120));

		final INormalizePlugin plugin = new RatioCh1ByCh2();
		plugin.setParameter("SM28=true//SM19=true//SM29=true//SM17=true//SM18=true//SM15=true//SM16=true//SM13=false//SM14=false//SM32=true//SM23=true//SM31=true//SM22=true//SM34=true//SM21=true//SM33=true//SM20=true//SM36=true//SM27=true//SM35=true//SM26=true//SM25=true//SM24=true//SM30=true");

		frame.getContentPane().add(plugin.getComponent());

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);

		final String parameter = plugin.getParameter();
		System.out.println("main() param=\n" + parameter);
	}
}
