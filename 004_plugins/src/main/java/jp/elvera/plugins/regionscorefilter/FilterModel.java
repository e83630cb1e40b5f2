package jp.elvera.plugins.regionscorefilter;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.filter.Sign;
import jp.elvera.framework.filter.histogram.Scale;
import jp.elvera.framework.model.IRegion;

/**
 * パラメータを保持したり、変更を通知するクラス
 * 
 */
class FilterModel extends PropertyChangeObservable {

	/**
	 * These names are the keys listeners register under; HistogramUpdater reacts only to region
	 * and scale.
	 */
	static final String PROPERTY_REGION = "region";
	static final String PROPERTY_SIGN = "sign";
	static final String PROPERTY_CUTOFF1 = "cutoff1";
	static final String PROPERTY_CUTOFF2 = "cutoff2";
	static final String PROPERTY_SCALE = "scale";

	private IRegion region;
	private Sign sign;
	private float cutoff1;
	private float cutoff2;
	private Scale scale;

	/**
	 * コンストラクタ
	 * @param chromConfig
	 * @param sign
	 * @param cutoff1
	 * @param cutoff2
	 * @param scale
	 */
	public FilterModel(IRegion chromConfig, Sign sign, float cutoff1,
			float cutoff2, Scale scale) {
		this.region = chromConfig;
		this.sign = sign;
		this.cutoff1 = cutoff1;
		this.cutoff2 = cutoff2;
		this.scale = scale;
	}

	/**
	 * デフォルトコンストラクタ
	 */
	public FilterModel() {
		// The defaults are no region, the GREATER sign, cutoffs 1 and 10, and linear scale.
		this(null, Sign.GREATER, 1, 10, Scale.LINEAR);
	}

	/**
	 * @return the region
	 */
	public IRegion getRegion() {
		return region;
	}

	/**
	 * @param region the region to set
	 */
	public void setRegion(IRegion region) {
		IRegion old = this.region;
		this.region = region;
		firePropertyChange(PROPERTY_REGION, old, region);
	}

	/**
	 * @return the sign
	 */
	public Sign getSign() {
		return sign;
	}

	/**
	 * @param sign the sign to set
	 */
	public void setSign(Sign sign) {
		Sign old = this.sign;
		this.sign = sign;
		firePropertyChange(PROPERTY_SIGN, old, sign);
	}

	/**
	 * @return the cutoff1
	 */
	public float getCutoff1() {
		return cutoff1;
	}

	/**
	 * @param cutoff1 the cutoff1 to set
	 */
	public void setCutoff1(float cutoff1) {
		float old = this.cutoff1;
		this.cutoff1 = cutoff1;
		firePropertyChange(PROPERTY_CUTOFF1, Float.valueOf(old), Float.valueOf(cutoff1));
	}

	/**
	 * @return the cutoff2
	 */
	public float getCutoff2() {
		return cutoff2;
	}

	/**
	 * @param cutoff2 the cutoff2 to set
	 */
	public void setCutoff2(float cutoff2) {
		float old = this.cutoff2;
		this.cutoff2 = cutoff2;
		firePropertyChange(PROPERTY_CUTOFF2, Float.valueOf(old), Float.valueOf(cutoff2));
	}

	/**
	 * @return the scale
	 */
	public Scale getScale() {
		return scale;
	}

	/**
	 * @param scale the scale to set
	 */
	public void setScale(Scale scale) {
		Scale old = this.scale;
		this.scale = scale;
		firePropertyChange(PROPERTY_SCALE, old, scale);
	}

	/**
	 * Unlike setRegion, this fires no PROPERTY_REGION event, so region listeners are not told.
	 */
	public void clearRegion() {
		this.region = null;
	}
}
