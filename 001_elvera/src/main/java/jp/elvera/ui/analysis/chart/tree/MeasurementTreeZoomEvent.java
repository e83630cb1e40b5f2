package jp.elvera.ui.analysis.chart.tree;

import java.util.EventObject;

/**
 * A event class of {@link MeasurementTreeZoomModel}.
 */
class MeasurementTreeZoomEvent extends EventObject {
	
	/**
	 * Constructor.
	 * 
	 * @param source an instance firing the event.
	 */
	public MeasurementTreeZoomEvent(MeasurementTreeZoomModel source) {
		// The source is always the zoom model; DrawNamesLabel.zoomChanged casts getSource() on
		// that basis.
		super(source);
	}
}
