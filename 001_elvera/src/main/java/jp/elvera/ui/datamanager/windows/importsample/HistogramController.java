/*
 * Keeps the cutoff settings and scale choice for one histogram and pushes them into the
 * HistogramData that a HistogramPanel shows. Linear and log data are built lazily from the same
 * signal array and then cached. setScaleType swaps the active data, reapplies all four cutoff
 * values and hands the data to the panel. Each cutoff setter stores its value, updates only the
 * active data and repaints; the other cached data gets the new values through setScaleType when it
 * next becomes active. The constructor ends with setScaleType, so histogramData is set before any
 * setter can use it.
 */
package jp.elvera.ui.datamanager.windows.importsample;

public class HistogramController {

	private boolean useGreaterCutoff;
	private float greaterCutoff;
	private boolean useLessCutoff;
	private float lessCutoff;
	private SCALE_TYPE scaleType;
	
	private HistogramPanel histogramPanel;
	
	private HistogramData linearData;
	private HistogramData logData;
	private HistogramData histogramData;
	private float[] signalData;
	
	public HistogramController(boolean useGreaterCutoff, float greaterCutoff,
			boolean useLessCutoff, float lesscutoff, SCALE_TYPE scaleType, 
			HistogramPanel histogramPanel, float[] signalData) {
		super();
		this.useGreaterCutoff = useGreaterCutoff;
		this.greaterCutoff = greaterCutoff;
		this.useLessCutoff = useLessCutoff;
		this.lessCutoff = lesscutoff;
		this.histogramPanel = histogramPanel;
		this.signalData = signalData;
		setScaleType(scaleType);
	}
	
	/**
	 * Built on first use and kept until setSignalData clears it.
	 */
	private HistogramData getLinearData() {
		if (linearData != null) {
			return linearData;
		} else {
			linearData = new LinearHistogramData(signalData);
			return linearData;
		}		
	}
	
	private HistogramData getLogData() {
		if (logData != null) {
			return logData;
		} else {
			logData = new LogHistogramData(signalData);
			return logData;
		}
	}

	public void setUseGreaterCutoff(boolean useGreaterCutoff) {
		this.useGreaterCutoff = useGreaterCutoff;
		histogramData.setGreaterCutoff(useGreaterCutoff, greaterCutoff);
		histogramPanel.repaint();
	}

	public void setGreaterCutoff(float greaterCutoff) {
		this.greaterCutoff = greaterCutoff;
		histogramData.setGreaterCutoff(greaterCutoff);
		histogramPanel.repaint();
	}

	public void setUseLessCutoff(boolean useLessCutoff) {
		this.useLessCutoff = useLessCutoff;
		histogramData.setLessCutoff(useLessCutoff, lessCutoff);
		histogramPanel.repaint();
	}

	public void setLesscutoff(float lessCutoff) {
		this.lessCutoff = lessCutoff;
		histogramData.setLessCutoff(lessCutoff);
		histogramPanel.repaint();
	}

	public void setScaleType(SCALE_TYPE scaleType) {
		this.scaleType = scaleType;
		if (scaleType == SCALE_TYPE.LINEAR) {
			histogramData = getLinearData();
		} else {
			histogramData = getLogData();
		}
		histogramData.setCutoff(this.useGreaterCutoff, this.greaterCutoff, this.useLessCutoff, this.lessCutoff);
		histogramPanel.setHisgtogaramData(histogramData);
	}
	
	/**
	 * Drops both caches so that the next setScaleType builds fresh data from the new array with
	 * the current cutoffs.
	 */
	public void setSignalData(float[] signalData) {
		this.signalData = signalData;
		this.linearData = null;
		this.logData = null;
		this.histogramData = null;
		setScaleType(this.scaleType);
	}
	
	enum SCALE_TYPE {
		LINEAR,
		LOG
	}

}
