/*
 * Keeps the pathway view and the arrange actions in step with the measurement selection. Any
 * selection or active-measurement change repaints the view. A selection change also enables the
 * three arrange actions only while at least one measurement is selected.
 */
package jp.elvera.plugins.editor.pathway.ui;

import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;

class MeasurementSelectionHandler
implements MeasurementSelectionListener
{
	final PathwayEditor editor;

	MeasurementSelectionHandler(final PathwayEditor editor)
	{
		this.editor = editor;
	}

    public void selectionChanged(final MeasurementSelectionEvent e)
    {
        this.editor.pathwayView.repaint();

        // The event source is cast to MeasurementSelectionModel, so this listener only works when
        // registered on such a model.
        final boolean selected = !((MeasurementSelectionModel)e.getSource()).isSelectionEmpty();
        this.editor.arrangeHorizontallyAction.setEnabled(selected);
        this.editor.arrangeVerticallyAction.setEnabled(selected);
        this.editor.arrangeSameAction.setEnabled(selected);
    }

    public void activeChanged(final MeasurementSelectionEvent e)
    {
        this.editor.pathwayView.repaint();
    }
}
