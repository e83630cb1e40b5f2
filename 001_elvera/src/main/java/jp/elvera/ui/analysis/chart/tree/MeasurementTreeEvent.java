package jp.elvera.ui.analysis.chart.tree;

import java.util.EventObject;

/**
 * A event class of {@link MeasurementTreeMoveModel}.
 */
class MeasurementTreeEvent extends EventObject {

	/** for serialization */
	private static final long serialVersionUID = 7030571428872940722L;

	/**
	 * Constructor.
	 *
	 * @param source an instance firing the event.
	 */
	public MeasurementTreeEvent(MeasurementTreeMoveModel source) {
		// The source is always the move model, so listeners may cast getSource() to
		// MeasurementTreeMoveModel.
		super(source);
	}
}
