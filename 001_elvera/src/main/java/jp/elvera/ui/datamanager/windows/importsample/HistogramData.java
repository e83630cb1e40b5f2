/*
 * Bins a sorted sample array into a histogram and also counts, per bin, the samples that pass the
 * cutoff filter. initalize picks a power-of-ten bin width from the data range, sets the start
 * value and bin count, fills plotData and records the tallest bin in yAxisMax. setExtractData
 * reuses scale, startScale and bins from that run, so initalize must come first. Bins are
 * right-closed, within a 1e-7 tolerance: bin i holds values v with startScale + i*scale < v <=
 * startScale + (i+1)*scale. Every cutoff setter stores its arguments and recomputes extractData at
 * once.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * <p>ヒストグラムのデータを保持。対数と線形両方に対応させる</p>
 */
abstract class HistogramData {
	
	private static final Logger LOGGER = Logger.getLogger(HistogramData.class.getName());
	
	/**
	 * サンプルデータ。昇順にソートされている
	 */
	protected float[] sampleData;
	/**
	 * ログまたは線形で分割されたシグナルの発現数
	 */
	protected int[] plotData;
	/**
	 * Per-bin counts of samples that pass the cutoff filter; it has the same length as plotData.
	 */
	protected int[] extractData;
	/**
	 * 自分が想定しているサンプルデータの全ビン数
	 */
	protected int bins;
	/**
	 * ビン幅
	 */
	protected double scale;
	/**
	 * 自分が存在するビンのうち、「もっとも」開始値側の値
	 */
	protected double startScale;
	/**
	 * ビンの発現数のうち、最大の発現数
	 */
	protected int yAxisMax;
	/**
	 * The cutoffs start disabled at 0 until a setter runs.
	 */
	private boolean enableLessCutoff;
	private float lessCutoff;
	private boolean enableGreaterCutoff;
	private float greaterCutoff;
	
	protected HistogramData(){
		super();
		sampleData = new float[]{};
		plotData = new int[]{};
		extractData = new int[]{};
	}
	
	protected float getCorrectedMinVal(){
		float minVal = sampleData[0];
		if (minVal > 0) minVal = 0;
		return minVal;
	}
	
	protected float getCorrectedMaxVal(){
		float maxVal = sampleData[sampleData.length - 1];
		if (maxVal < 0) maxVal = 0;
		return maxVal;
	}
	
	/**
	 * Returns with nothing changed when there are no samples. The minimum is clamped to at most 0
	 * and the maximum to at least 0, so the range always includes zero.
	 */
	protected void initalize(){
		if(sampleData == null || sampleData.length == 0) return;
		float minVal = getCorrectedMinVal();
		float maxVal = getCorrectedMaxVal();
		// Both clamped ends are zero only when every sorted sample is 0. That case uses ten bins
		// of 0.1 starting at -1, covering (-1, 0], with all samples in the last bin.
		if(maxVal == 0 && minVal == 0){
			startScale = -1;
			scale = 0.1;
			
			bins = 10;
			plotData = new int[bins];
			Arrays.fill(plotData, 0);
			plotData[bins - 1] = sampleData.length;
			yAxisMax = sampleData.length;
			
		} else {
			//scaleの計算（両対数、線形共通）
			
			scale = 1.0;
			float diff = maxVal - minVal;

			// diff is positive here because the range includes zero and is not only zero. Example:
			// samples 0.5 to 47 give min 0, max 47, floor(log10 47) = 1, exponent 0 and scale 1.
			int exponent = (int)(Math.floor(Math.log10(Math.abs(diff))));
			exponent --;

			if(exponent < 0){
				int n = Math.abs(exponent);
				for(int i = 0; i < n; i ++){
					scale /= 10;
				}
			} else {
				for(int i = 0; i < exponent; i ++){
					scale *= 10;
				}
				// If the maximum rounds to exactly ten widths, the width shrinks tenfold: max 100
				// with min 0 gives scale 10, then 1.
				if(Math.round(maxVal / scale) == 10){
					scale /= 10;
				}
			}
		
			// Bins come in whole blocks of ten widths, from the block holding min to the block
			// holding max; in the 0.5 to 47 example, (ceil(4.7) - floor(0)) * 10 = 50.
			bins = (int) ((Math.ceil(maxVal / scale / 10) - Math.floor(minVal / scale / 10)) * 10);

			LOGGER.finest("maxVal = " + maxVal + " minVal = " + minVal + " scale = " + scale + " bin = " + bins);
			LOGGER.finest("bin = " + bins);
			
			//開始値をbinから設定
			startScale = Math.floor(minVal / scale / 10) * (scale * 10);

			// A first sample lying exactly on startScale would get index -1 under the right-closed
			// rule, so a block of ten bins is added below it. For data starting at 0 with scale 1,
			// startScale moves from 0 to -10 and bins grows by 10.
			if(sampleData[0] <= startScale){
				bins += 10;
				startScale -= scale * 10;
			}
			plotData = new int[bins];
			Arrays.fill(plotData, 0);
			BigDecimal scaleDecimal = new BigDecimal(scale);
			
			// plot data の設定
			for (int i = 0, n = sampleData.length; i < n; i ++) {
				BigDecimal decimal = new BigDecimal(sampleData[i] - startScale);
				
				// Division rounded to six places and then truncated by intValue gives the index. A
				// remainder under 1e-7 means the value sits on the upper edge of the bin below:
				// with scale 1, 47 goes to bin 46.
				int index = decimal.divide(scaleDecimal, 6, BigDecimal.ROUND_HALF_UP).intValue();

				double remainder = decimal.doubleValue() - ((double)index) * scale;

				if(remainder < 0.0000001){
					index --;
				}					
				plotData[index] ++;
			}
			for(int i = 0, n = plotData.length; i < n; i ++){
				yAxisMax = Math.max(yAxisMax, plotData[i]);
			}
		}
		
		extractData = new int[plotData.length];
		Arrays.fill(extractData, 0);
	}
	
	/**
	 * Uses the same index rule as initalize, so each extracted count lines up with its plot bin.
	 */
	private void setExtractData(){
		if(sampleData == null || sampleData.length == 0) return;
		//抽出データの設定（両対数、線形共通）
		extractData = new int[plotData.length];
		float minVal = getCorrectedMinVal();
		float maxVal = getCorrectedMaxVal();
		
		// Applies the cutoff rule below to the single value 0, so the last bin gets either every
		// sample or none.
		if(minVal == 0 && maxVal == 0){
			if(enableGreaterCutoff && enableLessCutoff && greaterCutoff > lessCutoff){
				if(minVal > greaterCutoff || minVal < lessCutoff){
					extractData[bins - 1] = sampleData.length;
				}
			} else{
				if(enableGreaterCutoff && greaterCutoff < minVal && (!enableLessCutoff || lessCutoff > minVal)){
					extractData[bins - 1] = sampleData.length;
				}
				if(enableLessCutoff && lessCutoff > minVal && (!enableGreaterCutoff || greaterCutoff < minVal)){
					extractData[bins - 1] = sampleData.length;
				}
				if(!enableGreaterCutoff && !enableLessCutoff){
					extractData[bins - 1] = sampleData.length;
				}
			}
		} else {
			BigDecimal scaleDecimal = new BigDecimal(scale);

			for(int i = 0, n = sampleData.length; i < n; i ++){
				BigDecimal decimal = new BigDecimal(sampleData[i] - startScale);
				
				int index = decimal.divide(scaleDecimal, 6, BigDecimal.ROUND_HALF_UP).intValue();

				double remainder = decimal.doubleValue() - ((double)index) * scale;
				if(remainder < 0.0000001){
					index --;
				}
				
				// 両カットオフが有効で上限側が下限側より大きい場合は、どちらかの外側にあれば抽出
				if(enableGreaterCutoff && enableLessCutoff && greaterCutoff > lessCutoff){
					// With both cutoffs on and greater above less, values inside [less, greater]
					// are skipped; less 2 and greater 10 keep 1 and 12 but not 5.
					if(sampleData[i] <= greaterCutoff && sampleData[i] >= lessCutoff) continue;
				} else {
					// Otherwise greater keeps only values above it and less keeps only values
					// below it. With both on as greater 2 and less 10, only values strictly
					// between them, such as 5, are counted; with neither on, every sample is
					// counted.
					if(enableGreaterCutoff && greaterCutoff >= sampleData[i]) continue;
					if(enableLessCutoff && lessCutoff <= sampleData[i]) continue;
				}
				extractData[index] ++;
			}
		}
	}
	
	public int[] getPlotData(){
		return plotData;
	}
	
	public int getBins(){
		return bins;
	}
	
	public double getScale(){
		return scale;
	}

	public double getStartScale(){
		return startScale;
	}
	
	public int getyAxisMax(){
		return yAxisMax;
	}
	
	public abstract String getScaleString(float value);
	
	public int[] getExtractData(){
		return extractData;
	}
	
	/**
	 * Each single-field setter keeps the other stored field and delegates, so every change
	 * recomputes extractData.
	 */
	public void setEnableLessCutoff(boolean enableLessCutoff){
		setLessCutoff(enableLessCutoff, lessCutoff);
	}
	
	public void setLessCutoff(float lessCutoff){
		setLessCutoff(enableLessCutoff, lessCutoff);
	}
	
	public void setLessCutoff(boolean enableLessCutoff, float lessCutoff){
		this.enableLessCutoff = enableLessCutoff;
		this.lessCutoff = lessCutoff;
		setExtractData();
	}
	
	public void setEnableGreaterCutoff(boolean enableGreaterCutoff){
		setGreaterCutoff(enableGreaterCutoff, greaterCutoff);
	}
	
	public void setGreaterCutoff (float greaterCutoff){
		setGreaterCutoff(enableGreaterCutoff, greaterCutoff);
	}
	
	public void setGreaterCutoff(boolean enableGreaterCutoff, float greaterCutoff){
		this.enableGreaterCutoff = enableGreaterCutoff;
		this.greaterCutoff = greaterCutoff;
		setExtractData();
	}
	
	/**
	 * Sets all four fields before a single recomputation.
	 */
	public void setCutoff(boolean enableGreaterCutoff, float greaterCutoff, boolean enableLessCutoff, float lessCutoff){
		this.enableGreaterCutoff = enableGreaterCutoff;
		this.greaterCutoff = greaterCutoff;
		this.enableLessCutoff = enableLessCutoff;
		this.lessCutoff = lessCutoff;
		setExtractData();
	}

	public boolean isEnableLessCutoff() {
		return enableLessCutoff;
	}

	public boolean isEnableGreaterCutoff() {
		return enableGreaterCutoff;
	}
}
